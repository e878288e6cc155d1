package com.jalmedex.xml.dom;

/**
 * What is registered on a CCChildNode as its listener: the facade that stands for the node, which
 * is found again through it.
 */
public interface NodeParentChangeListener
{
}
