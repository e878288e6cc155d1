package com.jalmedex.xml.dom;

/**
 * A node of a CCDocument tree.
 */
public interface CCNode extends org.w3c.dom.Node
{
}
