package com.jalmedex.utils;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.xml.schema.types.EncodedBinary;

import java.util.Collections;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;

/**
 * Shared empty values and conversions between value types.
 */
public final class TypeUtils
{
  /** An Iterator over nothing. */
  public static final Iterator EMPTY_ITERATOR = Collections.EMPTY_LIST.iterator();

  /** An array of no Strings. */
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private TypeUtils() {}

  /**
   * Reads an XML Schema boolean: "true" and "1" are true, "false", "0" and anything else false.
   * @param aValue the text
   * @return the boolean it stands for
   */
  public static boolean getboolean(String aValue)
  {
    String _value = aValue.trim();
    return "true".equals(_value) || "1".equals(_value);
  }

  /**
   * Converts a value to a type. A value of that type is given back as it is; a DataHandler is made
   * from a DataSource, a byte array or an EncodedBinary.
   * @param aValue the value, or null
   * @param aType the type asked for
   * @return the converted value, or null when the value is null or cannot be converted
   */
  public static Object convertValue(Object aValue, Class aType)
  {
    if (aValue == null || aType.isInstance(aValue))
      return aValue;

    if (aType == DataHandler.class)
    {
      if (aValue instanceof DataSource)
        return new DataHandler((DataSource) aValue);

      byte[] _bytes = aValue instanceof byte[] ? (byte[]) aValue
                    : aValue instanceof EncodedBinary ? ((EncodedBinary) aValue).getBytes() : null;
      if (_bytes != null)
        return new DataHandler(new CCDataSource(_bytes, "application/octet-stream", null));
    }

    return null;
  }
}
