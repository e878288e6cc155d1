package com.jalmedex.xml.dom;

import com.jalmedex.xml.writer.NodeWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import org.apache.xerces.dom.ElementNSImpl;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A namespace-aware xerces element of a CCDocument, with helpers for its text, its child elements
 * and its namespace declarations. A null namespace URI means no namespace.
 */
public class CCElement extends ElementNSImpl implements CCParentNode, CCChildNode
{
  private NodeParentChangeListener parentChangeListener;
  private NodeWriter nodeWriter;

  /**
   * @param anOwner the document of the element
   * @param aNamespaceURI its namespace URI, null for none
   * @param aQualifiedName its qualified name
   * @throws DOMException if the name is not a legal namespace-aware name
   */
  protected CCElement(CCDocument anOwner, String aNamespaceURI, String aQualifiedName) throws DOMException
  {
    super(anOwner, aNamespaceURI, aQualifiedName);
  }

  /**
   * @return the document that owns this element
   */
  public CCDocument getOwner()
  {
    return (CCDocument) this.getOwnerDocument();
  }

  public CCParentNode getParent()
  {
    return (CCParentNode) this.getParentNode();
  }

  public NodeParentChangeListener getParentChangeListener()
  {
    return this.parentChangeListener;
  }

  public void setParentChangeListener(NodeParentChangeListener aListener)
  {
    this.parentChangeListener = aListener;
  }

  /**
   * @return the writer that writes this element, or null when it is written as it stands
   */
  public NodeWriter getNodeWriter()
  {
    return this.nodeWriter;
  }

  /**
   * @param aWriter the writer that writes this element in place of the plain writing, null for none
   */
  public void setNodeWriter(NodeWriter aWriter)
  {
    this.nodeWriter = aWriter;
  }

  /**
   * @return the text of the immediate text children joined, or null when there is none
   */
  public String getText()
  {
    StringBuffer _text = null;
    for (Node _child = this.getFirstChild() ; _child != null ; _child = _child.getNextSibling())
    {
      short _type = _child.getNodeType();
      if (_type == Node.TEXT_NODE || _type == Node.CDATA_SECTION_NODE)
        _text = (_text == null ? new StringBuffer() : _text).append(_child.getNodeValue());
    }
    return _text == null ? null : _text.toString();
  }

  /**
   * Replaces all the children of this element with one text node.
   * @param aText the text
   */
  public void setText(String aText)
  {
    while (this.getFirstChild() != null)
      this.removeChild(this.getFirstChild());
    this.appendChild(this.getOwner().createTextNode(aText));
  }

  /**
   * @param aNamespaceURI the namespace URI of the child, null for none
   * @param aLocalName its local name
   * @return the first child element of that name, or null
   */
  public CCElement getElementByName(String aNamespaceURI, String aLocalName)
  {
    for (Node _child = this.getFirstChild() ; _child != null ; _child = _child.getNextSibling())
    {
      if (_child instanceof CCElement && aLocalName.equals(_child.getLocalName())
          && sameURI(aNamespaceURI, _child.getNamespaceURI()))
        return (CCElement) _child;
    }
    return null;
  }

  /**
   * Creates an element and appends it to the children of this one.
   * @param aNamespaceURI the namespace URI of the new child, null for none
   * @param aLocalName its local name
   * @param aPrefix its prefix, null for none
   * @return the new child
   */
  public CCElement addElement(String aNamespaceURI, String aLocalName, String aPrefix)
  {
    CCElement _child = this.getOwner().createElement(aNamespaceURI, aLocalName, aPrefix);
    this.appendChild(_child);
    return _child;
  }

  /**
   * @return an Iterator over the prefixes (Strings) declared on this element and its ancestors, each
   *         once; "" stands for a default namespace declaration
   */
  public Iterator getNamespacePrefixes()
  {
    List _prefixes = new ArrayList();
    for (Node _node = this ; _node instanceof CCElement ; _node = _node.getParentNode())
    {
      NamedNodeMap _attributes = _node.getAttributes();
      for (int i = 0 ; i < _attributes.getLength() ; i++)
      {
        Node _attribute = _attributes.item(i);
        if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(_attribute.getNamespaceURI()))
        {
          String _prefix = declaredPrefix(_attribute);
          if (!_prefixes.contains(_prefix))
            _prefixes.add(_prefix);
        }
      }
    }
    return _prefixes.iterator();
  }

  /**
   * Declares a namespace prefix on this element.
   * @param aPrefix the prefix, null or empty for the default namespace
   * @param aNamespaceURI the namespace URI
   */
  public void addNamespacePrefix(String aPrefix, String aNamespaceURI)
  {
    this.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                        isEmpty(aPrefix) ? XMLConstants.XMLNS_ATTRIBUTE : XMLConstants.XMLNS_ATTRIBUTE + ":" + aPrefix,
                        aNamespaceURI);
  }

  /**
   * Removes the declaration of a prefix from this element.
   * @param aPrefix the prefix, null or empty for the default namespace
   * @return the URI that the removed declaration bound, or null when this element declared no such
   *         prefix
   */
  public String removeNamespacePrefix(String aPrefix)
  {
    Attr _declaration = this.getAttributeNodeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                                                isEmpty(aPrefix) ? XMLConstants.XMLNS_ATTRIBUTE : aPrefix);
    if (_declaration == null)
      return null;
    this.removeAttributeNode(_declaration);
    return _declaration.getValue();
  }

  /**
   * @param aNamespaceURI a namespace URI
   * @return a prefix bound to it where this element stands, or null
   */
  public String getPrefixForURI(String aNamespaceURI)
  {
    return this.lookupPrefix(aNamespaceURI);
  }

  /**
   * @param aPrefix a prefix, null or empty for the default namespace
   * @return the namespace URI it stands for where this element stands, or null
   */
  public String getURIForPrefix(String aPrefix)
  {
    return this.lookupNamespaceURI(isEmpty(aPrefix) ? null : aPrefix);
  }

  /**
   * Reads a value of the form "prefix:localName", such as a fault code, resolving the prefix where
   * this element stands; a value without prefix takes the default namespace.
   * @param aValue the value
   * @return the value as a QName, its namespace URI "" when the prefix is bound to none
   */
  public QName getPrefixedValueAsQName(String aValue)
  {
    int _colon = aValue.indexOf(':');
    String _prefix = _colon < 0 ? XMLConstants.DEFAULT_NS_PREFIX : aValue.substring(0, _colon);
    String _uri = this.getURIForPrefix(_prefix);
    return new QName(_uri == null ? XMLConstants.NULL_NS_URI : _uri, aValue.substring(_colon + 1), _prefix);
  }

  private static String declaredPrefix(Node aDeclaration)
  {
    return XMLConstants.XMLNS_ATTRIBUTE.equals(aDeclaration.getNodeName()) ? XMLConstants.DEFAULT_NS_PREFIX : aDeclaration.getLocalName();
  }

  private static boolean sameURI(String aFirst, String aSecond)
  {
    return (isEmpty(aFirst) ? "" : aFirst).equals(isEmpty(aSecond) ? "" : aSecond);
  }

  private static boolean isEmpty(String aString)
  {
    return aString == null || aString.length() == 0;
  }
}
