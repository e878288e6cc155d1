package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;
import com.jalmedex.xml.dom.NodeParentChangeListener;
import com.jalmedex.xml.writer.Dom2Writer;

import java.io.StringWriter;

import javax.xml.soap.Node;
import javax.xml.transform.TransformerException;

/**
 * Base of the SAAJ facades over CC DOM nodes. A facade registers itself as the parent-change
 * listener of its DOM node, which is how the facade of a node is found again.
 */
public abstract class CCSoapNode implements Node, NodeParentChangeListener
{
  /** The DOM node this facade stands for. */
  CCNode domNode;

  CCSoapNode(CCNode node)
  {
    this.setDOMValue(node);
  }

  /**
   * @return the DOM node this facade stands for
   */
  public CCNode getDOMValue()
  {
    return this.domNode;
  }

  /**
   * Makes this facade stand for another DOM node, and registers it on that node.
   */
  void setDOMValue(CCNode node)
  {
    this.domNode = node;
    if (node instanceof CCChildNode)
      ((CCChildNode) node).setParentChangeListener(this);
  }

  /**
   * The DOM parent of the node, or null when it has none.
   */
  CCParentNode getParent()
  {
    return (CCParentNode) this.domNode.getParentNode();
  }

  /**
   * Removes the node from its parent, if it has one.
   */
  public void detachNode()
  {
    org.w3c.dom.Node parent = this.domNode.getParentNode();
    if (parent != null)
      parent.removeChild(this.domNode);
  }

  /**
   * Facades are not recycled, so this does nothing.
   */
  public void recycleNode()
  {
  }

  /**
   * @return the node and all it holds as XML
   */
  public String toString()
  {
    StringWriter out = new StringWriter();
    try
    {
      new Dom2Writer().print(this.domNode, out);
    }
    catch (TransformerException e)
    {
      throw new IllegalStateException(e);
    }
    return out.toString();
  }
}
