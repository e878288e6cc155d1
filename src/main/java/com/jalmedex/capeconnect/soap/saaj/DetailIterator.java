package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import org.w3c.dom.Node;

/**
 * Iterates over the entries of a detail, each as a CCDetailEntry; texts and comments are passed
 * over.
 */
class DetailIterator extends SoapElementIterator
{
  DetailIterator(CCDetail detail)
  {
    super(detail);
  }

  boolean accepts(Node child)
  {
    return child instanceof CCElement;
  }

  Object wrapElement(CCElement child)
  {
    Object facade = registered(child, CCDetailEntry.class);
    return (facade != null) ? facade : new CCDetailEntry(child, this.parent.constants, null);
  }
}
