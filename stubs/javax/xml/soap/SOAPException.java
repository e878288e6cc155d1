/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * An exception that signals a SOAP error.
 */
public class SOAPException extends Exception
{
  /**
   * @param reason the description of the error
   */
  public SOAPException(String reason)
  {
    super(reason);
  }

  /**
   * @param reason the description of the error
   * @param cause the exception that caused this one
   */
  public SOAPException(String reason, Throwable cause)
  {
    super(reason, cause);
  }
}
