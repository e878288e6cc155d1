/*
 * Wraps a DOM element as a SOAP envelope, either building a new document whose root is an envelope
 * holding a header and a body, or wrapping an existing envelope element after checking its name
 * against the version constants picked from its namespace. Header and body lookups search the DOM
 * by the constants' URI and local name. They reuse the wrapper registered as the element's
 * parent-change listener and build a new wrapper only when none is registered. Only header and
 * body children may be added, and text is refused, both with SOAPException.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;
import com.jalmedex.xml.dom.NodeParentChangeListener;

import java.util.Iterator;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

/**
 * SOAP Envelope
 */
public class CCSoapEnvelope extends CCSoapElement implements SOAPEnvelope
{
    private final static Logger logger = LogControl.getLogger(CCSoapEnvelope.class);

    /**
     * Creates an empty envelope including empty header and body.
     */
    CCSoapEnvelope(SAAJConstants constants) throws SOAPException
    {
        // The envelope element is created in a fresh CCDocument from the constants' envelope URI,
        // local name and prefix; the append below makes it that document's child so the envelope
        // has an owner to create header and body in.
        super(new CCDocument().createElement(
            constants.getEnvelopeName().getURI(), 
            constants.getEnvelopeName().getLocalName(), 
            constants.getEnvelopeName().getPrefix()),
            constants,
            constants.getEnvelopeName());

        //add ourselves to the document
        domElement.getOwner().appendChild(domElement);

        //add a header and body
        addHeader();
        // The header is inserted before the envelope's first child while the body goes through
        // addChildElement, so the header precedes the body in the new envelope.
        addBody();

        //Standard prefixes on the envelope node
        addNamespaceDeclaration("env", constants.getEnvelopeNS());
        addNamespaceDeclaration("enc", constants.getEncodingNS());
        // The env and enc prefixes follow the SOAP version in the constants, while xsd and xsi are
        // bound to the fixed W3C XML Schema and schema-instance namespaces whatever the version.
        addNamespaceDeclaration("xsd","http://www.w3.org/2001/XMLSchema");
        addNamespaceDeclaration("xsi","http://www.w3.org/2001/XMLSchema-instance");
    }

    /**
     * Creates a facade around an existing envelope element
     */
    CCSoapEnvelope(CCElement element) throws SOAPException
    {
        // The constants are chosen from the element's namespace URI, and the name is built from
        // the element's own parts; CCName takes local name, prefix and URI in that order.
        super(element, 
              SAAJUtils.getSoapConstants(element.getNamespaceURI()), 
              new CCName(element.getLocalName(), 
                         element.getPrefix(), 
                         element.getNamespaceURI()));
        // Fails when the element's name differs from the envelope name of the constants its own
        // namespace selected, for example a Body element in the envelope namespace.
        if(!constants.getEnvelopeName().equals(getElementName()))
            throw new SOAPException(resources.msg("soap.saaj.env.invalidname", 
                                            getElementName()));
    }


    /**
     * Both createName overloads delegate to the shared CCSoapFactory instance, which returns a
     * CCName.
     */
    public Name createName(String localName, String prefix, String uri)
        throws SOAPException
    {
        return CCSoapFactory.instance.createName(localName, prefix, uri);
    }

    public Name createName(String localName) throws SOAPException
    {
        return CCSoapFactory.instance.createName(localName);
    }

    /**
     * The header is found by URI and local name only, so the prefix in the constants plays no part
     * in the lookup.
     */
    public SOAPHeader getHeader() throws SOAPException
    {
        Name name = constants.getHeaderName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement element = 
            domElement.getElementByName(uri, localName);

        if(element != null)
        {
            // A listener on the header element is taken to be its existing SOAPHeader wrapper, so
            // repeated calls return the same object rather than a fresh facade.
            NodeParentChangeListener listener = element.getParentChangeListener();
            if(listener != null)
                return (SOAPHeader)listener;
            return new CCSoapHeader(element, constants);
        }

        // Null means the envelope currently has no header element.
        return null;
    }

    public SOAPBody getBody() throws SOAPException
    {
        Name name = constants.getBodyName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement element = 
            domElement.getElementByName(uri, localName);
        if(element != null)
        {
            // Same reuse rule as getHeader: the element's listener is taken to be its SOAPBody
            // wrapper.
            NodeParentChangeListener listener = element.getParentChangeListener();
            if(listener != null)
                return (SOAPBody)listener;
            return new CCSoapBody(element, constants);
        }

        return null;
    }

    public SOAPHeader addHeader() throws SOAPException
    {
        Name name = constants.getHeaderName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement element = 
            domElement.getElementByName(uri, localName);
        // At most one header is allowed; a second call, including through addChildElement(Name),
        // raises SOAPException.
        if(element != null)
            throw new SOAPException(resources.msg("soap.saaj.dupheader"));

        element = domElement.getOwner().createElement(uri,
                                                      localName,
                                                      name.getPrefix());
        SOAPHeader result = new CCSoapHeader(element, constants);
        // Inserting before the first child keeps the header at the front even when a body already
        // exists; in the constructor the envelope is still empty at this point.
        domElement.insertBefore(element, domElement.getFirstChild());
        return result;
    }

    public SOAPBody addBody() throws SOAPException
    {
        Name name = constants.getBodyName();
        String uri = name.getURI();
        String localName = name.getLocalName();

        CCElement element = 
            domElement.getElementByName(uri, localName);
        // A second body is refused the same way as a second header.
        if(element != null)
            throw new SOAPException(resources.msg("soap.saaj.dupbody"));

        element = domElement.getOwner().createElement(uri,
                                                      localName,
                                                      name.getPrefix());

        // Goes through addChildElement(SOAPElement) below, which sees the body name, keeps the
        // CCSoapBody as it is and passes it to the superclass to attach.
        return (SOAPBody)addChildElement(new CCSoapBody(element, constants));
    }

    /**
     * Names are dispatched to addHeader or addBody so their duplicate checks apply; any other name
     * raises SOAPException.
     */
    public SOAPElement addChildElement(Name name) throws SOAPException
    {
        if(constants.getHeaderName().equals(name))
            return addHeader();
        if(constants.getBodyName().equals(name))
            return addBody();
        throw new SOAPException(resources.msg("soap.saaj.invalidenv", 
                                    name));
    }


    /**
     * An element named as header or body that is not already the matching wrapper is re-wrapped
     * around its DOM element before attaching; this cast requires a CCSoapElement.
     */
    public SOAPElement addChildElement(SOAPElement element)
        throws SOAPException
    {
        Name name = element.getElementName();
        if(constants.getHeaderName().equals(name))
        {
            if(!(element instanceof CCSoapHeader))
            {
                CCSoapElement soapElement = (CCSoapElement)element;
                element = new CCSoapHeader(soapElement.domElement, constants);
            }
        }
        else if(constants.getBodyName().equals(name))
        {
            if(!(element instanceof CCSoapBody))
            {
                CCSoapElement soapElement = (CCSoapElement)element;
                element = new CCSoapBody(soapElement.domElement, constants);
            }
        }
        else
            throw new SOAPException(resources.msg("soap.saaj.invalidenv", 
                                              name));
        return super.addChildElement(element);
    }

    /**
     * An envelope may hold only element children, so any text is refused.
     */
    public SOAPElement addTextNode(String text) throws SOAPException
    {
        throw new SOAPException(resources.msg("soap.saaj.envtext"));
    }

    Iterator createElementIterator()
    {
        return new EnvelopeElementIterator(this);
    }

}
