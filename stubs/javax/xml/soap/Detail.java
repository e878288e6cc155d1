/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.util.Iterator;

/**
 * The detail of a SOAP fault: a container of detail entries.
 */
public interface Detail extends SOAPElement
{
  /**
   * @param name the name of the new entry
   * @return the new entry, added to this detail
   * @throws SOAPException if it cannot be made
   */
  DetailEntry addDetailEntry(Name name) throws SOAPException;

  /** @return an Iterator over the DetailEntry objects of this detail */
  Iterator getDetailEntries();
}
