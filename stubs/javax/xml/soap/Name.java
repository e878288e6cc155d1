/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * An XML name: a local name, a namespace prefix and a namespace URI.
 */
public interface Name
{
  /** @return the local part of the name */
  String getLocalName();

  /** @return the name with its prefix, "prefix:localName", or the local name when there is no prefix */
  String getQualifiedName();

  /** @return the namespace prefix, or null */
  String getPrefix();

  /** @return the namespace URI, or null for no namespace */
  String getURI();
}
