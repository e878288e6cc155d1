/*
 * Keeps the SOAP part's content in one of several forms tracked by contentForm, next to an
 * envelope built on demand and MIME headers created on first write. The setContent variants store
 * a stream, string or Source and set the form; the setEnvelope variants record an envelope and
 * adopt its constants. getEnvelope builds the envelope on first use, from DOMSource content or as
 * a new empty envelope, and getContent turns the current form back into a Source. Every MIME
 * header reader treats a missing header set as empty.
 */
package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.xml.soap.SOAPException;

/**
 * SOAP part
 */
public class CCSoapPart extends javax.xml.soap.SOAPPart
{
    private final static I18NHelper resources = I18NHelper.getInstance(CCSoapPart.class);

    private CCSoapMessage parent;
    private CCSoapEnvelope envelope;
    private javax.xml.soap.MimeHeaders headers;
    private Object content;
    private int contentForm;
    private SAAJConstants constants;

    /**
     * contentForm starts at 0, which matches none of these, so getContent returns null until
     * content or an envelope is set.
     */
    private final static int CONTENT_INPUTSTREAM = 1;
    private final static int CONTENT_DOM = 2;
    private final static int CONTENT_STRING = 3;
    private final static int CONTENT_ENVELOPE = 4;
    private final static int CONTENT_SOURCE = 5;

    /**
     * Creates an empty part.
     */
    protected CCSoapPart(CCSoapMessage parent, SAAJConstants constants)
    {
        this.parent = parent;
        // Null constants fall back to the defaults.
        this.constants = (constants == null) 
            ? SAAJUtils.DEFAULT_CONSTANTS 
            : constants;
    }
    

    /**
     * Creates a part from the given mime headers and stream
     */
    protected CCSoapPart(CCSoapMessage parent, 
                         javax.xml.soap.MimeHeaders headers, 
                         java.io.InputStream in)
        throws IOException
    {
        this.parent = parent;
        setContent(headers, in);
    }

    public void addMimeHeader(String name, String value)
    {
        // The header set is created on the first write; the readers below return empty results
        // while it is null.
        if(headers == null)
            headers = new javax.xml.soap.MimeHeaders();
        headers.addHeader(name, value);
    }


    public java.util.Iterator getAllMimeHeaders()
    {
        return (headers == null) 
            ? TypeUtils.EMPTY_ITERATOR
            : headers.getAllHeaders();
    }


    public java.util.Iterator getMatchingMimeHeaders(String[] names)
    {
        return (headers == null)
            ? TypeUtils.EMPTY_ITERATOR
            : headers.getMatchingHeaders(names);
    }

    public void setMimeHeader(String name, String value)
    {
        if(headers == null)
            headers = new javax.xml.soap.MimeHeaders();
        headers.setHeader(name, value);
    }

    public String[] getMimeHeader(String name)
    {
        return (headers == null) 
            ? TypeUtils.EMPTY_STRING_ARRAY 
            : headers.getHeader(name);
    }

    public Iterator getNonMatchingMimeHeaders(String[] names)
    {
        return (headers == null)
            ? TypeUtils.EMPTY_ITERATOR 
            : headers.getNonMatchingHeaders(names);
    }

    public void removeAllMimeHeaders()
    {
        if(headers != null)
            headers.removeAllHeaders();
    }

    public void removeMimeHeader(String name)
    {
        if(headers != null)
            headers.removeHeader(name);
    }


    public javax.xml.soap.SOAPEnvelope getEnvelope() throws SOAPException
    {
        if(envelope == null)
        {
            // Content other than a DOMSource, such as a stream or a string from
            // setContent(String), raises UnsupportedOperationException here.
            if(content != null)
            {
                if(!(content instanceof javax.xml.transform.dom.DOMSource))
                    throw new UnsupportedOperationException(resources.msg("soap.saaj.part.parsing"));
                javax.xml.transform.dom.DOMSource src = (javax.xml.transform.dom.DOMSource)content;
                // The DOMSource node must be a CCElement envelope; getContent goes on giving a
                // DOMSource of it.
                setEnvelope((CCElement)src.getNode());
            }
            else
            {
                // With no content, a new envelope with empty header and body is built from the
                // part's constants.
                setEnvelope(new CCSoapEnvelope(constants));
            }
        }
        return envelope;
    }


    public void setEnvelope(javax.xml.soap.SOAPEnvelope envelope)
    {
        // Only a CCSoapEnvelope is accepted; the ENVELOPE form makes getContent serialize it
        // through toString.
        this.envelope = (CCSoapEnvelope)envelope;
        constants = this.envelope.getConstants();
        contentForm = CONTENT_ENVELOPE;
    }

    public javax.xml.transform.Source getContent() throws SOAPException
    {
        switch(contentForm)
        {
        case CONTENT_INPUTSTREAM:
        {
            return new javax.xml.transform.stream.StreamSource((InputStream)content);
        }

        case CONTENT_DOM:
        {
            // The DOM form reads the envelope's DOM value rather than the stored content.
            return new javax.xml.transform.dom.DOMSource(envelope.getDOMValue());
        }
            
        case CONTENT_STRING:
        {
            return new javax.xml.transform.stream.StreamSource(new java.io.StringReader((String)content));
        }
        case CONTENT_ENVELOPE:
        {
            // Each call serializes the current envelope anew into a fresh reader.
            return new javax.xml.transform.stream.StreamSource(new java.io.StringReader(envelope.toString()));
        }
        case CONTENT_SOURCE:
        {
            return (javax.xml.transform.Source)content;
        }
        default:
            return null;
        }
    }

    public void setContent(javax.xml.transform.Source source)
        throws SOAPException
    {
        // A null source keeps any existing envelope, but the form still becomes SOURCE, so
        // getContent then returns null.
        if(source != null)
            envelope = null;
        this.content = source;
        this.contentForm = CONTENT_SOURCE;
    }

    public void setContent(javax.xml.soap.MimeHeaders headers, 
                           InputStream in)
        throws IOException
    {
        // Headers without a Content-Type are replaced by CCMimeHeaders built from the stream; any
        // existing envelope is kept, so getEnvelope still returns it while getContent returns the
        // stream.
        if((headers == null) || 
           (headers.getHeader("Content-Type") == null))
            headers = new CCMimeHeaders(in);
        this.headers = headers;

        this.content = in;
        this.contentForm = CONTENT_INPUTSTREAM;
    }


    public void setContent(String string)
    {
        this.content = string;
        this.contentForm = CONTENT_STRING;
    }


    public javax.xml.soap.SOAPMessage getMessage()
    {
        return parent;
    }


    public void setEnvelope(CCElement element) throws SOAPException
    {
        // The CCSoapEnvelope constructor raises SOAPException when the element is not an envelope;
        // the DOM form then makes getContent wrap the envelope's DOM value.
        envelope = new CCSoapEnvelope(element);
        constants = envelope.getConstants();
        contentForm = CONTENT_DOM;
    }

    public SAAJConstants getConstants()
    {
        return constants;
    }



}
