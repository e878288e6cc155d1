package com.jalmedex.xml.schema.types;

/**
 * An xsd:hexBinary value.
 */
public class HexBinary extends EncodedBinary
{
  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * @param aBytes the data
   */
  public HexBinary(byte[] aBytes)
  {
    super(aBytes);
  }

  /**
   * @return the data in hexadecimal digits, two per byte
   */
  public String toString()
  {
    byte[] _bytes = this.getBytes();
    StringBuffer _result = new StringBuffer(_bytes.length * 2);
    for (int i = 0 ; i < _bytes.length ; i++)
      _result.append(DIGITS[(_bytes[i] >> 4) & 0xF]).append(DIGITS[_bytes[i] & 0xF]);
    return _result.toString();
  }
}
