package com.jalmedex.xml.dom;

import org.apache.xerces.dom.CommentImpl;

/**
 * A comment of a CCDocument tree.
 */
public class CCComment extends CommentImpl implements CCChildNode
{
  private NodeParentChangeListener parentChangeListener;

  /**
   * @param anOwner the document of the node
   * @param aData the text of the comment
   */
  protected CCComment(CCDocument anOwner, String aData)
  {
    super(anOwner, aData);
  }

  public CCParentNode getParent()
  {
    return (CCParentNode) this.getParentNode();
  }

  public NodeParentChangeListener getParentChangeListener()
  {
    return this.parentChangeListener;
  }

  public void setParentChangeListener(NodeParentChangeListener aListener)
  {
    this.parentChangeListener = aListener;
  }
}
