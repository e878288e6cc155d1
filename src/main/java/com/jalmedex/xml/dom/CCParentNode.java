package com.jalmedex.xml.dom;

/**
 * A node of a CCDocument tree that can hold children: the document or an element.
 */
public interface CCParentNode extends CCNode
{
}
