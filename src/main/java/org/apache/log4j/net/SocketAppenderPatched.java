package org.apache.log4j.net;

import java.io.IOException;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Patches the SocketAppender to throw the exception instead of consuming it.
 */
public class SocketAppenderPatched extends SocketAppender {

    /**
     * Writes the event to the output stream of the open connection.
     *
     * <p>If that causes an IOException, the output stream is dropped,
     *  the connector is activated when a reconnection delay is set,
     *  and the exception is rethrown.
     *
     *  <p>If there is no connection open to the remote destination,
     *  an exception is thrown.
     *
     * @param event
     */
    public void appendOrThrow(LoggingEvent event) throws Exception {
        // A null event is ignored without error.
        if (event == null) {
            return;
        }

        if (oos != null) {
            try {
                // Location information is resolved before serialization, so it is sent along with
                // the event.
                if (this.getLocationInfo()) {
                    event.getLocationInformation();
                }
                oos.writeObject(event);
                oos.flush();
                ++counter;
                // The stream is reset after every event. This clears its table of written objects,
                // so memory does not grow and later events are not sent as back-references.
                if (counter >= 1) {
                    counter = 0;
                    oos.reset();
                }
            } catch (IOException e) {
                // Every later call throws "no socket open" until the connector reopens the stream.
                oos = null;
                if (reconnectionDelay > 0) {
                    fireConnector();
                }
                throw e;
            }
        } else {
           throw new Exception("no socket open");
        }
    }
}
