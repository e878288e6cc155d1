package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCComment;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCText;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.soap.Name;

import org.w3c.dom.Node;

/**
 * Iterates over the children of an element: each child element, text and comment is given as its
 * registered facade when that is of the right kind, else as a new one. Subclasses choose the kind
 * of facade and which children are given.
 */
class SoapElementIterator implements Iterator
{
  final CCSoapElement parent;
  private Node nextChild;

  SoapElementIterator(CCSoapElement parent)
  {
    this.parent = parent;
    this.nextChild = this.skip(parent.domElement.getFirstChild());
  }

  public boolean hasNext()
  {
    return this.nextChild != null;
  }

  public Object next()
  {
    if (this.nextChild == null)
      throw new NoSuchElementException(CCSoapElement.resources.msg("soap.saaj.childiter"));

    Node child = this.nextChild;
    this.nextChild = this.skip(child.getNextSibling());

    if (child instanceof CCElement)
      return this.wrapElement((CCElement) child);

    Object facade = registered(child, CCSoapText.class);
    if (facade != null)
      return facade;
    return (child instanceof CCText) ? new CCSoapText((CCText) child) : new CCSoapText((CCComment) child);
  }

  /**
   * Gives the facade of a child element.
   */
  Object wrapElement(CCElement child)
  {
    Object facade = registered(child, CCSoapElement.class);
    return (facade != null) ? facade : new CCSoapElement(child, this.parent.constants, null);
  }

  /**
   * Whether the child is given: elements, texts and comments.
   */
  boolean accepts(Node child)
  {
    return (child instanceof CCElement) || (child instanceof CCText) || (child instanceof CCComment);
  }

  private Node skip(Node child)
  {
    while (child != null && !this.accepts(child))
      child = child.getNextSibling();
    return child;
  }

  /**
   * The facade registered on a node, when it is of the given kind.
   */
  static Object registered(Node node, Class kind)
  {
    Object listener = ((CCChildNode) node).getParentChangeListener();
    return kind.isInstance(listener) ? listener : null;
  }

  /**
   * Whether a node has the given name (namespace URI and local name).
   */
  static boolean isNamed(Node node, Name name)
  {
    return name.equals(new CCName(node.getLocalName(), null, node.getNamespaceURI()));
  }
}
