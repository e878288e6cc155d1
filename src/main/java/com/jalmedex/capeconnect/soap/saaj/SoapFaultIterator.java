package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

/**
 * Iterates over the children of a fault; the detail is given as a CCDetail.
 */
class SoapFaultIterator extends SoapElementIterator
{
  SoapFaultIterator(CCSoapFault fault)
  {
    super(fault);
  }

  Object wrapElement(CCElement child)
  {
    if (!isNamed(child, this.parent.constants.getFaultDetailName()))
      return super.wrapElement(child);
    Object facade = registered(child, CCDetail.class);
    return (facade != null) ? facade : new CCDetail(child, this.parent.constants);
  }
}
