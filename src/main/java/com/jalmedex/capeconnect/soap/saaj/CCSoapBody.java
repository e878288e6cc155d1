package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCChildNode;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

/** JalmeDex implementation of the SAAJ SOAPBody class.
 *  @see javax.xml.soap.SOAPBody
 */
public class CCSoapBody extends CCSoapElement implements SOAPBody
{
  /**
   * No DOM element is set; the base constructor leaves domElement null.
   */
  protected CCSoapBody(SAAJConstants constants)
  {
    super(constants, constants.getBodyName());
  }

  protected CCSoapBody(CCElement element, SAAJConstants constants)
  {
    super(element, constants, constants.getBodyName());
  }



  /**
   * Creates a new SOAPBodyElement object initialized with the specified Name
   * object and adds the new element to this SOAPBody object. Calling the
   * method addBodyElement(Name) is equivalent to calling
   * addChildElement(Name) and then calling other methods required to make the
   * element a SOAPBodyElement object. With the explicit declaration of a
   * SOAPBodyElement object, an application may not need to call a method that
   * declares a namespace, as using a qualified name declares the namespace. A
   * qualified name is a name composed of a prefix, a colon, and the local
   * name, for example, ABC:XYZ.
   * @param name - a Name object containing the name for the
   *               SOAPBodyElement object
   * @return the new SOAPBodyElement object that was created
   * @exception SOAPException - if a SOAP error occurs
   */
  public SOAPBodyElement addBodyElement(Name name) throws SOAPException
  {
    // Asking for the fault name goes to addFault, which removes every existing child first.
    if (this.constants.getFaultName().equals(name))
      return this.addFault();

    // The cast holds because addChildElement(Name) returns a CCSoapElement, which implements
    // SOAPBodyElement.
    return (SOAPBodyElement) this.addChildElement(name);
  }

  /**
   * Creates a new SOAPFault object and adds it to this SOAPBody object.
   * @return the new SOAPFault object
   * @throws SOAPException - if a SOAP error occurs
   */
  public SOAPFault addFault() throws SOAPException
  {
    // Remove any existing children as a SOAPBody can only start out either
    // empty or with with a single SOAPFault object
    this.removeAllChildElements();
    // The fault element is created in the body's owner document with the qualified fault name. It
    // has no parent yet, so the parent check in addChildElement passes.
    Name faultName = this.constants.getFaultName();
    CCElement fault = (CCElement) this.domElement.getOwner().createElementNS(faultName.getURI(),faultName.getQualifiedName());
    return (SOAPFault) this.addChildElement(new CCSoapFault(fault,this.constants));
  }

  /**
   * Returns the SOAPFault object in this SOAPBody object.
   * @return the SOAPFault object or null if there is none
   */
  public SOAPFault getFault()
  {
    // A body with no children has no fault.
    CCChildNode child = (CCChildNode) this.domElement.getFirstChild();
    if (child == null)
      return null;

    Name faultName = this.constants.getFaultName();

    // The first child whose namespace URI and local name match the fault name wins; the prefix is
    // ignored.
    do
    {
      if (faultName.getURI().equals(child.getNamespaceURI()) && faultName.getLocalName().equals(child.getLocalName()))
      {
        // A child already wrapped as a SOAPFault is found through its parent-change listener and
        // returned as is. Otherwise each call creates a new wrapper.
        NodeParentChangeListener listener = child.getParentChangeListener();
        // A fault name that matched, see if it is already a full SOAPFault
        if (listener != null && listener instanceof SOAPFault)
          return (SOAPFault) listener;

        // Need to create a SOAPFault for the underlying element
        return new CCSoapFault((CCElement) child,this.constants);
      }
    }
    while ((child = (CCChildNode) child.getNextSibling()) != null);

    return null;
  }

  /**
   * Returns whether a SOAPFault object exists in this SOAPBody object.
   * @return true if a SOAPFault object exists in this SOAPBody object;
   *         false otherwise
   */
  public boolean hasFault()
  {
    // This may create a new SOAPFault wrapper just to answer the question.
    return this.getFault() != null;
  }

  /**
   * Body children are walked with BodyIterator instead of the generic element iterator.
   */
  Iterator createElementIterator()
  {
    return new BodyIterator(this);
  }
}
