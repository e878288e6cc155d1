package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.message.CCMessage;

/**
 * The client side of a transport: sends messages, waits for replies and
 * delivers notifications.
 */
public interface ClientTransport {

    /**
     * Sends a message without waiting for a reply.
     * @param aTargetEndpoint where to send the message
     * @param aCCMessage what to send
     * @throws TransportException if the send fails
     */
    void send(Endpoint aTargetEndpoint, CCMessage aCCMessage) throws TransportException;

    /**
     * Sends a request and waits for its reply.
     * @param aTargetEndpoint where to send the request
     * @param aCCMessage the request
     * @return the reply
     * @throws TransportException if the send fails or no reply comes
     */
    CCMessage sendAndReceive(Endpoint aTargetEndpoint, CCMessage aCCMessage) throws TransportException;

    /**
     * Registers the callback that is given each message arriving on an endpoint.
     * @param aEndpoint the endpoint listened on
     * @param aNotificationCallback the callback, replacing one registered before; null removes it
     * @throws TransportException if the listening cannot be set up
     */
    void registerCallback(Endpoint aEndpoint, NotificationCallback aNotificationCallback) throws TransportException;
}
