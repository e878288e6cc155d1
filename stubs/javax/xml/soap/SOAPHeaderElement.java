/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * An entry of a SOAP header.
 */
public interface SOAPHeaderElement extends SOAPElement
{
  /** @param actor the URI of the actor (role) this entry is meant for, null for none */
  void setActor(String actor);

  /** @return the URI of the actor (role), or null */
  String getActor();

  /** @param mustUnderstand whether the receiver must understand this entry */
  void setMustUnderstand(boolean mustUnderstand);

  /** @return whether the receiver must understand this entry */
  boolean getMustUnderstand();
}
