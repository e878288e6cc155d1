/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * The body of a SOAP envelope.
 */
public interface SOAPBody extends SOAPElement
{
  /**
   * @return the new fault, added to this body
   * @throws SOAPException if it cannot be made
   */
  SOAPFault addFault() throws SOAPException;

  /** @return whether this body holds a fault */
  boolean hasFault();

  /** @return the fault of this body, or null */
  SOAPFault getFault();

  /**
   * @param name the name of the new body element
   * @return the new body element, added to this body
   * @throws SOAPException if it cannot be made
   */
  SOAPBodyElement addBodyElement(Name name) throws SOAPException;
}
