package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.CCNode;
import com.jalmedex.xml.dom.CCParentNode;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** JalmeDex implementation of the SAAJ SOAPElement class.
 *  @see javax.xml.soap.SOAPElement
 */
public class CCSoapElement extends CCSoapNode implements SOAPElement, SOAPBodyElement
{
  /**
   * The resource bundle is keyed by this class.
   */
  static final I18NHelper resources = I18NHelper.getInstance(CCSoapElement.class);


  /**
   * domElement stays null when one of the first two constructors is used; setDOMValue later fills
   * it.
   */
  SAAJConstants constants;
  Name  name;
  CCElement domElement;


  /* Constructors that leave the DOM element unset. */
  CCSoapElement(Name name)
  {
    super(null);
    this.name = name;
  }

  CCSoapElement(SAAJConstants constants, Name name)
  {
    super(null);
    this.constants = constants;
    this.name = name;
  }

  CCSoapElement(CCElement element, SAAJConstants constants, Name name)
  {
    // The same element is given to CCSoapNode, so domNode and domElement refer to one object.
    super(element);
    this.domElement = element;
    this.constants = constants;
    this.name = name;
  }


  /**
   * Returns the name of this SOAPElement object.
   * @return the name of this SOAPElement object
   */
  public Name getElementName()
  {
    // When no name was given, one is built from the DOM element on first use and then cached.
    if (this.name == null)
      this.name = new CCName(this.domElement.getLocalName(),this.domElement.getPrefix(),this.domElement.getNamespaceURI());

    return this.name;
  }

  /**
   * Returns the text of this element.
   * @return a String with the text of this element
   */
  public String getValue()
  {
    return this.domElement.getText();
  }

  /**
   * Creates a new SOAPElement object initialized with the
   * specified name and prefix and adds the new element to this SOAPElement
   * object.
   * @param localName the local name for the new element
   * @param prefix the prefix to use for the new element
   * @return the new SOAPElement object that was created
   * @exception SOAPException if there is an error in creating the SOAPElement
   *            object
   */
  public SOAPElement addChildElement(String localName, String prefix)
      throws SOAPException
  {
    // The prefix takes the namespace URI that it is bound to where this element stands.
    return this.addChildElement(CCSoapFactory.instance.createName(localName,
                                                                  prefix,
                                                                  this.getNamespaceURI(prefix)));
  }

  /**
   * Creates a new SOAPElement object initialized with the
   * specified local name and adds the new element to this SOAPElement object.
   * @param localName a String containing the local name for the new
   * element
   * @return the new SOAPElement object that was created
   * @exception SOAPException if there is an error in creating the SOAPElement object
   */
  public SOAPElement addChildElement(String localName)
      throws SOAPException
  {
    return this.addChildElement(CCSoapFactory.instance.createName(localName));
  }

  /**
   * Creates a new SOAPElement object initialized with the
   * specified local name, prefix, and URI and adds the new element to this
   * SOAPElement object.
   * @param localName a String containing the local name for the new
   * element
   * @param prefix the prefix for this SOAPElement
   * @param uri a String containing the URI of the namespace
   * @return the new SOAPElement object that was created
   * @exception SOAPException if there is an error in creating the
   * SOAPElement object
   */
  public SOAPElement addChildElement(String localName, String prefix, String uri)
      throws SOAPException
  {
    return this.addChildElement(CCSoapFactory.instance.createName(localName,
                                                                  prefix,
                                                                  uri));
  }

  /**
   * Creates a new SOAPElement object initialized with the
   * specified name and adds the new element to this SOAPElement object.
   * @param name a Name object with the XML name for the new element
   * @return the new SOAPElement object that was created
   * @exception SOAPException if there is an error in creating the SOAPElement object
   */
  public SOAPElement addChildElement(Name name)
      throws SOAPException
  {
    // The element is created in the owner document but is only attached by the append in
    // addChildElement(SOAPElement).
    CCElement element = this.domElement.getOwner().createElement(name.getURI(),name.getLocalName(),name.getPrefix());

    return this.addChildElement(new CCSoapElement(element, this.constants, name));
  }

  /**
   * Adds the specified child element to this SOAPElement object.
   * @param element the SOAPElement object to be added as a new
   * child element
   * @return the SOAPElement object (the parameter passed to this method) that
   * was added as a child to this SOAPElement object
   * @exception SOAPException if the element passed in already has a parent
   */
  public SOAPElement addChildElement(SOAPElement element)
      throws SOAPException
  {
    // Only CCSoapElement instances are accepted; any other SOAPElement fails this cast.
    CCSoapElement ccElement = (CCSoapElement) element;

    // DOM appendChild would silently detach the element from an existing parent. This check
    // refuses the move instead.
    if (ccElement.getParent() != null)
      throw new SOAPException("cannot add element " + element.getElementName() + " to more than one parent");

    this.domElement.appendChild(ccElement.domElement);

    return element;
  }

  /**
   * Returns an Iterator over all of the immediate child Nodes of
   * this element. If you want only SOAPElement objects with a given
   * name, use getChildElements(Name).
   * @return an Iterator object over all the elements contained by
   * this element
   */
  public Iterator getChildElements()
  {
    return createElementIterator();
  }

  /**
   * Returns an Iterator over all the immediate child elements with
   * the specified name.
   * @param name the Name object for the element to be returned or null.
   * If null then all the child elements of this object are returned.
   * @return an Iterator object over all the elements in this
   * SOAPElement object with the specified name
   * @see #getChildElements
   */
  public Iterator getChildElements(Name name)
  {
    // A null name means no filtering.
    if (name == null)
      return this.getChildElements();

    final Node child = this.domElement.getFirstChild();

    // With no children the shared empty iterator is returned and no filter object is built.
    if (child == null)
      return TypeUtils.EMPTY_ITERATOR;

    // A lazy filter over getChildElements(). The first hasNext or next finds the first match, and
    // current holds the pending match, or null once the children are used up.
    return new Iterator()
    {
      Object current;
      boolean isFirst = true;
      final Iterator iter = CCSoapElement.this.getChildElements();

      private void advance()
      {
        this.isFirst = false;

        while (this.iter.hasNext())
        {
          this.current = this.iter.next();
          if (this.current instanceof SOAPElement && name.equals(((SOAPElement) this.current).getElementName()))
            return;
        }

        this.current = null;
      }

      public boolean hasNext()
      {
        if (this.isFirst)
          this.advance();

        return this.current != null;
      }

      public Object next()
      {
        if (this.isFirst)
          this.advance();

        // Once no match is left, next throws.
        if (this.current == null)
          throw new NoSuchElementException("no element");
        else
        {
          Object result = this.current;
          // Looks ahead to the following match before returning, so hasNext stays accurate.
          this.advance();
          return result;
        }
      }

      public void remove()
      {
        throw new UnsupportedOperationException("remove not allowed");
      }
    };
  }

  /**
   * Creates a new Text object initialized with the specified
   * string and adds it to this SOAPElement object.
   * @param text a String object with the textual content
   * @return SOAPElement a handle to this SOAPElement object
   * @exception SOAPException if there is an error in creating the Text
   * object
   */
  public SOAPElement addTextNode(String text)
      throws SOAPException
  {
    // Returns this element, not the new text node, so calls can be chained.
    this.domElement.appendChild(this.domElement.getOwner().createTextNode(text));

    return this;
  }

  /**
   * Adds an attribute with the specified name and value to this
   * SOAPElement object.<P>
   *
   * WARNING:  This method should only be used to add
   * Namespace attribute declarations (xmlns::* attributes).
   * If this method is used to add other kinds of attributes, it is
   * non-portable when the SOAP message is transmitted across the
   * network.
   *
   * @param name a Name object with the name of the attribute
   * @param value a String with the value of the attribute
   * @return the SOAPElement object into which the attribute was
   * inserted
   * @exception SOAPException if there is an error in creating the
   * Attribute
   */
  public SOAPElement addAttribute(Name name, String value)
      throws SOAPException
  {
    // The qualified name is passed so that the prefix is kept on the attribute.
    this.domElement.setAttributeNS(name.getURI(),name.getQualifiedName(),value);
    return this;
  }

  /**
   * Returns the value of the attribute with the specified
   * name.
   * WARNING: This method should only be used to retrieve values
   * for attributes that were added by the method
   * addAttribute(Name, String) or
   * addNamespaceDeclaration(String, String), otherwise, it
   * non-portable when the SOAP message is transmitted across the network
   * .
   * @param name a Name object with the name of the attribute
   * @return a String giving the value of the specified
   * attribute; null if there is no such attribute
   */
  public String getAttributeValue(Name name)
  {
    String uri = name.getURI();
    String localName = name.getLocalName();

    // DOM returns "" for a missing attribute, so hasAttributeNS tells a missing one (null) from a
    // present but empty one ("").
    String result = this.domElement.getAttributeNS(uri,localName);
    if (result.length() == 0)
      return this.domElement.hasAttributeNS(uri,localName) ? result : null;

    return result;
  }

  /**
   * Returns an Iterator over all of the attribute names in this
   * SOAPElement object. The attribute names are returned as
   * Name objects.
   * WARNING: Attributes by this method should only be those
   * added by the method addAttribute(Name, String) or
   * addNamespaceDeclaration(String, String), otherwise, it
   * non-portable when the SOAP message is transmitted across the network.
   * @return an iterator over the names of the attributes
   */
  public Iterator getAllAttributes()
  {
    return new Iterator()
    {
      final NamedNodeMap attributes = CCSoapElement.this.domElement.getAttributes();
      // One CCName instance is reused and changed by every next(); callers must copy a name before
      // advancing.
      final CCName name = new CCName(null,null,null);
      int pos = 0;

      public boolean hasNext()
      {
        // pos indexes the element's attribute map from 0 up to its current length.
        return this.pos < this.attributes.getLength();
      }

      public Object next()
      {
        if (!this.hasNext())
          throw new NoSuchElementException(resources.msg("soap.saaj.attriter"));

        Node attr = this.attributes.item(this.pos++);

        this.name.setLocalName(attr.getLocalName());
        this.name.setURI(attr.getNamespaceURI());
        this.name.setPrefix(attr.getPrefix());

        return this.name;
      }

      public void remove()
      {
        throw new UnsupportedOperationException(resources.msg("soap.saaj.attrremove"));
      }
    };
  }

  /**
   * Removes the attribute with the specified name.
   *
   * WARNING:  This method should be used sparingly, for
   * removing Namespace attribute declarations
   * (xmlns::* attributes).  If used for other attributes,
   * it is non-portable when the SOAP message is transmitted across
   * the network.
   *
   * @param name the Name object with the name of the attribute
   * to be removed
   * @return true if the attribute was successfully removed, false
   * if it was not
   */
  public boolean removeAttribute(Name name)
  {
    // The attribute is found by namespace URI and local name; the prefix plays no part.
    Attr attr = this.domElement.getAttributeNodeNS(name.getURI(),name.getLocalName());
    if (attr == null)
      return false;

    this.domElement.removeAttributeNode(attr);

    return true;
  }

  /**
   * Adds a namespace declaration with the specified prefix and URI to
   * this SOAPElement object.
   * @param prefix a String giving the prefix of the namespace
   * @param uri a String giving the uri of the namespace
   * @return a SOAPElement object into which the namespace declaration was
   * inserted.
   */
  public SOAPElement addNamespaceDeclaration(String prefix, String uri)
      throws SOAPException
  {
    this.addNamespacePrefix(prefix,uri);
    return this;
  }

  /**
   * Returns an Iterator over the namespace prefixes within the scope of this
   * SOAPElement object. The elements of the Iterator are Strings.
   * @return an iterator over the namespace prefixes within the scope of this
   * SOAPElement object
   */
  public Iterator getNamespacePrefixes()
  {
    return this.domElement.getNamespacePrefixes();
  }

  /**
   * Removes the namespace definition with the specified prefix.
   * @param prefix the namespace prefix to remove
   * @return true if the prefix was removed successfully; false otherwise
   */
  public boolean removeNamespaceDeclaration(String prefix)
  {
    // A non-null result from removeNamespacePrefix means a declaration for that prefix was found
    // and removed.
    return this.domElement.removeNamespacePrefix(prefix) != null;
  }

  /**
   * Sets the encoding style for this SOAPElement object to one
   * specified.
   * @param encoding a String giving the URI of the desired encoding style
   * @exception SOAPException if the encoding style attribute cannot be added
   * @see #getEncodingStyle
   */
  public void setEncodingStyle(String encoding) throws SOAPException
  {
    // The encoding style is stored as an ordinary attribute under the constants' encodingStyle
    // name.
    this.addAttribute(this.constants.getEncodingStyleName(),encoding);
  }

  /**
   * Returns the encoding style for this SOAPElement object.
   * @return a String giving the encoding style
   * @see #setEncodingStyle
   */
  public String getEncodingStyle()
  {
    // The encoding style is inherited. The walk goes up through ancestor elements until one
    // carries the attribute, and gives null if none does.
    Name name = this.constants.getEncodingStyleName();

    String uri = name.getURI();
    String localName = name.getLocalName();

    CCElement current = this.domElement;
    String result = null;

    do
    {
      if (current.hasAttributeNS(uri,localName))
      {
        result = current.getAttributeNS(uri,localName);
        break;
      }

      // Move the parent of the current element
      CCParentNode parent = current.getParent();
      // Make sure the parent is an element before processing it
      current = parent != null && parent.getNodeType() == Node.ELEMENT_NODE ? (CCElement) parent : null;

    } while (current != null);

    return result;
  }

  /**
   * SOAPElements are not recycled, so this does nothing.
   */
  public void recycleNode()
  {
  }

  /**
   * Removes all the child elements of this element.
   */
  public void removeAllChildElements()
  {
    // The next sibling is read before removeChild, because removal detaches the child from its
    // siblings.
    for (Node child = this.domElement.getFirstChild(),next ; child != null ; child = next)
    {
      next = child.getNextSibling();
      this.domElement.removeChild(child);
    }
  }

  public SAAJConstants getConstants()
  {
    return this.constants;
  }

  // ===================================================


  Iterator createElementIterator()
  {
    // Subclasses override this to pick their own iterator; CCSoapBody uses BodyIterator.
    return new SoapElementIterator(this);

  }

  // ===================================================

  public String getNamespacePrefix(String uri)
  {
    return this.domElement.getPrefixForURI(uri);
  }

  public String getNamespaceURI(String prefix)
  {
    return this.domElement.getURIForPrefix(prefix);
  }

  public void addNamespacePrefix(String prefix, String uri)
  {
    this.domElement.addNamespacePrefix(prefix,uri);
  }

  void setDOMValue(CCNode node)
  {
    // Keeps domElement in step with domNode; the node must be a CCElement.
    super.setDOMValue(node);
    this.domElement = (CCElement) node;
  }

  public CCElement getCCElement()
  {
    return this.domElement;
  }
}
