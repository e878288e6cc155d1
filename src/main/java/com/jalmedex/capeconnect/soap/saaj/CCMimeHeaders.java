package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.I18NHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.xml.soap.MimeHeaders;

/**
 * MIME headers read from the start of a stream.
 */
public class CCMimeHeaders extends MimeHeaders
{
  private final static I18NHelper resources = I18NHelper.getInstance(CCMimeHeaders.class);

  /**
   * Reads the headers up to the blank line that ends them; the stream is left at the first byte
   * after it.
   * @param in the stream, at the first header
   * @throws IOException if the headers cannot be read
   */
  public CCMimeHeaders(InputStream in) throws IOException
  {
    try
    {
      InternetHeaders read = new InternetHeaders(in);
      for (Enumeration all = read.getAllHeaders(); all.hasMoreElements(); )
      {
        Header header = (Header) all.nextElement();
        this.addHeader(header.getName(), header.getValue());
      }
    }
    catch (MessagingException e)
    {
      throw new IOException(resources.msg("soap.saaj.mimeheaders.read", e.getMessage()), e);
    }
  }
}
