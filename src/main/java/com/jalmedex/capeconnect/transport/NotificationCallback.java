package com.jalmedex.capeconnect.transport;

import com.jalmedex.capeconnect.message.CCMessage;

/**
 * Receives the messages that arrive on an endpoint a client transport listens on.
 */
public interface NotificationCallback {

    /**
     * Called for each message that arrives.
     * @param aCCMessage the message
     */
    void messageAvailable(CCMessage aCCMessage);
}
