package com.jalmedex.xml.dom;

/**
 * Registered on a CCChildNode, and told when that node gets another parent.
 */
public interface NodeParentChangeListener
{
  /**
   * Called after the node was added under a parent or removed from it.
   * @param aNode the node whose parent changed
   * @param aNewParent its parent now, null when it was removed
   */
  void parentChanged(CCChildNode aNode, CCParentNode aNewParent);
}
