package com.jalmedex.xml.schema.types;

/**
 * Binary data of an XML Schema binary type.
 */
public abstract class EncodedBinary
{
  private final byte[] bytes;

  /**
   * @param aBytes the data
   */
  protected EncodedBinary(byte[] aBytes)
  {
    this.bytes = aBytes;
  }

  /**
   * @return the data
   */
  public byte[] getBytes()
  {
    return this.bytes;
  }
}
