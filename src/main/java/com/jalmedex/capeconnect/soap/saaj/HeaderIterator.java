package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import org.w3c.dom.Node;

/**
 * Iterates over the header elements of a header, each as a CCSoapHeaderElement; texts and comments
 * are passed over.
 */
class HeaderIterator extends SoapElementIterator
{
  HeaderIterator(CCSoapHeader header)
  {
    super(header);
  }

  boolean accepts(Node child)
  {
    return child instanceof CCElement;
  }

  Object wrapElement(CCElement child)
  {
    Object facade = registered(child, CCSoapHeaderElement.class);
    return (facade != null) ? facade : new CCSoapHeaderElement(child, this.parent.constants, null);
  }
}
