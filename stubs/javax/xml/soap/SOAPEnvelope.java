/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * The envelope of a SOAP part: its header and body.
 */
public interface SOAPEnvelope extends SOAPElement
{
  /**
   * @param localName the local name
   * @param prefix the namespace prefix
   * @param uri the namespace URI
   * @return a new Name
   * @throws SOAPException if the name cannot be made
   */
  Name createName(String localName, String prefix, String uri) throws SOAPException;

  /**
   * @param localName the local name
   * @return a new Name without namespace
   * @throws SOAPException if the name cannot be made
   */
  Name createName(String localName) throws SOAPException;

  /**
   * @return the header, or null when there is none
   * @throws SOAPException if the header cannot be read
   */
  SOAPHeader getHeader() throws SOAPException;

  /**
   * @return the body, or null when there is none
   * @throws SOAPException if the body cannot be read
   */
  SOAPBody getBody() throws SOAPException;

  /**
   * @return the new header
   * @throws SOAPException if the envelope already has one
   */
  SOAPHeader addHeader() throws SOAPException;

  /**
   * @return the new body
   * @throws SOAPException if the envelope already has one
   */
  SOAPBody addBody() throws SOAPException;
}
