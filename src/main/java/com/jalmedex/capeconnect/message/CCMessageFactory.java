package com.jalmedex.capeconnect.message;

/**
 * Makes messages and their default headers.
 */
public class CCMessageFactory {

    private static final CCMessageFactory instance = new CCMessageFactory();

    /** @return the factory */
    public static CCMessageFactory getInstance() {
        return instance;
    }

    /** @return the headers that a new message part has: a plain SOAP Content-Type */
    public CCMessageHeaders createDefaultHeaders() {
        CCMessageHeaders _headers = new CCMessageHeaders();
        _headers.setHeader("Content-Type", "text/xml");
        return _headers;
    }

    /**
     * Makes the response to a request, in the request's call context.
     * @param aRequest the request, or null for a message that answers none
     * @return a new message
     */
    public CCMessage createResponseMessage(CCMessage aRequest) {
        return aRequest == null ? new CCMessage() : new CCMessage(aRequest.getCallContext());
    }
}
