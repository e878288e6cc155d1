/*
 * These tests write SOAP envelopes, their header and body elements, and plain DOM elements as XML
 * text, parse that text back with a namespace-aware JAXP parser, and compare it with the tree that
 * was written using assertSameTree. The comparison ignores namespace declaration attributes, so
 * each written element must carry whatever declarations its names need, but the writer may place
 * them anywhere. The fault test also checks which child elements and order each SOAP version's
 * fault is written with.
 */
package com.jalmedex.capeconnect.soap.saaj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalmedex.xml.writer.Dom2Writer;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;

import org.junit.Test;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/** The XML that the envelope, its elements and plain DOM elements are written as. */
public class SoapXmlTest {

    /**
     * Namespace awareness is set so that getNamespaceURI and getLocalName are filled in; the
     * comparison below depends on both.
     */
    private static Element parse(String anXml) throws Exception {
        DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
        _factory.setNamespaceAware(true);
        Document _doc = _factory.newDocumentBuilder().parse(new InputSource(new StringReader(anXml)));
        return _doc.getDocumentElement();
    }

    /** Same names, namespaces, attributes (declarations aside) and text, all the way down. */
    private static void assertSameTree(Node anExpected, Node anActual) {
        // Nodes other than elements, such as text, are compared only by type and value.
        assertEquals(anExpected.getNodeType(), anActual.getNodeType());
        if (anExpected.getNodeType() != Node.ELEMENT_NODE) {
            assertEquals(anExpected.getNodeValue(), anActual.getNodeValue());
            return;
        }
        assertEquals(anExpected.getNamespaceURI(), anActual.getNamespaceURI());
        assertEquals(anExpected.getLocalName(), anActual.getLocalName());
        // Each attribute of the expected element that is not a declaration must be present on the
        // actual one with the same value, looked up by namespace and local name.
        NamedNodeMap _attributes = anExpected.getAttributes();
        for (int i = 0; i < _attributes.getLength(); i++) {
            Attr _attr = (Attr) _attributes.item(i);
            if (!isDeclaration(_attr))
                assertEquals(_attr.getValue(), ((Element) anActual).getAttributeNS(_attr.getNamespaceURI(), _attr.getLocalName()));
        }
        // Comparing counts stops the actual element from carrying extra attributes that are not
        // declarations.
        assertEquals(attributeCount(anExpected), attributeCount(anActual));
        Node _expectedChild = anExpected.getFirstChild();
        Node _actualChild = anActual.getFirstChild();
        // Children are walked in pairs; if the actual element has fewer children, the next
        // recursive call gets null and the test fails.
        for (; _expectedChild != null; _expectedChild = _expectedChild.getNextSibling(), _actualChild = _actualChild.getNextSibling())
            assertSameTree(_expectedChild, _actualChild);
        // The actual element must not have more children than the expected one.
        assertNull(_actualChild);
    }

    /**
     * A parser with namespace awareness puts xmlns and xmlns:p attributes in the XMLNS attribute
     * namespace, which is how declarations are told apart here.
     */
    private static boolean isDeclaration(Node anAttr) {
        return XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(anAttr.getNamespaceURI());
    }

    /**
     * Counts only the attributes that are not declarations, matching the skip in assertSameTree.
     */
    private static int attributeCount(Node anElement) {
        int _count = 0;
        for (int i = 0; i < anElement.getAttributes().getLength(); i++)
            _count += isDeclaration(anElement.getAttributes().item(i)) ? 0 : 1;
        return _count;
    }

    @Test
    public void envelopeAndItsElementsAreWrittenAsWellFormedXml() throws Exception {
        SOAPEnvelope _env = new CCSoapMessage().getSOAPPart().getEnvelope();
        SOAPHeaderElement _entry = _env.getHeader().addHeaderElement(_env.createName("tx", "t", "urn:t"));
        _entry.setActor("urn:a");
        // A body element in urn:default with a null prefix.
        SOAPElement _op = _env.getBody().addBodyElement(_env.createName("op", null, "urn:default"));
        // Text holding <, & and quotes must be escaped to parse back unchanged.
        _op.addChildElement("plain").addTextNode("a < b & \"c\"");
        _op.addChildElement("q", "t", "urn:t2").addAttribute(_env.createName("at", "u", "urn:u"), "v&\"w\"");
        _op.addNamespaceDeclaration("k", "urn:k");
        // A declaration with an empty prefix makes urn:d the default namespace below this child.
        _op.addChildElement("unqualified").addNamespaceDeclaration("", "urn:d");
        // XML parsing turns a literal CR LF in text into LF, and a literal newline or tab in an
        // attribute into a space, so the values come back equal only if the writer escapes those
        // characters.
        _op.addChildElement("ws").addTextNode("x\r\ny").addAttribute(_env.createName("at"), "a\nb\tc");

        // Each one is written alone through toString, so the header entry and op must declare the
        // prefixes that were declared on their ancestors.
        CCSoapElement[] _written = { (CCSoapElement) _env, (CCSoapElement) _entry, (CCSoapElement) _op };
        for (CCSoapElement _element : _written)
            assertSameTree(_element.getCCElement(), parse(_element.toString()));
    }

    @Test
    public void eachVersionsFaultIsWrittenInItsForm() throws Exception {
        SOAPEnvelope _env11 = new CCSoapMessage().getSOAPPart().getEnvelope();
        fillFault(_env11);
        // The Fault is found in any namespace, so the same lookup serves both versions.
        Element _fault11 = (Element) parse(_env11.toString()).getElementsByTagNameNS("*", "Fault").item(0);
        // fillFault adds the detail first and the code last, but the SOAP 1.1 form must begin with
        // faultcode.
        assertEquals("faultcode", _fault11.getFirstChild().getLocalName());
        // In the 1.1 form faultcode, faultstring, faultactor and detail are unqualified, in that
        // order.
        assertSameTree(parse("<f><faultcode>env:Server</faultcode><faultstring>broken</faultstring>"
                             + "<faultactor>urn:actor</faultactor><detail><d:e xmlns:d='urn:d'>x</d:e></detail></f>"),
                       wrapChildren(_fault11));

        SOAPEnvelope _env12 = new CCSoapMessage(SAAJConstants.SOAP_1_2).getSOAPPart().getEnvelope();
        fillFault(_env12);
        Element _fault12 = (Element) parse(_env12.toString()).getElementsByTagNameNS("*", "Fault").item(0);
        // In the 1.2 form the code sits in Code and Value, the string in Reason and Text with
        // xml:lang en, the actor in Role and the detail in Detail, all in the 1.2 envelope
        // namespace.
        assertSameTree(parse("<f xmlns:env='" + SAAJConstants.SOAP_1_2.getEnvelopeNS() + "'>"
                             + "<env:Code><env:Value>env:Server</env:Value></env:Code>"
                             + "<env:Reason><env:Text xml:lang='en'>broken</env:Text></env:Reason>"
                             + "<env:Role>urn:actor</env:Role><env:Detail><d:e xmlns:d='urn:d'>x</d:e></env:Detail></f>"),
                       wrapChildren(_fault12));
    }

    /**
     * Fills each part of a fault in an order that differs from the written order, so the writer
     * must sort them.
     */
    private static void fillFault(SOAPEnvelope anEnv) throws Exception {
        SOAPFault _fault = anEnv.getBody().addFault();
        _fault.addDetail().addDetailEntry(anEnv.createName("e", "d", "urn:d")).addTextNode("x");
        _fault.setFaultActor("urn:actor");
        _fault.setFaultString("broken");
        _fault.setFaultCode("env:Server");
    }

    /** The children of a fault under an unqualified f element, to compare with the expected form. */
    private static Element wrapChildren(Element aFault) {
        // An element with no namespace, matching the f of the expected text, whose xmlns:env is
        // only a declaration and is ignored.
        Element _f = aFault.getOwnerDocument().createElementNS(null, "f");
        // appendChild moves each first child out of the fault, so the loop ends once the fault is
        // empty.
        while (aFault.getFirstChild() != null)
            _f.appendChild(aFault.getFirstChild());
        return _f;
    }

    @Test
    public void plainDomElementIsWrittenWithTheDeclarationsItNeeds() throws Exception {
        // a uses prefix p, b takes the default namespace urn:r from r, c removes the default
        // namespace again, and y is an attribute with no namespace.
        Element _root = parse("<r xmlns='urn:r' xmlns:p='urn:p'><p:a p:x='1' y='2'><b>t</b><c xmlns=''/></p:a></r>");
        Element _a = (Element) _root.getFirstChild();
        StringWriter _out = new StringWriter();
        // a is printed without r, so the writer must itself declare urn:r and p, and undeclare the
        // default namespace on c.
        new Dom2Writer().print(_a, _out);
        assertSameTree(_a, parse(_out.toString()));

        // Built without any declaration attribute at all
        Document _doc = _root.getOwnerDocument();
        // createElementNS adds no declaration attributes, so the writer must work out x, y and the
        // namespace of inner from the names alone.
        Element _built = _doc.createElementNS("urn:x", "x:top");
        _built.setAttributeNS("urn:y", "y:at", "v");
        _built.appendChild(_doc.createElementNS("urn:z", "inner"));
        _out = new StringWriter();
        new Dom2Writer().print(_built, _out);
        assertSameTree(_built, parse(_out.toString()));
    }
}
