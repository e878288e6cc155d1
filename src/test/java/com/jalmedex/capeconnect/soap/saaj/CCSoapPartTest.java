/*
 * These tests check that the SOAP part of a CCSoapMessage wraps a hand-built DOM envelope element,
 * refuses other elements, returns its content in the form it was set, and keeps its MIME headers.
 * Each test reaches the part through getSOAPPart on a new message. Content set as a DOM source, a
 * string, a MIME-headed stream or an envelope is read back through getContent or getEnvelope.
 */
package com.jalmedex.capeconnect.soap.saaj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.jalmedex.xml.dom.CCDocument;
import com.jalmedex.xml.dom.CCElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/** Wrapping an envelope element, the part's content and MIME headers. */
public class CCSoapPartTest {

    /**
     * Namespace of every envelope, header and body element built by hand below.
     */
    private static final String ENV12 = SAAJConstants.SOAP_1_2.getEnvelopeNS();

    @Test
    public void wrapAnEnvelopeElementOfItsVersion() throws SOAPException {
        // Builds a SOAP 1.2 envelope with prefix s, a header entry tx in urn:t with text 7, and a
        // body holding a fault whose Reason text is gone.
        CCDocument _doc = new CCDocument();
        CCElement _envelope = _doc.createElement(ENV12, "Envelope", "s");
        _doc.appendChild(_envelope);
        _envelope.addElement(ENV12, "Header", "s").addElement("urn:t", "tx", "t").setText("7");
        _envelope.addElement(ENV12, "Body", "s").addElement(ENV12, "Fault", "s")
                 .addElement(ENV12, "Reason", "s").setText("gone");

        CCSoapMessage _message = new CCSoapMessage();
        // The part only holds the DOM source here; getEnvelope on the next line is what wraps the
        // element.
        _message.getSOAPPart().setContent(new DOMSource(_envelope));
        SOAPEnvelope _env = _message.getSOAPPart().getEnvelope();
        // The message was made without a version, yet after wrapping, its constants must be the
        // SOAP 1.2 ones that match the envelope's namespace.
        assertSame(SAAJConstants.SOAP_1_2, _message.getConstants());
        assertEquals("7", ((CCSoapHeaderElement) _env.getHeader().examineHeaderElements(null).next()).getValue());
        // For SOAP 1.2 the fault string is read from the Reason element that was set to gone
        // above.
        assertEquals("gone", _env.getBody().getFault().getFaultString());
        // getBody must hand back the same wrapper object each time, not build a new one per call.
        assertSame(_env.getBody(), _env.getBody());
    }

    @Test
    public void elementThatIsNotItsVersionsEnvelopeIsRefused() throws SOAPException {
        CCDocument _doc = new CCDocument();
        // Two near misses: the right namespace with the local name Body, and the local name
        // Envelope in another namespace.
        CCElement[] _wrong = { _doc.createElement(ENV12, "Body", "s"), _doc.createElement("urn:other", "Envelope", "o") };
        for (CCElement _element : _wrong) {
            // A new part for each case, so content from the first case cannot affect the second.
            SOAPPart _part = new CCSoapMessage().getSOAPPart();
            _part.setContent(new DOMSource(_element));
            // setContent has already accepted the element; the refusal is expected only when
            // getEnvelope wraps it.
            try {
                _part.getEnvelope();
                fail("SOAPException expected");
            } catch (SOAPException expected) {
            }
        }
    }

    @Test
    public void contentComesBackAsItWasSet() throws SOAPException, IOException {
        CCSoapPart _part = (CCSoapPart) new CCSoapMessage().getSOAPPart();
        Source _source = new DOMSource(new CCDocument());
        _part.setContent(_source);
        // A Source that is set comes back as the same instance, not a copy.
        assertSame(_source, _part.getContent());

        // String content comes back as a StreamSource over a reader; the buffer of 4 chars is
        // exactly the length of <a/>.
        _part.setContent("<a/>");
        char[] _read = new char[4];
        ((StreamSource) _part.getContent()).getReader().read(_read);
        assertEquals("<a/>", new String(_read));

        // Header lines, a blank CRLF line, then the body: the part must take the headers off the
        // stream and keep only <b/> as content.
        InputStream _in = new ByteArrayInputStream("Content-Type: text/xml\r\nContent-Id: <p1>\r\n\r\n<b/>"
                .getBytes(StandardCharsets.US_ASCII));
        _part.setContent(null, _in);
        // Header names are matched without regard to case: content-type finds Content-Type and
        // Content-ID finds Content-Id.
        assertArrayEquals(new String[] { "text/xml" }, _part.getMimeHeader("content-type"));
        assertArrayEquals(new String[] { "<p1>" }, _part.getMimeHeader("Content-ID"));
        assertEquals("<b/>", new String(((StreamSource) _part.getContent()).getInputStream().readAllBytes(),
                                        StandardCharsets.US_ASCII));

        // After setEnvelope with a SOAPEnvelope, the content is a reader over the same text the
        // envelope's toString gives.
        SOAPEnvelope _env = new CCSoapMessage().getSOAPPart().getEnvelope();
        _part.setEnvelope(_env);
        StringWriter _written = new StringWriter();
        ((StreamSource) _part.getContent()).getReader().transferTo(_written);
        assertEquals(_env.toString(), _written.toString());
        // Given the envelope's DOM element instead, the content becomes a DOMSource on that very
        // element.
        _part.setEnvelope(((CCSoapEnvelope) _env).getCCElement());
        assertSame(((CCSoapEnvelope) _env).getCCElement(), ((DOMSource) _part.getContent()).getNode());
    }

    @Test
    public void mimeHeaderCalls() {
        SOAPPart _part = new CCSoapMessage().getSOAPPart();
        // An unknown header yields an empty array, not null.
        assertEquals(0, _part.getMimeHeader("A").length);
        // Values added under A and a gather under one name, in the order they were added.
        _part.addMimeHeader("A", "1");
        _part.addMimeHeader("a", "2");
        _part.setMimeHeader("B", "3");
        assertArrayEquals(new String[] { "1", "2" }, _part.getMimeHeader("A"));
        // Excluding a drops both A values, so B is the only header left.
        assertEquals("B", ((MimeHeader) _part.getNonMatchingMimeHeaders(new String[] { "a" }).next()).getName());
        _part.removeMimeHeader("B");
        // With B removed, nothing is left besides the A values.
        assertFalse(_part.getNonMatchingMimeHeaders(new String[] { "a" }).hasNext());
        _part.removeAllMimeHeaders();
        assertFalse(_part.getAllMimeHeaders().hasNext());
    }
}
