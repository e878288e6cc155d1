package com.jalmedex.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    /** Only static methods. */
    private StringUtils() {
    }

    /**
     * @param aString the string to test
     * @param trim true to count a string of white space alone as empty
     * @return true when the string is null or empty
     */
    public static boolean isNullOrEmpty(String aString, boolean trim) {
        return aString == null || (trim ? aString.trim() : aString).length() == 0;
    }
}
