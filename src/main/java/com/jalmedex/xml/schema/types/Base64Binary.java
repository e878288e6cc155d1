package com.jalmedex.xml.schema.types;

import java.util.Base64;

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

  /**
   * @return the data in base64
   */
  public String toString()
  {
    return Base64.getEncoder().encodeToString(this.getBytes());
  }
}
