/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.util.Iterator;

import javax.activation.DataHandler;

/**
 * An attachment of a SOAP message: its content and MIME headers. Content-Type, Content-Id and
 * Content-Location are kept as MIME headers.
 */
public abstract class AttachmentPart
{
  /**
   * @return the size of the content in bytes, or -1 when it cannot be told
   * @throws SOAPException if the content cannot be read
   */
  public abstract int getSize() throws SOAPException;

  /** Removes the content and the MIME headers. */
  public abstract void clearContent();

  /**
   * @return the content as a Java object
   * @throws SOAPException if the content cannot be read
   */
  public abstract Object getContent() throws SOAPException;

  /**
   * @param object the content
   * @param contentType its MIME type
   */
  public abstract void setContent(Object object, String contentType);

  /**
   * @return the DataHandler of the content, or null
   * @throws SOAPException if it cannot be had
   */
  public abstract DataHandler getDataHandler() throws SOAPException;

  /** @param dataHandler the DataHandler of the content */
  public abstract void setDataHandler(DataHandler dataHandler);

  /** @return the value of the Content-Location header, or null */
  public String getContentLocation()
  {
    return firstValue("Content-Location");
  }

  /** @return the value of the Content-Type header, or null */
  public String getContentType()
  {
    return firstValue("Content-Type");
  }

  /** @param contentLocation the value of the Content-Location header */
  public void setContentLocation(String contentLocation)
  {
    setMimeHeader("Content-Location", contentLocation);
  }

  /** @param contentType the value of the Content-Type header */
  public void setContentType(String contentType)
  {
    setMimeHeader("Content-Type", contentType);
  }

  /** @param name the name of the MIME headers removed */
  public abstract void removeMimeHeader(String name);

  /** Removes all the MIME headers. */
  public abstract void removeAllMimeHeaders();

  /**
   * @param name a header name
   * @return the values of the MIME headers of that name
   */
  public abstract String[] getMimeHeader(String name);

  /**
   * Replaces the first MIME header of that name, and drops the later ones, or adds it.
   * @param name the header name
   * @param value its value
   */
  public abstract void setMimeHeader(String name, String value);

  /**
   * @param name the header name
   * @param value its value
   */
  public abstract void addMimeHeader(String name, String value);

  /** @return an Iterator over all the MimeHeader objects */
  public abstract Iterator getAllMimeHeaders();

  /**
   * @param names header names
   * @return an Iterator over the MimeHeader objects with one of these names
   */
  public abstract Iterator getMatchingMimeHeaders(String[] names);

  /**
   * @param names header names
   * @return an Iterator over the MimeHeader objects with none of these names
   */
  public abstract Iterator getNonMatchingMimeHeaders(String[] names);

  private String firstValue(String name)
  {
    String[] _values = getMimeHeader(name);
    return (_values != null && _values.length > 0) ? _values[0] : null;
  }
}
