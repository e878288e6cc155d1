/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.util.Iterator;

/**
 * The header of a SOAP envelope.
 */
public interface SOAPHeader extends SOAPElement
{
  /**
   * @param name the name of the new header element
   * @return the new header element, added to this header
   * @throws SOAPException if it cannot be made
   */
  SOAPHeaderElement addHeaderElement(Name name) throws SOAPException;

  /**
   * @param actor the actor (role) asked for
   * @return an Iterator over the header elements of that actor
   */
  Iterator examineHeaderElements(String actor);

  /**
   * @param actor the actor (role) asked for
   * @return an Iterator over the header elements of that actor, which are removed from this header
   */
  Iterator extractHeaderElements(String actor);
}
