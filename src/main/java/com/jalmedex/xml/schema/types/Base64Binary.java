package com.jalmedex.xml.schema.types;

/**
 * An xsd:base64Binary value.
 */
public class Base64Binary extends EncodedBinary
{
  /**
   * @param aBytes the data
   */
  public Base64Binary(byte[] aBytes)
  {
    super(aBytes);
  }
}
