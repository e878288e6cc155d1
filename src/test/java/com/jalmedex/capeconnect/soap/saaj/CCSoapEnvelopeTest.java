/*
 * Exercises the SAAJ envelope built by `CCSoapMessage`: its header and body, elements, attributes,
 * namespaces and text, and what the envelope refuses with a `SOAPException`. Header entries are
 * written with version-specific attributes for SOAP 1.1 and 1.2, then examined and extracted by
 * actor. Names from `CCSoapFactory` are accepted when adding elements, while element creation on
 * the factory throws. A local helper drains an iterator into a list, and another runs an action
 * that must throw.
 */
package com.jalmedex.capeconnect.soap.saaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalmedex.xml.dom.CCDocument;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.junit.Test;

/** Building and reading a message, header entries, the factory's names. */
public class CCSoapEnvelopeTest {

    /**
     * Drains the iterator into a raw list so that sizes, positions and containment can be
     * asserted; the iterator is used up afterwards.
     */
    private static List list(Iterator anIterator) {
        List _list = new ArrayList();
        while (anIterator.hasNext())
            _list.add(anIterator.next());
        return _list;
    }

    @Test
    public void buildAndReadAMessage() throws SOAPException {
        SOAPEnvelope _env = new CCSoapMessage().getSOAPPart().getEnvelope();
        // A new envelope already holds exactly a header followed by a body.
        List _children = list(_env.getChildElements());
        assertEquals(2, _children.size());
        assertTrue(_children.get(0) instanceof SOAPHeader);
        assertTrue(_children.get(1) instanceof SOAPBody);
        // The envelope declares the "env", "enc", "xsd" and "xsi" prefixes, with "env" bound to
        // the SOAP 1.1 envelope namespace.
        assertTrue(list(_env.getNamespacePrefixes()).containsAll(List.of("env", "enc", "xsd", "xsi")));
        assertEquals(SAAJConstants.SOAP_1_1.getEnvelopeNS(), _env.getNamespaceURI("env"));

        SOAPBody _body = _env.getBody();
        SOAPElement _op = _body.addBodyElement(_env.createName("op", "m", "urn:m"));
        // A second body child that is not a body element, which the count of 2 further down
        // includes.
        _body.addChildElement("other", "o", "urn:o");
        _op.setEncodingStyle(SAAJConstants.SOAP_1_1.getEncodingNS());
        _op.addNamespaceDeclaration("x", "urn:x");
        // Prefix "x" resolves to "urn:x" through the declaration just added on the parent
        // operation element.
        assertEquals("urn:x", _op.addChildElement("ref", "x").getElementName().getURI());
        SOAPElement _arg = _op.addChildElement("arg").addTextNode("42");
        Name _empty = _env.createName("empty");
        // An empty value is kept as a real attribute, unlike the absent one that reads as null
        // below.
        _arg.addAttribute(_empty, "");
        _arg.addAttribute(_env.createName("unit", "x", "urn:x"), "cm");

        assertEquals(2, list(_body.getChildElements()).size());
        // A name with a null prefix still matches the child by local name and namespace URI.
        assertSame(_op, _body.getChildElements(_env.createName("op", null, "urn:m")).next());
        assertEquals("42", _arg.getValue());
        // The argument has no encoding style of its own and reports the one set on its parent
        // operation.
        assertEquals(SAAJConstants.SOAP_1_1.getEncodingNS(), _arg.getEncodingStyle());
        assertEquals("", _arg.getAttributeValue(_empty));
        // Lookup uses namespace URI and local name, so prefix "y" still finds the attribute
        // written with "x".
        assertEquals("cm", _arg.getAttributeValue(_env.createName("unit", "y", "urn:x")));
        assertNull(_arg.getAttributeValue(_env.createName("absent")));
        List _names = new ArrayList();
        for (Iterator _it = _arg.getAllAttributes(); _it.hasNext(); )
            _names.add(((Name) _it.next()).getQualifiedName());
        assertTrue(_names.containsAll(List.of("empty", "x:unit")));
        assertTrue(list(_arg.getNamespacePrefixes()).contains("x"));

        // Each removal returns true only when something was there, so repeating it returns false.
        assertTrue(_arg.removeAttribute(_empty));
        assertFalse(_arg.removeAttribute(_empty));
        assertTrue(_op.removeNamespaceDeclaration("x"));
        assertFalse(_op.removeNamespaceDeclaration("x"));
        ((CCSoapElement) _op).removeAllChildElements();
        // After `removeAllChildElements`, which is called through the implementation type, the
        // operation has no child elements left.
        assertFalse(_op.getChildElements().hasNext());
    }

    @Test
    public void textAndBodyBuiltApartKeepWhatTheyAreGiven() throws SOAPException {
        // The second argument marks the text as a comment; the value is still the text given.
        CCSoapText _comment = new CCSoapText("note", true);
        assertEquals("note", _comment.getValue());
        assertTrue(_comment.isComment());

        String _encoding = SAAJConstants.SOAP_1_2.getEncodingNS();
        CCSoapBody _body = new CCSoapBody(SAAJConstants.SOAP_1_2);
        // The body is backed by a DOM "Body" element in the SOAP 1.2 envelope namespace; the
        // encoding style set afterwards reads back unchanged.
        _body.setDOMValue(new CCDocument().createElement(SAAJConstants.SOAP_1_2.getEnvelopeNS(), "Body", "env"));
        _body.setEncodingStyle(_encoding);
        assertEquals(_encoding, _body.getEncodingStyle());
    }

    @Test
    public void envelopeRefusesWhatItCannotHold() throws SOAPException {
        SOAPEnvelope _env = new CCSoapMessage().getSOAPPart().getEnvelope();
        SOAPFault _fault = _env.getBody().addFault();
        // The envelope, header, fault and detail each refuse a text node.
        SOAPElement[] _noText = { _env, _env.getHeader(), _fault, _fault.addDetail() };
        for (SOAPElement _element : _noText)
            expectRefused(() -> _element.addTextNode("text"));
        // An envelope that already has its header and body refuses a second one, and also refuses
        // another element in the envelope namespace.
        expectRefused(() -> _env.addHeader());
        expectRefused(() -> _env.addBody());
        expectRefused(() -> _env.addChildElement(_env.createName("Other", "env", SAAJConstants.SOAP_1_1.getEnvelopeNS())));

        SOAPElement _element = _env.getBody().addChildElement("a");
        // An element already placed in the body is refused as a child of the header.
        expectRefused(() -> _env.getHeader().addChildElement(_element));
    }

    /**
     * Unlike `Runnable`, this lets a lambda throw the checked `SOAPException`.
     */
    private interface Action {
        void run() throws SOAPException;
    }

    /**
     * Passes only when the action throws `SOAPException`; finishing normally fails the test, and
     * any other exception propagates.
     */
    private static void expectRefused(Action anAction) {
        try {
            anAction.run();
            fail("SOAPException expected");
        } catch (SOAPException expected) {
        }
    }

    @Test
    public void headerEntriesAsEachVersionWritesThem() throws SOAPException {
        SOAPHeader _header11 = headerWithEntries(new CCSoapMessage());
        // SOAP 1.1 writes the target as "actor" and must-understand as "1"; SOAP 1.2 writes "true"
        // and "role".
        assertTrue(_header11.toString().contains("env:actor=\"urn:a\" env:mustUnderstand=\"1\""));
        SOAPHeader _header12 = headerWithEntries(new CCSoapMessage(SAAJConstants.SOAP_1_2));
        assertTrue(_header12.toString().contains("env:mustUnderstand=\"true\" env:role=\"urn:a\""));

        for (SOAPHeader _header : new SOAPHeader[] { _header11, _header12 }) {
            // Examining returns the two "urn:a" entries in the order they were added and leaves
            // all three in the header.
            List _examined = list(_header.examineHeaderElements("urn:a"));
            assertEquals(2, _examined.size());
            assertTrue(((SOAPHeaderElement) _examined.get(0)).getMustUnderstand());
            assertFalse(((SOAPHeaderElement) _examined.get(1)).getMustUnderstand());
            assertEquals(3, list(_header.getChildElements()).size());

            // Extracting returns the same entries but removes them, leaving only the "urn:b"
            // entry.
            assertEquals(_examined, list(_header.extractHeaderElements("urn:a")));
            List _left = list(_header.getChildElements());
            assertEquals(1, _left.size());
            assertEquals("urn:b", ((SOAPHeaderElement) _left.get(0)).getActor());
            // With null, the remaining "urn:b" entry is extracted, which empties the header.
            assertEquals(_left, list(_header.extractHeaderElements(null)));
            assertFalse(_header.getChildElements().hasNext());
        }
    }

    /**
     * Adds three entries: "urn:a" with must-understand true, "urn:b" with it unset, and "urn:a"
     * with it false.
     */
    private static SOAPHeader headerWithEntries(CCSoapMessage aMessage) throws SOAPException {
        SOAPEnvelope _env = aMessage.getSOAPPart().getEnvelope();
        SOAPHeader _header = _env.getHeader();
        SOAPHeaderElement _first = _header.addHeaderElement(_env.createName("first", "t", "urn:t"));
        _first.setActor("urn:a");
        _first.setMustUnderstand(true);
        _header.addHeaderElement(_env.createName("second", "t", "urn:t")).setActor("urn:b");
        SOAPHeaderElement _third = _header.addHeaderElement(_env.createName("third", "t", "urn:t"));
        _third.setActor("urn:a");
        _third.setMustUnderstand(false);
        return _header;
    }

    @Test
    public void factoryNamesAreAcceptedAndElementCreationStaysUnsupported() throws SOAPException {
        SOAPEnvelope _env = new CCSoapMessage().getSOAPPart().getEnvelope();
        Name _name = CCSoapFactory.instance.createName("item", "i", "urn:i");
        SOAPElement _item = _env.getBody().addBodyElement(_name);
        _item.addChildElement(CCSoapFactory.instance.createName("plain"));
        // The name's namespace is declared on the item, and the name created without a prefix is
        // written unqualified.
        assertTrue(_env.toString().contains("<i:item xmlns:i=\"urn:i\"><plain/></i:item>"));
        try {
            // Element creation on the factory is not supported and throws instead of returning an
            // element.
            CCSoapFactory.instance.createElement(_name);
            fail("UnsupportedOperationException expected");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
