package com.jalmedex.capeconnect.security.principal;

import java.security.Principal;

/**
 * The identity of a caller, known by its name.
 */
public class CallerIdentity implements Principal {

    private final String name;

    /**
     * Constructor.
     * @param aName the caller's name
     */
    public CallerIdentity(String aName) {
        name = aName;
    }

    /** @see Principal#getName() */
    public String getName() {
        return name;
    }
}
