/*
 * Wraps a SOAP header element, so every child is added through addChildElement(SOAPElement), which
 * re-wraps other elements as CCSoapHeaderElement so role and mustUnderstand can be read back.
 * Examining and extracting share getHeaderElements, which filters children by role and, when
 * extracting, detaches the matches after collecting them. Text content is refused.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

/**
 * SOAP header.
 */
public class CCSoapHeader extends CCSoapElement implements SOAPHeader
{
    protected CCSoapHeader(SAAJConstants constants)
    {
        super(constants, constants.getHeaderName());
    }

    protected CCSoapHeader(CCElement element, SAAJConstants constants)
    {
        super(element, constants, constants.getHeaderName());
    }


    public SOAPHeaderElement addHeaderElement(Name name) throws SOAPException
    {
        // The entry is created in the header's owner document but attached only by the
        // addChildElement call below.
        CCElement element = domElement.getOwner().createElement(name.getURI(),
                                                                name.getLocalName(),
                                                                name.getPrefix());
        SOAPHeaderElement result = new CCSoapHeaderElement(element, 
                                                           constants, 
                                                           name);
        return (SOAPHeaderElement)addChildElement(result);
    }

    public Iterator examineHeaderElements(String role)
    {
        // With a null role this returns getChildElements() directly rather than a filtered copy.
        return getHeaderElements(role, false);
    }

    public Iterator extractHeaderElements(String role)
    {
        return getHeaderElements(role, true);
    }

    Iterator getHeaderElements(String role, boolean remove)
    {
        Iterator children = getChildElements();
        // Matches to detach are collected only when extracting.
        List toRemove = (remove) ? new ArrayList(10) : null;

        //for a null role, examining just returns all the children
        if(role == null && !remove)
            return children;
                

        // The result list is created on the first match, so no match yields the shared
        // EMPTY_ITERATOR.
        Iterator result = null;
        List list = null;

        while (children.hasNext())
        {
            // Roles are compared by exact string equality; a null role matches every element.
            // getActor returns null when the attribute is missing, so elements without a role
            // never match a non-null role.
            CCSoapHeaderElement header = (CCSoapHeaderElement)children.next();
            if(role == null || role.equals(header.getActor()))
            {
                if(list == null)
                    list = new ArrayList(8);
                list.add(header);
                if(remove)
                    toRemove.add(header);
            }
        }
        // The iterator is built over the collected list before detaching, so detaching does not
        // remove entries from it; e.g. entries with roles A, B and A extracted for A return two
        // entries and leave B in the header.
        result = (list == null) ? TypeUtils.EMPTY_ITERATOR : list.iterator();

        // Detaching waits until the child iteration has finished, so the children are not walked
        // while nodes are being removed.
        if(remove && (toRemove.size() > 0))
        {
            int size = toRemove.size();
            for(int i = 0; i < size; i++)
            {
                ((SOAPElement)toRemove.get(i)).detachNode();
            }
        }

        return result;
    }

    public Iterator getChildElements()
    {
        return new HeaderIterator(this);
    }

    /**
     * Any name becomes a header entry; no name is refused here.
     */
    public SOAPElement addChildElement(Name name) throws SOAPException
    {
        return addHeaderElement(name);
    }

    public SOAPElement addChildElement(SOAPElement element) throws SOAPException
    {
        // A non-header-element child is re-wrapped keeping its original name; this cast requires a
        // CCSoapElement.
        if(!(element instanceof SOAPHeaderElement))
        {
            CCSoapElement soapElement = (CCSoapElement)element;
            element = new  CCSoapHeaderElement(soapElement.domElement, 
                                               constants,
                                               soapElement.getElementName());
        }
        return super.addChildElement(element);
    }

    /**
     * A header holds only entries, so text is refused.
     */
    public SOAPElement addTextNode(String text) throws SOAPException
    {
        throw new SOAPException(resources.msg("soap.saaj.header.text"));
    }
    
}
