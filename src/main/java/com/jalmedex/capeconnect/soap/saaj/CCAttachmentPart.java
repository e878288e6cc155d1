package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.activation.CCDataSource;
import com.jalmedex.utils.ConvertibleType;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.TypeUtils;
import com.jalmedex.utils.exception.SOAPExceptionImpl;
import com.jalmedex.utils.io.SerializableInputStream;
import com.jalmedex.xml.schema.types.Base64Binary;
import com.jalmedex.xml.schema.types.EncodedBinary;
import com.jalmedex.xml.schema.types.HexBinary;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

/** JalmeDex implementation of the SAAJ AttachmentPart class.
 *  @see javax.xml.soap.AttachmentPart
 */
public class CCAttachmentPart extends AttachmentPart
                              implements ConvertibleType
{
  /**
   * The resource bundle is keyed by this class.
   */
  private static final I18NHelper resources = I18NHelper.getInstance(CCAttachmentPart.class);

  // DataHandler used to hold the content for this attachment part
  private DataHandler dataHandler;
  // The MIME headers in this attachment part
  private MimeHeaders headers;


  /**
   * Adds a MIME header to this AttachmentPart object.
   * @param name - a String giving the name of the header to be added value
   * @param value - a String giving the value of the header to be added
   */
  public void addMimeHeader(String name, String value)
  {
    // Headers are created lazily. Null means no header was ever added, or clearContent dropped
    // them.
    if (this.headers == null)
      this.headers = new MimeHeaders();

    try
    {
      this.headers.addHeader(name,value);
    }
    catch (IllegalArgumentException e)
    {
      // Rethrown with the offending name and value in the message; only the original message is
      // kept, not the exception itself.
      throw new IllegalArgumentException("invalid mime header: name='" + name + "', value='" + value + "': " + " (reason=" + e.getMessage() + ")");
    }
  }

  /**
   * Gets all the MIME headers of this AttachmentPart object as an Iterator
   * @return an Iterator object with all of the Mime headers for this
   *         AttachmentPart object
   */
  public Iterator getAllMimeHeaders()
  {
    // A part with no headers object yields an empty iterator rather than null.
    return this.headers == null ? TypeUtils.EMPTY_ITERATOR : this.headers.getAllHeaders();
  }

  /**
   * Gets all of the MIME headers that match the specified names.
   * @param names - the names of the MIME headers
   * @return Iterator - an Iterator object with all of the MIME headers with the specified names
   */
  public Iterator getMatchingMimeHeaders(String[] names)
  {
    return this.headers == null ? TypeUtils.EMPTY_ITERATOR : this.headers.getMatchingHeaders(names);
  }

  /**
   * Changes the first header entry that matches the specified header name so
   * that its value becomes the specified value, adding a new header entry with
   * the specified name and value if no existing header name matches.
   * @param name - a String giving the name of the header for which to search
   * @param value - a String giving the value to be set for the header whose
   *                name matches the given name
   */
  public void setMimeHeader(String name, String value)
  {
    if (this.headers == null)
      this.headers = new MimeHeaders();
    this.headers.setHeader(name,value);
  }

  /**
   * Gets all the values of the header identified by the given String.
   * @param name - the name of the header for which to search
   * @return String[] - an array of String objects that contains all of the
   *                    values for the specified header
   */
  public String[] getMimeHeader(String name)
  {
    // With no headers object at all, an empty array is returned instead of null.
    return this.headers == null ? TypeUtils.EMPTY_STRING_ARRAY : this.headers.getHeader(name);
  }

  /**
   * Gets all of the MimeHeader objects that do not match the names listed in
   * the given array. The nonmatching MIME headers are returned as an Iterator
   * object.
   * @param names - the names of the MIME headers
   * @return Iterator - and Iterator object with all of the MIME headers whose
   *                    names do not match the specified names
   */
  public Iterator getNonMatchingMimeHeaders(String[] names)
  {
    return this.headers == null ? TypeUtils.EMPTY_ITERATOR : this.headers.getNonMatchingHeaders(names);
  }

  /**
   * Removes all the Mime header entries.
   */
  public void removeAllMimeHeaders()
  {
    if (this.headers != null)
      this.headers.removeAllHeaders();
  }

  /**
   * Removes all the Mime header entries that match the specified name
   * @param name - the name of the Mime header to be removed from this AttachmentPart object
   */
  public void removeMimeHeader(String name)
  {
    if (this.headers != null)
      this.headers.removeHeader(name);
  }

  /**
   * The method getContent retrieves the contents of this AttachmentPart object
   * as Java Object. The type of the object returned depends on the DataHandler
   * object that is used to interpret the bytes.
   * @return Java Object - the content of this AttachmentPart
   * @exception SOAPException - thrown if there is an error in processing
   *                            MIME-encoded data
   */
  public Object getContent() throws SOAPException
  {
    try
    {
      // A part without a data handler has null content and does not throw.
      return this.dataHandler == null ? null : this.dataHandler.getContent();
    }
    catch (IOException e)
    {
      // An IOException from the handler is reported as a SOAPException with a localized message.
      throw new SOAPExceptionImpl(resources.msg("soap.saaj.handlercontent"),e);
    }
  }

  /**
   * Sets the AttachmentPart object's content with the supplied Java object and
   * Content-Type header value.
   * @param object - the Java object that makes up the content for this
                     AttachmentPart .
   * @param contentType - a String object giving the type of the content; examples
   *                 are, "text/plain", "text/xml", "text/html", and
   *                 "multipart/*"
   */
  public void setContent(Object object, String contentType)
  {
    // Going through setDataHandler also sets Content-Type from contentType.
    this.setDataHandler(new DataHandler(object,contentType));
  }

  /**
   * Removes the content and all the MIME headers of this AttachmentPart
   * object.
   */
  public void clearContent()
  {
    // Both are dropped; later header calls recreate the headers lazily.
    this.headers = null;
    this.dataHandler = null;
  }

  /**
   * Returns a DataHandler object for this AttachmentPart object..
   * @return DataHandler - the DataHandler object associated with this
   *                       AttachmentPart object, or null if none is set.
   */
  public DataHandler getDataHandler() throws SOAPException
  {
    return this.dataHandler;
  }

  /**
   * Sets the given DataHandler object as the data handler for this
   * AttachmentPart object. Typically, on an incoming message, the data
   * handler is automatically set. When a message is being created and
   * populated with content, the application program has to set the data
   * handler explicitly before the message is saved.
   * @param dataHandler - the DataHandler object to be set
   */
  public void setDataHandler(DataHandler dataHandler)
  {
    // The handler is stored first, then Content-Type and Content-Location are derived from it. A
    // null handler clears the content but leaves existing headers as they are.
    this.dataHandler = dataHandler;

    // XXX also need to look at the other initial headers provided with the
    //     data handler, but message/external-body types require special
    //     treatment to map across to MIME headers
    if (dataHandler != null)
    {
      this.setContentType(dataHandler.getContentType());

      String name = dataHandler.getName();
      // An empty or null handler name sets no Content-Location.
      if (name != null && name.length() > 0)
        this.setContentLocation(name);
    }
  }

  /**
   * Returns the number of bytes in this AttachmentPart
   * object.
   * @return int - the size of this AttachmentPart object in bytes or -1 if
   *               the size cannot be determined
   */
  public int getSize() throws SOAPException
  {
    // The size is known only for CCDataSource and FileDataSource; every other source, or no
    // handler, gives -1.
    if (this.dataHandler != null)
    {
      DataSource ds = this.dataHandler.getDataSource();

      // For a CCDataSource the size is the length of toByteArray().
      if (ds instanceof CCDataSource)
        return ((CCDataSource) ds).toByteArray().length;
      else if (ds instanceof FileDataSource)
        return (int) ((FileDataSource) ds).getFile().length();
    }

    return -1;
  }

  /*
   * Implementation of ConvertibleType.
   */

  public boolean setValueFrom(Object value)
  {
    // A null value clears the content and counts as a successful conversion.
    if (value == null)
    {
      this.setDataHandler(null);
      return true;
    }
    else if (value instanceof AttachmentPart)
    {
      // Only the other part's data handler is taken over; any failure reading it reports false and
      // leaves this part unchanged.
      try
      {
        this.setDataHandler(((AttachmentPart) value).getDataHandler());
        return true;
      }
      catch (Exception e)
      {
        return false;
      }
    }

    // Anything else must be convertible to a DataHandler; a null result means not convertible, and
    // this part is left unchanged.
    Object data = TypeUtils.convertValue(value,DataHandler.class);

    if (data != null)
    {
      this.setDataHandler((DataHandler) data);
      return true;
    }

    return false;
  }

  /**
   * The order of checks matters. An AttachmentPart request returns this part itself, even with no
   * content; every other target needs a data handler.
   */
  public Object getValueAs(Class cls)
  {
    if (cls == null)
      return null;
    else if (AttachmentPart.class.isAssignableFrom(cls))
    {
      return this;
    }

    try
    {
      DataHandler dh = this.getDataHandler();
      if (dh == null)
        return null;
      else if (DataHandler.class.isAssignableFrom(cls))
        return this.getDataHandler();
      else if (DataSource.class.isAssignableFrom(cls))
        return dh.getDataSource();
      else if (InputStream.class.isAssignableFrom(cls))
        return dh.getInputStream();
      else if (cls == byte[].class || EncodedBinary.class.isAssignableFrom(cls))
      {
        // If the caller wants a byte array, or an encoded binary, use the
        // raw input stream from the data handler
        byte[] bytes = SerializableInputStream.getBytesFromStream(dh.getInputStream());
        // A byte[] request must match exactly. Of the EncodedBinary types only Base64Binary and
        // HexBinary are built here; others fall through to TypeUtils.convertValue.
        if (cls == byte[].class)
          return bytes;
        else if (cls == Base64Binary.class)
          return new Base64Binary(bytes);
        else if (cls == HexBinary.class)
          return new HexBinary(bytes);
      }

      // Targets not handled above are left to the generic converter, with the data handler as the
      // source.
      return TypeUtils.convertValue(dh,cls);
    }
    catch (Exception e)
    {
      // Any failure during conversion gives null rather than an exception.
      return null;
    }
  }
}
