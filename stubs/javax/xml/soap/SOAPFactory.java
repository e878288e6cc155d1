/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * A factory of the elements and names of a SOAP tree.
 */
public abstract class SOAPFactory
{
  /**
   * @param name the element's name
   * @return a new element
   * @throws SOAPException if it cannot be made
   */
  public abstract SOAPElement createElement(Name name) throws SOAPException;

  /**
   * @param localName the element's local name
   * @return a new element
   * @throws SOAPException if it cannot be made
   */
  public abstract SOAPElement createElement(String localName) throws SOAPException;

  /**
   * @param localName the element's local name
   * @param prefix its namespace prefix
   * @param uri its namespace URI
   * @return a new element
   * @throws SOAPException if it cannot be made
   */
  public abstract SOAPElement createElement(String localName, String prefix, String uri) throws SOAPException;

  /**
   * @return a new Detail
   * @throws SOAPException if it cannot be made
   */
  public abstract Detail createDetail() throws SOAPException;

  /**
   * @param localName the local name
   * @param prefix the namespace prefix
   * @param uri the namespace URI
   * @return a new Name
   * @throws SOAPException if it cannot be made
   */
  public abstract Name createName(String localName, String prefix, String uri) throws SOAPException;

  /**
   * @param localName the local name
   * @return a new Name without namespace
   * @throws SOAPException if it cannot be made
   */
  public abstract Name createName(String localName) throws SOAPException;
}
