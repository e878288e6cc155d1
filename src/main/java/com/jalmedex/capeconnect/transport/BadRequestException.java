package com.jalmedex.capeconnect.transport;

/**
 * A request that the transport cannot answer as it stands.
 */
public class BadRequestException extends TransportException {

    /**
     * Constructor.
     * @param aMessage what is wrong with the request
     */
    public BadRequestException(String aMessage) {
        super(aMessage);
    }
}
