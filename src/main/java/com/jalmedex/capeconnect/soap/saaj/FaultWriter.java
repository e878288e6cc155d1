package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.writer.Dom2Writer;
import com.jalmedex.xml.writer.NodeWriter;

import java.util.Arrays;

import javax.xml.XMLConstants;
import javax.xml.soap.Name;
import javax.xml.transform.TransformerException;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a fault in the form of its SOAP version: its code, string (reason), actor (role) and
 * detail children in that order, then any others. For SOAP 1.2, a code or reason held as plain text
 * is written within a Value or a Text element (xml:lang "en").
 */
class FaultWriter implements NodeWriter
{
  private final SAAJConstants constants;
  private final boolean soap12;

  FaultWriter(SAAJConstants constants, boolean soap12)
  {
    this.constants = constants;
    this.soap12 = soap12;
  }

  public void write(Node node, Dom2Writer writer) throws TransformerException
  {
    // A copy in a plain document, put in this version's form, is written in place of the fault
    Document scratch = new DocumentImpl();
    Element copy = (Element) scratch.importNode(node, false);
    Name[] ordered = { this.constants.getFaultCodeName(), this.constants.getFaultReasonName(),
                       this.constants.getFaultRoleName(), this.constants.getFaultDetailName() };

    Node[] firsts = new Node[ordered.length];
    for (int i = 0; i < ordered.length; i++)
    {
      firsts[i] = firstNamed(node, ordered[i]);
      if (firsts[i] != null)
      {
        Element part = (Element) scratch.importNode(firsts[i], true);
        if (this.soap12 && i == 0)
          wrapText(part, "Value", null);
        else if (this.soap12 && i == 1)
          wrapText(part, "Text", "en");
        copy.appendChild(part);
      }
    }

    // The other children follow in their order
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if (!Arrays.asList(firsts).contains(child))
        copy.appendChild(scratch.importNode(child, true));
    }

    writer.printNode(copy);
  }

  /**
   * Moves the text of an element that holds no element into a new child element of the given local
   * name, in the element's namespace and with its prefix.
   */
  private static void wrapText(Element element, String localName, String language)
  {
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
      if (child.getNodeType() == Node.ELEMENT_NODE)
        return;

    String text = element.getTextContent();
    while (element.getFirstChild() != null)
      element.removeChild(element.getFirstChild());
    String prefix = element.getPrefix();
    Element inner = element.getOwnerDocument().createElementNS(element.getNamespaceURI(),
                                                               prefix == null ? localName : prefix + ":" + localName);
    if (language != null)
      inner.setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", language);
    inner.appendChild(element.getOwnerDocument().createTextNode(text));
    element.appendChild(inner);
  }

  private static Node firstNamed(Node parent, Name name)
  {
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
      if (isNamed(child, name))
        return child;
    return null;
  }

  private static boolean isNamed(Node node, Name name)
  {
    return node.getNodeType() == Node.ELEMENT_NODE && name.equals(new CCName(node.getLocalName(), null, node.getNamespaceURI()));
  }
}
