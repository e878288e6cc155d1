package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import java.util.Iterator;

import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/** JalmeDex implementation of the SAAJ Detail class.
 *  @see javax.xml.soap.Detail
 */
public class CCDetail extends CCSoapElement implements Detail
{
  /**
   * Wraps an existing DOM element, named with the fault detail name from constants.
   */
  protected CCDetail(CCElement element, SAAJConstants constants)
  {
    super(element, constants, constants.getFaultDetailName());
  }

  /**
   * Built without a DOM element; the base constructor leaves domElement null.
   */
  protected CCDetail(SAAJConstants constants) throws SOAPException
  {
    super(constants, constants.getFaultDetailName());
  }


  /**
   * Creates a new DetailEntry object with the given name and adds it to this
   * Detail object.
   * @param name - a Name object with the name of the new DetailEntry object
   * @return the new DetailEntry object that was created
   * @exception SOAPException - if there is a SOAP error
   */
  public DetailEntry addDetailEntry(Name name) throws SOAPException
  {
    // The new element is appended straight to this detail's DOM element, so the parent check in
    // addChildElement(SOAPElement) is not applied.
    CCElement detail = this.domElement.addElement(name.getURI(),name.getLocalName(),name.getPrefix());

    return new CCDetailEntry(detail,this.constants,name);
  }

  /**
   * Returns an Iterator over all of the DetailEntry objects contained by this
   * Detail object.
   * @return an Iterator object over the entries to this Detail object
   */
  public Iterator getDetailEntries()
  {
    return this.getChildElements();
  }

  /**
   * Overridden so that getDetailEntries and getChildElements both walk the children with
   * DetailIterator.
   */
  public Iterator getChildElements()
  {
    return new DetailIterator(this);
  }


  // ===================================================

  public SOAPElement addChildElement(Name name) throws SOAPException
  {
    CCElement element = this.domElement.addElement(name.getURI(),name.getLocalName(),name.getPrefix());

    return new CCDetailEntry(element,this.constants,name);
  }

  /**
   * A CCDetailEntry goes through the base parent check and append. Any other element must be a
   * CCSoapElement; its DOM element is wrapped as a detail entry, which then goes the same way.
   */
  public SOAPElement addChildElement(SOAPElement element) throws SOAPException
  {
    if (element instanceof CCDetailEntry)
      return super.addChildElement(element);

    // Wrap the specified element's DOM element as a detail entry and add it
    return super.addChildElement(new CCDetailEntry(((CCSoapElement) element).domElement,this.constants,element.getElementName()));
  }

  /**
   * A detail may hold only detail entries, so adding text always throws.
   */
  public SOAPElement addTextNode(String text) throws SOAPException
  {
    throw new SOAPException(resources.msg("soap.saaj.detail.text"));
  }
}
