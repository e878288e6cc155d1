package com.jalmedex.xml.utils;

import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * DOM helpers: namespace-aware document builders, leased and released so that they are reused.
 */
public final class DOMUtils {

    private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    private static final LinkedList builders = new LinkedList();

    static {
        factory.setNamespaceAware(true);
    }

    /** Only static methods. */
    private DOMUtils() {
    }

    /**
     * Leases a namespace-aware document builder; give it back with releaseDocumentBuilder.
     * @return a builder that no one else uses until it is released
     */
    public static DocumentBuilder leaseDocumentBuilder() {
        synchronized (builders) {
            if (!builders.isEmpty()) {
                return (DocumentBuilder) builders.removeFirst();
            }
        }
        try {
            synchronized (factory) {
                return factory.newDocumentBuilder();
            }
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Gives back a leased builder, to be reused.
     * @param aBuilder the builder leased
     */
    public static void releaseDocumentBuilder(DocumentBuilder aBuilder) {
        aBuilder.reset();
        synchronized (builders) {
            builders.addLast(aBuilder);
        }
    }
}
