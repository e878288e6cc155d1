package com.jalmedex.xml.writer;

import com.jalmedex.xml.dom.CCElement;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM node as XML text. The namespace declarations that the names of an element and its
 * attributes need, and that are not in scope where they are written, are written with it, so any
 * element, or a part of a tree, is written as well-formed namespace-aware XML. A CC element with a
 * node writer set is written by that writer. One instance prints one tree at a time.
 */
public class Dom2Writer
{
  private Writer out;
  /** Namespace bindings in scope, one Map (prefix to URI) per element being written. */
  private List scopes;
  private int generatedPrefixes;

  /**
   * Writes a node and all it holds.
   * @param aNode the node: an element, a document, or any other node
   * @param aWriter where the XML text goes
   * @throws TransformerException if the writing fails
   */
  public void print(Node aNode, Writer aWriter) throws TransformerException
  {
    this.out = aWriter;
    this.scopes = new ArrayList();
    this.generatedPrefixes = 0;
    Map _base = new HashMap();
    _base.put(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
    this.scopes.add(_base);
    this.printNode(aNode);
    try
    {
      aWriter.flush();
    }
    catch (IOException e)
    {
      throw new TransformerException(e);
    }
  }

  /**
   * Writes a node at the current place of the print under way, in the namespace scope of that
   * place. Node writers call it for the nodes they write.
   * @param aNode the node
   * @throws TransformerException if the writing fails
   */
  public void printNode(Node aNode) throws TransformerException
  {
    try
    {
      switch (aNode.getNodeType())
      {
        case Node.ELEMENT_NODE:
          NodeWriter _nodeWriter = aNode instanceof CCElement ? ((CCElement) aNode).getNodeWriter() : null;
          if (_nodeWriter != null)
            _nodeWriter.write(aNode, this);
          else
            this.printElement((Element) aNode);
          break;
        case Node.TEXT_NODE:
          this.out.write(escape(aNode.getNodeValue(), false));
          break;
        case Node.CDATA_SECTION_NODE:
          this.out.write("<![CDATA[" + aNode.getNodeValue() + "]]>");
          break;
        case Node.COMMENT_NODE:
          this.out.write("<!--" + aNode.getNodeValue() + "-->");
          break;
        case Node.PROCESSING_INSTRUCTION_NODE:
          this.out.write("<?" + aNode.getNodeName() + " " + aNode.getNodeValue() + "?>");
          break;
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
        case Node.ENTITY_REFERENCE_NODE:
          this.printChildren(aNode);
          break;
        default:
          // Document types, entities and notations have no place in the written content
          break;
      }
    }
    catch (IOException e)
    {
      throw new TransformerException(e);
    }
  }

  private void printChildren(Node aNode) throws TransformerException
  {
    for (Node _child = aNode.getFirstChild() ; _child != null ; _child = _child.getNextSibling())
      this.printNode(_child);
  }

  private void printElement(Element anElement) throws IOException, TransformerException
  {
    Map _scope = new HashMap();
    this.scopes.add(_scope);
    StringBuffer _tag = new StringBuffer("<").append(anElement.getNodeName());
    NamedNodeMap _attributes = anElement.getAttributes();

    // The element's own declarations first, so that the names below are resolved against them;
    // one that binds the element's own prefix elsewhere gives way to the element's name
    String _ownPrefix = anElement.getPrefix() == null ? "" : anElement.getPrefix();
    String _ownURI = anElement.getNamespaceURI() == null ? "" : anElement.getNamespaceURI();
    for (int i = 0 ; i < _attributes.getLength() ; i++)
    {
      Node _attribute = _attributes.item(i);
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(_attribute.getNamespaceURI()))
      {
        String _prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(_attribute.getNodeName()) ? "" : _attribute.getLocalName();
        if (anElement.getLocalName() != null && _prefix.equals(_ownPrefix) && !_ownURI.equals(_attribute.getNodeValue()))
          continue;
        _scope.put(_prefix, _attribute.getNodeValue());
        this.appendAttribute(_tag, _attribute.getNodeName(), _attribute.getNodeValue());
      }
    }

    // A level 1 element (no local name) has no namespace to declare
    if (anElement.getLocalName() != null)
    {
      String _prefix = anElement.getPrefix();
      String _uri = anElement.getNamespaceURI();
      this.declare(_tag, _prefix == null ? "" : _prefix, _uri == null ? "" : _uri);
    }

    for (int i = 0 ; i < _attributes.getLength() ; i++)
    {
      Node _attribute = _attributes.item(i);
      String _uri = _attribute.getNamespaceURI();
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(_uri))
        continue;

      String _name = _attribute.getNodeName();
      if (_uri != null)
      {
        // A namespaced attribute needs a prefix bound to its URI; its own one, when free for it
        String _prefix = _attribute.getPrefix();
        String _bound = _prefix == null ? null : this.lookup(_prefix);
        if (_prefix == null || (_bound != null && !_bound.equals(_uri)))
          _prefix = this.prefixFor(_uri, anElement);
        this.declare(_tag, _prefix, _uri);
        _name = _prefix + ":" + _attribute.getLocalName();
      }
      this.appendAttribute(_tag, _name, _attribute.getNodeValue());
    }

    this.out.write(_tag.toString());
    if (anElement.hasChildNodes())
    {
      this.out.write(">");
      this.printChildren(anElement);
      this.out.write("</" + anElement.getNodeName() + ">");
    }
    else
      this.out.write("/>");

    this.scopes.remove(this.scopes.size() - 1);
  }

  /**
   * Declares a prefix on the element being written unless it is bound to the URI already.
   */
  private void declare(StringBuffer aTag, String aPrefix, String aNamespaceURI)
  {
    String _bound = this.lookup(aPrefix);
    if (aNamespaceURI.equals(_bound == null ? "" : _bound))
      return;
    ((Map) this.scopes.get(this.scopes.size() - 1)).put(aPrefix, aNamespaceURI);
    this.appendAttribute(aTag, aPrefix.length() == 0 ? XMLConstants.XMLNS_ATTRIBUTE : XMLConstants.XMLNS_ATTRIBUTE + ":" + aPrefix, aNamespaceURI);
  }

  /**
   * A prefix for a namespaced attribute: one bound to the URI here, else the one the DOM tree binds
   * to it, else a new one.
   */
  private String prefixFor(String aNamespaceURI, Element anElement)
  {
    for (int i = this.scopes.size() - 1 ; i >= 0 ; i--)
    {
      Map _scope = (Map) this.scopes.get(i);
      for (Iterator _it = _scope.keySet().iterator() ; _it.hasNext() ; )
      {
        String _prefix = (String) _it.next();
        if (_prefix.length() > 0 && aNamespaceURI.equals(_scope.get(_prefix)) && aNamespaceURI.equals(this.lookup(_prefix)))
          return _prefix;
      }
    }
    String _prefix = anElement.lookupPrefix(aNamespaceURI);
    if (_prefix != null && this.lookup(_prefix) == null)
      return _prefix;
    do
      _prefix = "ns" + this.generatedPrefixes++;
    while (this.lookup(_prefix) != null);
    return _prefix;
  }

  private String lookup(String aPrefix)
  {
    for (int i = this.scopes.size() - 1 ; i >= 0 ; i--)
    {
      Map _scope = (Map) this.scopes.get(i);
      if (_scope.containsKey(aPrefix))
        return (String) _scope.get(aPrefix);
    }
    return null;
  }

  private void appendAttribute(StringBuffer aTag, String aName, String aValue)
  {
    aTag.append(' ').append(aName).append("=\"").append(escape(aValue, true)).append('"');
  }

  private static String escape(String aText, boolean anInAttribute)
  {
    StringBuffer _result = new StringBuffer(aText.length());
    for (int i = 0 ; i < aText.length() ; i++)
    {
      char _c = aText.charAt(i);
      switch (_c)
      {
        case '&': _result.append("&amp;"); break;
        case '<': _result.append("&lt;"); break;
        case '>': _result.append("&gt;"); break;
        case '"': _result.append(anInAttribute ? "&quot;" : "\""); break;
        case '\r': _result.append("&#13;"); break;
        case '\n': _result.append(anInAttribute ? "&#10;" : "\n"); break;
        case '\t': _result.append(anInAttribute ? "&#9;" : "\t"); break;
        default: _result.append(_c);
      }
    }
    return _result.toString();
  }
}
