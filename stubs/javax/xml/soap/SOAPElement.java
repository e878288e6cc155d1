/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.util.Iterator;

/**
 * An element of a SOAP message tree.
 */
public interface SOAPElement extends Node
{
  /**
   * @param name the name of the new child
   * @return the new child element, added to this one
   * @throws SOAPException if the child cannot be made or added
   */
  SOAPElement addChildElement(Name name) throws SOAPException;

  /**
   * @param localName the local name of the new child
   * @return the new child element, added to this one
   * @throws SOAPException if the child cannot be made or added
   */
  SOAPElement addChildElement(String localName) throws SOAPException;

  /**
   * @param localName the local name of the new child
   * @param prefix its namespace prefix
   * @return the new child element, added to this one
   * @throws SOAPException if the child cannot be made or added
   */
  SOAPElement addChildElement(String localName, String prefix) throws SOAPException;

  /**
   * @param localName the local name of the new child
   * @param prefix its namespace prefix
   * @param uri its namespace URI
   * @return the new child element, added to this one
   * @throws SOAPException if the child cannot be made or added
   */
  SOAPElement addChildElement(String localName, String prefix, String uri) throws SOAPException;

  /**
   * @param element the element to add as a child
   * @return the element added
   * @throws SOAPException if the element cannot be added
   */
  SOAPElement addChildElement(SOAPElement element) throws SOAPException;

  /**
   * @param text the text to add
   * @return this element
   * @throws SOAPException if the text cannot be added
   */
  SOAPElement addTextNode(String text) throws SOAPException;

  /**
   * @param name the attribute's name
   * @param value its value
   * @return this element
   * @throws SOAPException if the attribute cannot be added
   */
  SOAPElement addAttribute(Name name, String value) throws SOAPException;

  /**
   * @param prefix the namespace prefix
   * @param uri the namespace URI
   * @return this element
   * @throws SOAPException if the declaration cannot be added
   */
  SOAPElement addNamespaceDeclaration(String prefix, String uri) throws SOAPException;

  /**
   * @param name the attribute's name
   * @return its value, or null when there is no such attribute
   */
  String getAttributeValue(Name name);

  /** @return an Iterator over the Names of this element's attributes */
  Iterator getAllAttributes();

  /**
   * @param prefix a namespace prefix
   * @return the URI of the namespace that the prefix stands for here
   */
  String getNamespaceURI(String prefix);

  /** @return an Iterator over the namespace prefixes (Strings) in scope here */
  Iterator getNamespacePrefixes();

  /** @return the name of this element */
  Name getElementName();

  /**
   * @param name the attribute's name
   * @return true when the attribute was removed
   */
  boolean removeAttribute(Name name);

  /**
   * @param prefix the prefix whose declaration is removed
   * @return true when the declaration was removed
   */
  boolean removeNamespaceDeclaration(String prefix);

  /** @return an Iterator over the immediate child nodes */
  Iterator getChildElements();

  /**
   * @param name the name of the children asked for
   * @return an Iterator over the immediate child elements of that name
   */
  Iterator getChildElements(Name name);

  /**
   * @param encodingStyle the URI of the encoding style
   * @throws SOAPException if the encoding style cannot be set
   */
  void setEncodingStyle(String encodingStyle) throws SOAPException;

  /** @return the URI of the encoding style in effect here, or null */
  String getEncodingStyle();
}
