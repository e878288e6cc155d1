package com.jalmedex.utils.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public final class ExceptionUtils {

    /** Only static methods. */
    private ExceptionUtils() {
    }

    /**
     * @param aThrowable the throwable to print
     * @return its stack trace, as printStackTrace writes it
     */
    public static String stackTraceToString(Throwable aThrowable) {
        StringWriter _writer = new StringWriter();
        aThrowable.printStackTrace(new PrintWriter(_writer));
        return _writer.toString();
    }
}
