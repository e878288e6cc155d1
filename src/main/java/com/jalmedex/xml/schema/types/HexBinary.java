package com.jalmedex.xml.schema.types;

/**
 * An xsd:hexBinary value.
 */
public class HexBinary extends EncodedBinary
{
  /**
   * @param aBytes the data
   */
  public HexBinary(byte[] aBytes)
  {
    super(aBytes);
  }
}
