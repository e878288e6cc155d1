/*
 * Holds a SOAP message as one CCSoapPart, a list of attachment parts created on first add, and the
 * message's MIME headers. The no-argument constructor uses the default constants, and constants
 * are always read back through the part. The stream constructor gives the part the stream and an
 * empty header set, and keeps the caller's headers as the message headers.
 */
package com.jalmedex.capeconnect.soap.saaj;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public class CCSoapMessage extends SOAPMessage
{
    private String contentDescription;
    private CCSoapPart soapPart;
    /**
     * The shared empty list stands in until the first attachment, which replaces it with an
     * ArrayList; removeAllAttachments checks identity so it leaves the shared list alone.
     */
    private java.util.List attachments = Collections.EMPTY_LIST;
    private javax.xml.soap.MimeHeaders headers;

    public CCSoapMessage()
    {
        this(SAAJUtils.DEFAULT_CONSTANTS);
    }

    public CCSoapMessage(SAAJConstants constants)
    {
        soapPart = new CCSoapPart(this, constants);
        headers = new javax.xml.soap.MimeHeaders();
    }

    public CCSoapMessage(javax.xml.soap.MimeHeaders headers, 
                         InputStream in)
        throws IOException, SOAPException
    {
        // The part gets an empty MimeHeaders, which has no Content-Type, so the part builds its
        // own CCMimeHeaders from the stream.
        soapPart = new CCSoapPart(this, new javax.xml.soap.MimeHeaders(), in);
        this.headers = headers;
    }


    public String getContentDescription()
    {
        return contentDescription;
    }
    
    public void setContentDescription(String description)
    {
        contentDescription = description;
    }
    
    public javax.xml.soap.SOAPPart getSOAPPart()
    {
        return soapPart;
    }
    
    public void removeAllAttachments()
    {
        if(attachments != Collections.EMPTY_LIST)
            attachments.clear();
    }
    
    public int countAttachments()
    {
        return attachments.size();
    }
    
    public Iterator getAttachments()
    {
        return attachments.iterator();
    }

    /**
     * Returns the internal list itself; before any attachment it is the immutable shared empty
     * list, so adding to it throws UnsupportedOperationException.
     */
    public java.util.List getAttachmentList()
    {
        return attachments;
    }
    
    public Iterator getAttachments(javax.xml.soap.MimeHeaders mimeHeaders)
    {
        return null;
    }
    
    public void addAttachmentPart(javax.xml.soap.AttachmentPart attachmentPart)
    {
        // The first attachment swaps the shared empty list for a mutable one.
        if(attachments == Collections.EMPTY_LIST)
            attachments = new ArrayList(6);
        attachments.add(attachmentPart);
    }
    
    public javax.xml.soap.AttachmentPart createAttachmentPart()
    {
        return new CCAttachmentPart();
    }
    
    public javax.xml.soap.MimeHeaders getMimeHeaders()
    {
        return headers;
    }
    
    public void saveChanges() throws javax.xml.soap.SOAPException
    {
    }
    
    public boolean saveRequired()
    {
        return false;
    }
    
    public void writeTo(java.io.OutputStream outputStream)
        throws javax.xml.soap.SOAPException,java.io.IOException
    {
        throw new UnsupportedOperationException("writeTo not yet supported");
    }

    /**
     * Constants come from the part, which may change them when an envelope is set.
     */
    public SAAJConstants getConstants()
    {
        return soapPart.getConstants();
    }
}
