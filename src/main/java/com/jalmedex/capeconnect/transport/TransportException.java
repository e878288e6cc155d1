package com.jalmedex.capeconnect.transport;

/**
 * A transport failed to send, receive or start.
 */
public class TransportException extends Exception {

    /**
     * Constructor.
     * @param aMessage what failed
     */
    public TransportException(String aMessage) {
        super(aMessage);
    }

    /**
     * Constructor.
     * @param aMessage what failed
     * @param aCause why
     */
    public TransportException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
