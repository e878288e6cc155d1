package com.jalmedex.utils.uid;

import java.util.UUID;

/**
 * Makes universally unique identifiers.
 */
public class UUIDGenerator {

    private static final UUIDGenerator defaultInstance = new UUIDGenerator();

    private UUIDGenerator() {
    }

    /**
     * @return the generator
     */
    public static UUIDGenerator getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * @return a new random identifier; its toString gives the usual text form
     */
    public UUID newUUID() {
        return UUID.randomUUID();
    }
}
