/*
 * Creates SOAP names as CCName objects; the static instance is the one CCSoapEnvelope uses for its
 * createName methods. Detail and element creation raise UnsupportedOperationException, and the
 * string overloads of createElement first build a name, then reach the same throwing
 * createElement(Name).
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;

import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;

/**
 * SOAPFactory that creates names; element and detail creation is unsupported
 */
public class CCSoapFactory extends SOAPFactory
{
    private final static I18NHelper resources = I18NHelper.getInstance(CCSoapFactory.class);

    /**
     * Key of the standard SAAJ system property that names the SOAPFactory implementation class.
     */
    public static String PROP_SOAP_FACTORY = "javax.xml.soap.SOAPFactory";

    public final static CCSoapFactory instance = new CCSoapFactory();

    public Detail createDetail()throws SOAPException
    {
        throw new UnsupportedOperationException(resources.msg("soap.saaj.factory.createdetail"));
    }

    public SOAPElement createElement(Name name) throws SOAPException
    {
        throw new UnsupportedOperationException(resources.msg("soap.saaj.factory.createdetail"));
    }

    public SOAPElement createElement(String localName) throws SOAPException
    {
        return createElement(createName(localName));
    }

    public SOAPElement createElement(String localName, String prefix, String uri) throws SOAPException
    {
        return createElement(createName(localName, prefix, uri));
    }

    public Name createName(String localName, String prefix, String uri)
    {
        return new CCName(localName, prefix, uri);
    }

    public Name createName(String localName)
    {
        // A name from a local name alone has null prefix and URI, that is, an unqualified name.
        return createName(localName, null, null);
    }
}
