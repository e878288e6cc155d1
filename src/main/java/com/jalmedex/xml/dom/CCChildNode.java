package com.jalmedex.xml.dom;

/**
 * A node of a CCDocument tree that can stand under a parent: an element, a text or a comment. One
 * listener can be registered on it.
 */
public interface CCChildNode extends CCNode
{
  /**
   * @return the parent of this node, or null when it has none
   */
  CCParentNode getParent();

  /**
   * @return the listener registered on this node, or null
   */
  NodeParentChangeListener getParentChangeListener();

  /**
   * @param aListener the listener to register on this node, replacing any earlier one; null for none
   */
  void setParentChangeListener(NodeParentChangeListener aListener);
}
