package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.Detail;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;

/**
 * Builds a SOAP message with a header entry and a fault with a detail entry, and prints its
 * envelope. The first argument "1.2" makes a SOAP 1.2 message; SOAP 1.1 otherwise.
 */
public class SaajExample
{
  /**
   * @param args optional: "1.2" for SOAP 1.2
   * @throws SOAPException if the message cannot be built
   */
  public static void main(String[] args) throws SOAPException
  {
    CCSoapMessage message = (args.length > 0 && "1.2".equals(args[0]))
        ? new CCSoapMessage(SAAJConstants.SOAP_1_2)
        : new CCSoapMessage();
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();

    SOAPHeaderElement transaction = envelope.getHeader().addHeaderElement(envelope.createName("Transaction", "t", "urn:example:tx"));
    transaction.setMustUnderstand(true);
    transaction.addTextNode("5");

    SOAPFault fault = envelope.getBody().addFault();
    fault.setFaultCode(message.getConstants() == SAAJConstants.SOAP_1_2 ? "env:Receiver" : "env:Server");
    fault.setFaultString("The stock service is not available");
    Detail detail = fault.addDetail();
    detail.addDetailEntry(envelope.createName("retryAfter", "s", "urn:example:stock")).addTextNode("60");

    System.out.println(envelope);
  }
}
