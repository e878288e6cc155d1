/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * A MIME header: a name and a value.
 */
public class MimeHeader
{
  private String name;
  private String value;

  /**
   * @param name the header name
   * @param value its value
   */
  public MimeHeader(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  /** @return the header name */
  public String getName()
  {
    return this.name;
  }

  /** @return the header value */
  public String getValue()
  {
    return this.value;
  }
}
