package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.message.CCMessage;

/**
 * The server side of one request on a transport: reads the request into a message
 * and writes the answer, or the error, back.
 */
public interface TransportReaderWriter {

    /**
     * Reads the request.
     * @param aCCMessage the message to read the request into
     * @throws TransportException if the request cannot be read
     */
    void requestToMessage(CCMessage aCCMessage) throws TransportException;

    /**
     * Writes the answer to the request.
     * @param aResponseCCMessage the answer, or null when there is none to send
     * @throws TransportException if the answer cannot be written
     */
    void messageToResponse(CCMessage aResponseCCMessage) throws TransportException;

    /**
     * Deals with a request whose reading or answering failed.
     * @param aTransportException what failed
     * @param aResponse the answer, or null when there is none
     * @param aRequest the request
     */
    void errorToResponse(TransportException aTransportException, CCMessage aResponse, CCMessage aRequest);
}
