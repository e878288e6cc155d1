package com.jalmedex.capeconnect.soap.saaj;

/**
 * Picks the SOAP version constants.
 */
public class SAAJUtils
{
  /** The constants of a message made without any: SOAP 1.1. */
  public final static SAAJConstants DEFAULT_CONSTANTS = SAAJConstants.SOAP_1_1;

  /**
   * @param namespaceURI an envelope namespace URI
   * @return the constants of the SOAP version of that namespace, the default ones for any other
   */
  public static SAAJConstants getSoapConstants(String namespaceURI)
  {
    return SAAJConstants.SOAP_1_2.getEnvelopeNS().equals(namespaceURI) ? SAAJConstants.SOAP_1_2 : DEFAULT_CONSTANTS;
  }
}
