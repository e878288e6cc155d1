package com.jalmedex.xml.dom;

import org.apache.xerces.dom.TextImpl;

/**
 * A text node of a CCDocument tree.
 */
public class CCText extends TextImpl implements CCChildNode
{
  private NodeParentChangeListener parentChangeListener;

  /**
   * @param anOwner the document of the node
   * @param aData the text
   */
  protected CCText(CCDocument anOwner, String aData)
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
