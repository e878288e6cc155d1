/*
 * Checks SOAP faults in messages of both versions: fault code, string and actor, a single detail
 * with its entries, and a fault found again after its envelope's DOM is loaded into a new message.
 * A second test covers the SOAP 1.1 detail element, which is unqualified and turns an added
 * element into a detail entry.
 */
package com.jalmedex.capeconnect.soap.saaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.transform.dom.DOMSource;

import org.junit.Test;

/** Faults and their detail, in both SOAP versions. */
public class CCSoapFaultTest {

    @Test
    public void faultCodeStringActorAndDetail() throws SOAPException {
        // The default message is SOAP 1.1; the second is built for SOAP 1.2, and the loop runs the
        // same checks on both.
        CCSoapMessage[] _messages = { new CCSoapMessage(), new CCSoapMessage(SAAJConstants.SOAP_1_2) };
        for (CCSoapMessage _message : _messages) {
            SOAPEnvelope _env = _message.getSOAPPart().getEnvelope();
            SOAPBody _body = _env.getBody();
            _body.addBodyElement(_env.createName("op", "m", "urn:m"));
            assertFalse(_body.hasFault());

            // Adding the fault leaves it as the body's only child, so the operation added before
            // is no longer there.
            SOAPFault _fault = _body.addFault();
            Iterator _children = _body.getChildElements();
            assertSame(_fault, _children.next());
            assertFalse(_children.hasNext());

            _fault.setFaultCode("env:Server");
            _fault.setFaultString("broken");
            _fault.setFaultActor("urn:actor");
            assertEquals("env:Server", _fault.getFaultCode());
            assertEquals("broken", _fault.getFaultString());
            assertEquals("urn:actor", _fault.getFaultActor());
            // The "env" prefix of the code resolves to the envelope namespace of the message's own
            // version.
            assertEquals(new QName(_message.getConstants().getEnvelopeNS(), "Server"),
                         ((CCSoapFault) _fault).getFaultCodeQName());
            // Setting a null actor clears it rather than storing an empty value.
            _fault.setFaultActor(null);
            assertNull(_fault.getFaultActor());

            Detail _detail = _fault.addDetail();
            _detail.addDetailEntry(_env.createName("reason", "d", "urn:d")).addTextNode("disk full");
            // A fault takes one detail, so a second `addDetail` throws.
            try {
                _fault.addDetail();
                fail("SOAPException expected");
            } catch (SOAPException expected) {
            }
            Iterator _entries = _fault.getDetail().getDetailEntries();
            assertEquals("disk full", ((DetailEntry) _entries.next()).getValue());
            assertFalse(_entries.hasNext());
            assertSame(_fault, _body.getFault());

            // Wrapped again, the envelope still finds the fault and its detail
            CCSoapMessage _wrapped = new CCSoapMessage();
            // The envelope's DOM is loaded into a new default message; the fault and its detail
            // are found again, even for the 1.2 loop pass.
            _wrapped.getSOAPPart().setContent(new DOMSource(((CCSoapEnvelope) _env).getDOMValue()));
            SOAPBody _wrappedBody = _wrapped.getSOAPPart().getEnvelope().getBody();
            assertTrue(_wrappedBody.hasFault());
            assertEquals("broken", _wrappedBody.getFault().getFaultString());
            assertEquals("disk full", ((DetailEntry) _wrappedBody.getFault().getDetail().getDetailEntries().next()).getValue());
        }
    }

    @Test
    public void soap11DetailIsUnqualifiedAndTakesWrappedElements() throws SOAPException {
        SOAPEnvelope _env = new CCSoapMessage().getSOAPPart().getEnvelope();
        SOAPElement _loose = _env.getBody().addChildElement("loose", "l", "urn:l");
        // Detaching removes the element from the body so it can be added to the detail below.
        _loose.detachNode();
        SOAPFault _fault = _env.getBody().addFault();
        Detail _detail = _fault.addDetail();
        // In SOAP 1.1 the detail element has no prefix, so its qualified name is plain "detail".
        assertEquals("detail", _detail.getElementName().getQualifiedName());

        // Adding the loose element returns a `DetailEntry`, and that returned object is the
        // detail's only entry.
        SOAPElement _added = _detail.addChildElement(_loose);
        assertTrue(_added instanceof DetailEntry);
        Iterator _entries = _detail.getDetailEntries();
        assertSame(_added, _entries.next());
        assertFalse(_entries.hasNext());
        // The entry is written inside the unprefixed detail and keeps its own namespace
        // declaration.
        assertTrue(_fault.toString().contains("<detail><l:loose xmlns:l=\"urn:l\"/></detail>"));
    }
}
