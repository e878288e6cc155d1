package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

/**
 * Iterates over the children of an envelope; the header is given as a CCSoapHeader, the body as a
 * CCSoapBody.
 */
class EnvelopeElementIterator extends SoapElementIterator
{
  EnvelopeElementIterator(CCSoapEnvelope envelope)
  {
    super(envelope);
  }

  Object wrapElement(CCElement child)
  {
    SAAJConstants constants = this.parent.constants;
    if (isNamed(child, constants.getHeaderName()))
    {
      Object facade = registered(child, CCSoapHeader.class);
      return (facade != null) ? facade : new CCSoapHeader(child, constants);
    }
    if (isNamed(child, constants.getBodyName()))
    {
      Object facade = registered(child, CCSoapBody.class);
      return (facade != null) ? facade : new CCSoapBody(child, constants);
    }
    return super.wrapElement(child);
  }
}
