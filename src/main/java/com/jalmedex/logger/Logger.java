package com.jalmedex.logger;

import org.apache.log4j.Level;

/**
 * A thin wrapper over a log4j 1.2 logger.
 */
public class Logger {

    private final org.apache.log4j.Logger log4jLogger;

    /**
     * Constructor.
     * @param aLog4jLogger the log4j logger written to
     */
    Logger(org.apache.log4j.Logger aLog4jLogger) {
        log4jLogger = aLog4jLogger;
    }

    /** @return true when debug messages are logged */
    public boolean isDebugEnabled() {
        return log4jLogger.isDebugEnabled();
    }

    /** @param aMessage the message logged at debug level */
    public void debug(String aMessage) {
        log4jLogger.debug(aMessage);
    }

    /**
     * @param aMessage the message logged at debug level
     * @param aThrowable its cause
     */
    public void debug(String aMessage, Throwable aThrowable) {
        log4jLogger.debug(aMessage, aThrowable);
    }

    /** @param aMessage the message logged at info level */
    public void info(String aMessage) {
        log4jLogger.info(aMessage);
    }

    /** @param aMessage the message logged at warning level */
    public void warning(String aMessage) {
        log4jLogger.log(Level.WARN, aMessage);
    }

    /**
     * @param aMessage the message logged at warning level
     * @param aThrowable its cause
     */
    public void warning(String aMessage, Throwable aThrowable) {
        log4jLogger.log(Level.WARN, aMessage, aThrowable);
    }

    /**
     * @param aMessage the message logged at error level
     * @param aThrowable its cause
     */
    public void error(String aMessage, Throwable aThrowable) {
        log4jLogger.error(aMessage, aThrowable);
    }
}
