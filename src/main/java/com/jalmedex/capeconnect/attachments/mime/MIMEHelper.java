package com.jalmedex.capeconnect.attachments.mime;

import com.jalmedex.capeconnect.message.CCMessageFactory;
import com.jalmedex.capeconnect.message.CCMessageHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

/** Some static utility methods for operating on MIME data.
 */
public final class MIMEHelper
{
/**
 * Only static methods; the private constructor stops instances being made.
 */
private MIMEHelper() {}

// ===================================================


  /** Read MIME headers from a stream.  The given stream should be at the
    * start of a MIME part, and will be positioned just after the header
    * when this method completes.
    * @param is  The stream to read headers from, positioned to read the
    *            first header.
    * @return CCMessageHeaders containing the read message headers.
    * @exception IOException if an error occurs reading the headers.
    */
  public static final CCMessageHeaders readHeaders(InputStream is) throws IOException
  {
    CCMessageHeaders headers;
    InternetHeaders  iHeaders;
    Header           _javamailHdr;

    try
    {
      // Read headers are set on top of the factory's default headers, not into an empty set.
      headers = CCMessageFactory.getInstance().createDefaultHeaders();

      //
      // InternetHeaders is the JavaMail class intended to read
      // headers from a MIME part, so don't reinvent the wheel:  use it.
      //
      iHeaders = new InternetHeaders(is);

      if (iHeaders != null)
      {
        for (Enumeration _allHeaders = iHeaders.getAllHeaders() ; _allHeaders.hasMoreElements() ; )
        {
          _javamailHdr = (Header) _allHeaders.nextElement();

          String _hdrName = _javamailHdr.getName();

          // A later header with the same name replaces the earlier value
          headers.setHeader(_hdrName, _javamailHdr.getValue());
        }
      }
    }
    catch (MessagingException e)
    {
      // Callers only see IOException; the class name and message of the MessagingException survive
      // in the text, but it is not chained as the cause.
      throw new IOException(e.getClass().getName() + ": " + e.getMessage());
    }

    return headers;
  }
}
