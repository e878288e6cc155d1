/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * A text node (text or comment) of a SOAP message tree.
 */
public interface Text extends Node
{
  /** @return true when this node is a comment */
  boolean isComment();
}
