/*
 * Wraps a SOAP fault element whose code, actor and reason live as text of child elements named by
 * the version constants rather than by fixed names. Every setter and getter goes through
 * setTextValue and getTextValue, which find the child by URI and local name, create it on the
 * first non-null set and remove it when set to null. At most one detail child is kept, reused
 * through the element's parent-change listener when it is a Detail. The wrapping constructor also
 * installs the constants' fault writer on the element.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

/**
 * SOAP fault
 */
public class CCSoapFault extends CCSoapElement implements SOAPFault
{

    protected CCSoapFault(SAAJConstants constants)
    {
        super(constants, constants.getFaultName());
    }

    protected CCSoapFault(CCElement element, SAAJConstants constants)
    {
        super(element, constants, constants.getFaultName());
        // Only this wrapping constructor sets the fault writer; the constructor taking constants
        // alone does not.
        domElement.setNodeWriter(constants.getFaultWriter());
    }


    public void setFaultCode(String code) throws SOAPException
    {
        // Passing null removes the code element, e.g. setFaultCode(null) after
        // setFaultCode("env:Server") leaves no code child.
        setTextValue(constants.getFaultCodeName(), code);
    }

    public String getFaultCode()
    {
        return getTextValue(constants.getFaultCodeName());
    }


    public void setFaultActor(String actor) throws SOAPException
    {
        // The actor is stored under the constants' fault role name.
        setTextValue(constants.getFaultRoleName(), actor);
    }

    public String getFaultActor()
    {
        return getTextValue(constants.getFaultRoleName());
    }


    public void setFaultString(String reason) throws SOAPException
    {
        setTextValue(constants.getFaultReasonName(), reason);
    }

    public String getFaultString()
    {
        return getTextValue(constants.getFaultReasonName());
    }


    /**
     * Unlike the envelope lookups, the listener is checked with instanceof, so any non-Detail
     * listener leads to a new CCDetail wrapper.
     */
    public Detail getDetail()
    {
        Name name = constants.getFaultDetailName();
        CCElement domDetail = domElement.getElementByName(name.getURI(), 
                                                          name.getLocalName());
        if(domDetail == null)
            return null;

        NodeParentChangeListener listener = domDetail.getParentChangeListener();
        if(listener instanceof Detail)
            return (Detail)listener;

        return new CCDetail(domDetail, constants);
    }

    public Detail addDetail() throws SOAPException
    {
        Name name = constants.getFaultDetailName();

        // A second detail raises SOAPException; getDetail is used so an existing detail is found
        // by URI and local name.
        if(getDetail() != null)
            throw new SOAPException(resources.msg("soap.saaj.fault.dupdetail"));
        CCElement element = domElement.addElement(name.getURI(), 
                                                  name.getLocalName(),
                                                  name.getPrefix());

        return new CCDetail(element, constants);
    }

    public Iterator getChildElements()
    {
        return new SoapFaultIterator(this);
    }

    public SOAPElement addChildElement(Name name) throws SOAPException
    {
        // A detail name is routed to addDetail so the duplicate check applies; other names go to
        // the superclass.
        if(constants.getFaultDetailName().equals(name))
            return addDetail();
        return super.addChildElement(name);
    }

    public SOAPElement addChildElement(SOAPElement element) throws SOAPException
    {
        Name name = element.getElementName();
        if(constants.getFaultDetailName().equals(name))
        {
            // A detail-named element that is not a Detail is re-wrapped as CCDetail around its DOM
            // element; this cast requires a CCSoapElement.
            if(!(element instanceof Detail))
            {
                CCSoapElement soapElement = (CCSoapElement)element;
                element = new CCDetail(soapElement.domElement, constants);
            }
        }
        return super.addChildElement(element);
    }

    /**
     * A fault holds only element children, so text is refused.
     */
    public SOAPElement addTextNode(String text) throws SOAPException
    {
        throw new SOAPException(resources.msg("soap.saaj.fault.detailtext"));
    }


    /**
     * Returns null when there is no code element or it has no text; otherwise the code text, such
     * as a prefixed value, is turned into a QName by the code element.
     */
    public QName getFaultCodeQName()
    {
        Name name = constants.getFaultCodeName();
        CCElement element = domElement.getElementByName(name.getURI(),
                                                        name.getLocalName());
        if(element == null)
            return null;
        String faultCode = element.getText();
        if(faultCode == null)
            return null;
        return element.getPrefixedValueAsQName(faultCode);
    }


    /**
     * Four cases: child present and value null removes it, child present and value set overwrites
     * its text, child absent and value set creates it with the name's prefix, child absent and
     * value null does nothing.
     */
    void setTextValue(Name name, String value)
    {
        String uri = name.getURI();
        String localName = name.getLocalName();
        String prefix = name.getPrefix();
        CCElement element = domElement.getElementByName(uri, localName);
        if(element != null)
        {
            if(value == null)
                domElement.removeChild(element);
            else
                element.setText(value);
        }
        else
        {
            if(value != null)
            {
                domElement.addElement(uri, localName, prefix).
                    setText(value);
            }
        }
    }

    /**
     * Null when the child is absent, so an unset fault string reads as null.
     */
    String getTextValue(Name name)
    {
        CCElement element = domElement.getElementByName(name.getURI(), 
                                                        name.getLocalName());
        return (element == null) ? null : element.getText();
    }


}
