package com.jalmedex.xml.writer;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Node;

/**
 * Writes one kind of node in its own form. Set on a CC element, it is the one that Dom2Writer uses
 * when that element is written.
 */
public interface NodeWriter
{
  /**
   * Writes a node through the writer that is printing the tree holding it.
   * @param aNode the node to write
   * @param aWriter the writer under way; its printNode writes nodes at the current place
   * @throws TransformerException if the node cannot be written
   */
  void write(Node aNode, Dom2Writer aWriter) throws TransformerException;
}
