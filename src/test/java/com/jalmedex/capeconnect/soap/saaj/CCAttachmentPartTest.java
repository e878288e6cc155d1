/*
 * Checks how SOAP attachment parts hold content: text set directly, bytes or a file behind a
 * `DataHandler`, and the MIME headers and content location that follow from each. Parts come from
 * a `CCSoapMessage` and are then added to it, counted and cleared. `CCAttachmentPart` converts its
 * content to the types a caller asks for (`getValueAs`) and takes it from another part or a binary
 * value (`setValueFrom`).
 */
package com.jalmedex.capeconnect.soap.saaj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.HexBinary;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Attachments, their content, size, MIME headers and conversions. */
public class CCAttachmentPartTest {

    /**
     * A fresh folder for each test, removed afterwards, holds the file that backs the file
     * attachment.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The five ASCII bytes used as content throughout, so every size check here expects 5.
     */
    private static final byte[] HELLO = "hello".getBytes(StandardCharsets.US_ASCII);

    @Test
    public void attachmentsOfAMessage() throws Exception {
        CCSoapMessage _message = new CCSoapMessage();
        // Creating a part does not add it to the message; only `addAttachmentPart` further down
        // does that.
        AttachmentPart _text = _message.createAttachmentPart();
        _text.setContent("hello", "text/plain");
        assertEquals("text/plain", _text.getContentType());
        assertNull(_text.getContentLocation());
        assertEquals("hello", _text.getContent());
        // A part set from a `String` reports size -1 here, while the byte and file parts below
        // report their byte count.
        assertEquals(-1, _text.getSize());

        AttachmentPart _bytes = _message.createAttachmentPart();
        // The third argument of `CCDataSource` is the name that `getContentLocation` reports for
        // the part.
        _bytes.setDataHandler(new DataHandler(new CCDataSource(HELLO, "application/octet-stream", "hello.bin")));
        assertEquals("hello.bin", _bytes.getContentLocation());
        assertEquals(5, _bytes.getSize());
        _bytes.setMimeHeader("Content-Id", "<h1>");
        _bytes.addMimeHeader("X-Extra", "1");
        // The header was set as "Content-Id" but is found as "content-id", so name lookup ignores
        // case.
        assertArrayEquals(new String[] { "<h1>" }, _bytes.getMimeHeader("content-id"));
        // Excluding the content type, location and id headers leaves the added "X-Extra" header
        // first.
        assertEquals("X-Extra", ((MimeHeader) _bytes.getNonMatchingMimeHeaders(
                new String[] { "Content-Type", "Content-Location", "Content-Id" }).next()).getName());

        File _file = folder.newFile("data.txt");
        Files.write(_file.toPath(), HELLO);
        AttachmentPart _onFile = _message.createAttachmentPart();
        _onFile.setDataHandler(new DataHandler(new FileDataSource(_file)));
        assertEquals(5, _onFile.getSize());
        // For a file source the content location is the bare file name, without its folder.
        assertEquals("data.txt", _onFile.getContentLocation());

        // Only two of the three parts are added, so the file part is not counted.
        _message.addAttachmentPart(_text);
        _message.addAttachmentPart(_bytes);
        assertEquals(2, _message.countAttachments());
        // Attachments come back in the order they were added.
        assertSame(_text, _message.getAttachments().next());
        _message.removeAllAttachments();
        assertEquals(0, _message.countAttachments());
        assertFalse(_message.getAttachments().hasNext());
    }

    @Test
    public void valueAsTheTypesAskedFor() throws Exception {
        CCAttachmentPart _part = (CCAttachmentPart) new CCSoapMessage().createAttachmentPart();
        assertSame(_part, _part.getValueAs(AttachmentPart.class));
        // Before any content is set, a part still converts to itself but not to bytes.
        assertNull(_part.getValueAs(byte[].class));

        DataHandler _handler = new DataHandler(new CCDataSource(HELLO, "application/octet-stream", null));
        _part.setDataHandler(_handler);
        assertSame(_handler, _part.getValueAs(DataHandler.class));
        assertSame(_handler.getDataSource(), _part.getValueAs(DataSource.class));
        // Every byte form asked for below reads the same five bytes from the handler's data
        // source.
        assertArrayEquals(HELLO, ((InputStream) _part.getValueAs(InputStream.class)).readAllBytes());
        assertArrayEquals(HELLO, (byte[]) _part.getValueAs(byte[].class));
        assertArrayEquals(HELLO, ((Base64Binary) _part.getValueAs(Base64Binary.class)).getBytes());
        assertArrayEquals(HELLO, ((HexBinary) _part.getValueAs(HexBinary.class)).getBytes());
        // Binary content is not offered as a `String`, so the conversion yields null.
        assertNull(_part.getValueAs(String.class));
    }

    @Test
    public void valueFromNullAnotherPartOrAConvertibleValue() throws Exception {
        CCAttachmentPart _part = (CCAttachmentPart) new CCSoapMessage().createAttachmentPart();
        AttachmentPart _other = new CCSoapMessage().createAttachmentPart();
        _other.setContent("x", "text/plain");

        // Taking the value from another part shares that part's handler object and its content
        // type.
        assertTrue(_part.setValueFrom(_other));
        assertSame(_other.getDataHandler(), _part.getDataHandler());
        assertEquals("text/plain", _part.getContentType());

        // An `Integer` is not accepted; the call returns false and leaves the handler as it was.
        assertFalse(_part.setValueFrom(Integer.valueOf(3)));
        assertSame(_other.getDataHandler(), _part.getDataHandler());

        // A `HexBinary` is stored as its bytes with type "application/octet-stream".
        assertTrue(_part.setValueFrom(new HexBinary(HELLO)));
        assertArrayEquals(HELLO, (byte[]) _part.getValueAs(byte[].class));
        assertEquals("application/octet-stream", _part.getContentType());

        // Null is accepted and clears the handler, so the content is null as well.
        assertTrue(_part.setValueFrom(null));
        assertNull(_part.getDataHandler());
        assertNull(_part.getContent());
    }
}
