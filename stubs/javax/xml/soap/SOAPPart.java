/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.util.Iterator;

import javax.xml.transform.Source;

/**
 * The SOAP part of a message: its envelope and MIME headers.
 */
public abstract class SOAPPart
{
  /**
   * @return the envelope of this part
   * @throws SOAPException if the envelope cannot be had
   */
  public abstract SOAPEnvelope getEnvelope() throws SOAPException;

  /**
   * @param name a header name
   * @return the values of the MIME headers of that name
   */
  public abstract String[] getMimeHeader(String name);

  /** @param name the name of the MIME headers removed */
  public abstract void removeMimeHeader(String name);

  /** Removes all the MIME headers. */
  public abstract void removeAllMimeHeaders();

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

  /**
   * @param source the new content of the envelope
   * @throws SOAPException if the content cannot be set
   */
  public abstract void setContent(Source source) throws SOAPException;

  /**
   * @return the content of the envelope
   * @throws SOAPException if the content cannot be had
   */
  public abstract Source getContent() throws SOAPException;
}
