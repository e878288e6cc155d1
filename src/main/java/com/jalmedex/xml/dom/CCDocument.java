package com.jalmedex.xml.dom;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A xerces document whose elements, texts and comments are CC nodes. A null namespace URI means no
 * namespace.
 */
public class CCDocument extends DocumentImpl implements CCParentNode
{
  /**
   * Creates an empty document.
   */
  public CCDocument()
  {
    super();
  }

  /**
   * Creates an element of this document, not yet added to it.
   * @param aNamespaceURI the element's namespace URI, null for none
   * @param aLocalName its local name
   * @param aPrefix its prefix, null or empty for none
   * @return the new element
   * @throws DOMException if the name is not a legal namespace-aware name
   */
  public CCElement createElement(String aNamespaceURI, String aLocalName, String aPrefix) throws DOMException
  {
    String _qualifiedName = (aPrefix == null || aPrefix.length() == 0) ? aLocalName : aPrefix + ":" + aLocalName;
    return new CCElement(this, aNamespaceURI, _qualifiedName);
  }

  public Element createElementNS(String aNamespaceURI, String aQualifiedName) throws DOMException
  {
    return new CCElement(this, aNamespaceURI, aQualifiedName);
  }

  public Text createTextNode(String aData)
  {
    return new CCText(this, aData);
  }

  public Comment createComment(String aData)
  {
    return new CCComment(this, aData);
  }
}
