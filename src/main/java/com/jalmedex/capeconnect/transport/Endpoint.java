package com.jalmedex.capeconnect.transport;

/**
 * An address that a client transport sends to or listens on. Each transport
 * casts it to its own kind of endpoint.
 */
public interface Endpoint {
}
