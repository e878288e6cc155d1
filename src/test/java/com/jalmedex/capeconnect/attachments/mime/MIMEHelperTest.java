/*
 * Checks MIMEHelper.readHeaders against in-memory streams: it reads header lines up to the blank
 * line over a set of default headers and leaves the stream at the body, and a failing stream
 * surfaces as an IOException.
 */
package com.jalmedex.capeconnect.attachments.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalmedex.capeconnect.message.CCMessageHeaders;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MIMEHelperTest {

    @Test
    public void readHeadersSetsThemOverTheDefaultsAndStopsAtTheBody() throws IOException {
        // The names differ in case from the ones queried below, and Content-ID appears twice, so
        // the checks show that lookup ignores case and that the later value replaces the earlier
        // one.
        InputStream _in = new ByteArrayInputStream(("content-type: application/xop+xml\r\n"
                + "Content-ID: <first>\r\n"
                + "Content-ID: <second>\r\n"
                + "\r\n"
                + "<body/>").getBytes(StandardCharsets.US_ASCII));

        CCMessageHeaders _headers = MIMEHelper.readHeaders(_in);

        assertEquals("application/xop+xml", _headers.getHeader("Content-Type"));
        assertEquals("<second>", _headers.getHeader("content-id"));
        // What remains in the stream must be exactly the body, so nothing past the blank separator
        // line may be consumed.
        assertEquals("<body/>", new String(_in.readAllBytes(), StandardCharsets.US_ASCII));
    }

    @Test
    public void readHeadersKeepsTheDefaultContentTypeWhenNoneIsRead() throws IOException {
        CCMessageHeaders _headers = MIMEHelper.readHeaders(
                new ByteArrayInputStream("Content-ID: <a>\r\n\r\n".getBytes(StandardCharsets.US_ASCII)));

        // The input has no Content-Type line, so this value can only come from a default set
        // before reading.
        assertEquals("text/xml", _headers.getHeader("Content-Type"));
    }

    @Test
    public void readHeadersEndsInIOExceptionWhenTheStreamFails() {
        // Only read() is overridden; InputStream's array reads are built on it, so any read path
        // fails at once.
        InputStream _failing = new InputStream() {
            public int read() throws IOException {
                throw new IOException("broken");
            }
        };
        try {
            MIMEHelper.readHeaders(_failing);
            fail("IOException expected");
        } catch (IOException expected) {
            // the failure of the stream reaches the caller as an IOException
        }
    }
}
