/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * The fault entry of a SOAP body.
 */
public interface SOAPFault extends SOAPBodyElement
{
  /**
   * @param faultCode the fault code
   * @throws SOAPException if it cannot be set
   */
  void setFaultCode(String faultCode) throws SOAPException;

  /** @return the fault code, or null */
  String getFaultCode();

  /**
   * @param faultActor the URI of the actor that caused the fault
   * @throws SOAPException if it cannot be set
   */
  void setFaultActor(String faultActor) throws SOAPException;

  /** @return the fault actor, or null */
  String getFaultActor();

  /**
   * @param faultString the description of the fault
   * @throws SOAPException if it cannot be set
   */
  void setFaultString(String faultString) throws SOAPException;

  /** @return the fault string, or null */
  String getFaultString();

  /** @return the detail of this fault, or null */
  Detail getDetail();

  /**
   * @return the new detail, added to this fault
   * @throws SOAPException if the fault already has one
   */
  Detail addDetail() throws SOAPException;
}
