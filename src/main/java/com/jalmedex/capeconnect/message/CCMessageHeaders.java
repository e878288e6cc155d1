package com.jalmedex.capeconnect.message;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The MIME headers of a message: one value a name, names compared ignoring case.
 */
public class CCMessageHeaders {

    private final Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);

    /**
     * Sets a header; a later value replaces an earlier one of the same name.
     * @param aName the header's name
     * @param aValue its value
     */
    public void setHeader(String aName, String aValue) {
        headers.remove(aName);
        headers.put(aName, aValue);
    }

    /**
     * @param aName the header's name, in any case
     * @return its value, or null when it is not set
     */
    public String getHeader(String aName) {
        return (String) headers.get(aName);
    }

    /** @return the names of the headers set, in alphabetical order, each as it was last set */
    public Iterator getHeaderNames() {
        return headers.keySet().iterator();
    }
}
