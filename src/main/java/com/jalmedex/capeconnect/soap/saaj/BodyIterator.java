package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

/**
 * Iterates over the children of a body; a fault is given as a CCSoapFault.
 */
class BodyIterator extends SoapElementIterator
{
  BodyIterator(CCSoapBody body)
  {
    super(body);
  }

  Object wrapElement(CCElement child)
  {
    if (!isNamed(child, this.parent.constants.getFaultName()))
      return super.wrapElement(child);
    Object facade = registered(child, CCSoapFault.class);
    return (facade != null) ? facade : new CCSoapFault(child, this.parent.constants);
  }
}
