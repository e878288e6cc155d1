package com.jalmedex.logger;

/**
 * Hands out the project's loggers; log4j 1.2 does the logging and its configuration.
 */
public final class LogControl {

    /** Only static methods. */
    private LogControl() {
    }

    /**
     * Returns the logger named after a class.
     * @param aClass the class that logs
     * @return its logger
     */
    public static Logger getLogger(Class aClass) {
        return getLogger(aClass.getName());
    }

    /**
     * Returns the logger of a name.
     * @param aName the logger's name
     * @return its logger
     */
    public static Logger getLogger(String aName) {
        return new Logger(org.apache.log4j.Logger.getLogger(aName));
    }
}
