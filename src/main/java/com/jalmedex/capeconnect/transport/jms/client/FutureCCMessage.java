package com.jalmedex.capeconnect.transport.jms.client;

import com.jalmedex.capeconnect.message.CCMessage;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;

/**
 * The reply to a request that was sent, which the reply listener hands over to
 * the caller waiting for it.
 */
public class FutureCCMessage {

    private static final I18NHelper resources = I18NHelper.getInstance(FutureCCMessage.class);

    private final CCMessage request;
    private final long timeoutMillis;
    private CCMessage response;
    private Exception failure;

    /**
     * Creates the future reply of a request.
     * @param aRequest the request
     * @param aTimeoutMillis how long getMessage waits; zero or less waits without limit
     */
    public FutureCCMessage(CCMessage aRequest, long aTimeoutMillis) {
        request = aRequest;
        timeoutMillis = aTimeoutMillis;
    }

    /**
     * @return the request
     */
    public CCMessage getRequest() {
        return request;
    }

    /**
     * Hands over the reply and wakes the waiting caller.
     * @param aResponse the reply
     */
    public synchronized void setResponse(CCMessage aResponse) {
        response = aResponse;
        notifyAll();
    }

    /**
     * Hands over why the reply cannot be read and wakes the waiting caller.
     * @param aFailure why the reply cannot be read
     */
    public synchronized void setFailure(Exception aFailure) {
        failure = aFailure;
        notifyAll();
    }

    /**
     * Waits for the reply.
     * @return the reply
     * @throws TransportException if no reply came within the timeout, the reply cannot be read,
     *         or the wait was interrupted
     */
    public synchronized CCMessage getMessage() throws TransportException {
        long _deadline = System.currentTimeMillis() + timeoutMillis;
        try {
            while (response == null && failure == null) {
                long _wait = timeoutMillis <= 0 ? 0 : _deadline - System.currentTimeMillis();
                if (timeoutMillis > 0 && _wait <= 0) {
                    throw new TransportException(resources.msg("jmstransport.error.timeout", String.valueOf(timeoutMillis)));
                }
                wait(_wait);
            }
        } catch (InterruptedException e) {
            throw new TransportException(resources.msg("jmstransport.error.interrupted"), e);
        }
        if (failure != null) {
            throw new TransportException(resources.msg("jmstransport.error.asynch.rcv", failure.getMessage()), failure);
        }
        return response;
    }
}
