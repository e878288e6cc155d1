package com.jalmedex.capeconnect.message;

import java.io.IOException;

/**
 * A message that the server receives or sends: its root part's text, the name of the
 * application it is for, its id, its MIME headers and its call context.
 */
public class CCMessage {

    private String rootPartText;
    private String appName;
    private String messageID;
    private CCMessageHeaders headers = new CCMessageHeaders();
    private final CCCallContext callContext;

    /** Makes a message with a call context of its own. */
    public CCMessage() {
        this(new CCCallContext());
    }

    /**
     * Makes a message in a call context.
     * @param aCallContext the call's context
     */
    CCMessage(CCCallContext aCallContext) {
        callContext = aCallContext;
    }

    /**
     * @return the text of the root part
     * @throws IOException if the root part cannot be read
     */
    public String getRootPartText() throws IOException {
        return rootPartText;
    }

    /** @param aText the text of the root part */
    public void setRootPartText(String aText) {
        rootPartText = aText;
    }

    /** @return the name of the application that the message is for */
    public String getAppName() {
        return appName;
    }

    /** @param anAppName the name of the application that the message is for */
    public void setAppName(String anAppName) {
        appName = anAppName;
    }

    /** @return the message's id */
    public String getMessageID() {
        return messageID;
    }

    /** @param aMessageID the message's id */
    public void setMessageID(String aMessageID) {
        messageID = aMessageID;
    }

    /** @return the message's MIME headers */
    public CCMessageHeaders getHeaders() {
        return headers;
    }

    /** @param aHeaders the message's MIME headers */
    public void setHeaders(CCMessageHeaders aHeaders) {
        headers = aHeaders;
    }

    /** @return the context of the call */
    public CCCallContext getCallContext() {
        return callContext;
    }
}
