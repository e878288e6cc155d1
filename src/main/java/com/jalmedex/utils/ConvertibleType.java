package com.jalmedex.utils;

/**
 * A value that can be set from, and read as, values of other types.
 */
public interface ConvertibleType
{
  /**
   * @param aValue the value to take over
   * @return true when the value was taken over, false when it could not be converted
   */
  boolean setValueFrom(Object aValue);

  /**
   * @param aType the type asked for
   * @return this value as that type, or null when it cannot be converted
   */
  Object getValueAs(Class aType);
}
