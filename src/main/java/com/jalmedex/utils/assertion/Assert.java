package com.jalmedex.utils.assertion;

/**
 * Checks of the conditions that code relies on.
 */
public final class Assert {

    /** Only static methods. */
    private Assert() {
    }

    /**
     * Fails when a precondition does not hold.
     * @param aCondition the precondition
     * @throws IllegalArgumentException when it is false
     */
    public static void PreCondition(boolean aCondition) {
        if (!aCondition) {
            throw new IllegalArgumentException("precondition failed");
        }
    }
}
