/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * A node (element or text) of a SOAP message tree.
 */
public interface Node
{
  /** @return the text of this node, or of the element's immediate text child */
  String getValue();

  /** Removes this node from the tree. */
  void detachNode();

  /** Tells the implementation that this node is no longer used. */
  void recycleNode();
}
