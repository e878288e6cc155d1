/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

/**
 * A SOAP message: its SOAP part and its attachments.
 */
public abstract class SOAPMessage
{
  /** @return the description of the content, or null */
  public abstract String getContentDescription();

  /** @param description the description of the content */
  public abstract void setContentDescription(String description);

  /** @return the SOAP part */
  public abstract SOAPPart getSOAPPart();

  /** Removes all the attachments. */
  public abstract void removeAllAttachments();

  /** @return the number of attachments */
  public abstract int countAttachments();

  /** @return an Iterator over the AttachmentPart objects */
  public abstract Iterator getAttachments();

  /**
   * @param headers the MIME headers an attachment must have
   * @return an Iterator over the matching AttachmentPart objects
   */
  public abstract Iterator getAttachments(MimeHeaders headers);

  /** @param attachmentPart the attachment added */
  public abstract void addAttachmentPart(AttachmentPart attachmentPart);

  /** @return a new, empty AttachmentPart, not yet added */
  public abstract AttachmentPart createAttachmentPart();

  /** @return the MIME headers of the message */
  public abstract MimeHeaders getMimeHeaders();

  /**
   * Brings the message up to date with its changes.
   * @throws SOAPException if this fails
   */
  public abstract void saveChanges() throws SOAPException;

  /** @return whether saveChanges must be called */
  public abstract boolean saveRequired();

  /**
   * @param out the stream written to
   * @throws SOAPException if the message cannot be written
   * @throws IOException if the stream fails
   */
  public abstract void writeTo(OutputStream out) throws SOAPException, IOException;
}
