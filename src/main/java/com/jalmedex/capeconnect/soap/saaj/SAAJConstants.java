package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.writer.NodeWriter;

import javax.xml.soap.Name;

/**
 * The names and values of one SOAP version: SOAP_1_1 (the default) or SOAP_1_2. The envelope's
 * namespace tells the versions apart.
 */
public class SAAJConstants
{
  /** SOAP 1.1: unqualified faultcode, faultstring, faultactor and detail; actor; mustUnderstand "1"/"0". */
  public final static SAAJConstants SOAP_1_1 = new SAAJConstants("http://schemas.xmlsoap.org/soap/envelope/",
                                                                 "http://schemas.xmlsoap.org/soap/encoding/",
                                                                 false);

  /** SOAP 1.2: qualified Code, Reason, Role and Detail; role; mustUnderstand "true"/"false". */
  public final static SAAJConstants SOAP_1_2 = new SAAJConstants("http://www.w3.org/2003/05/soap-envelope",
                                                                 "http://www.w3.org/2003/05/soap-encoding",
                                                                 true);

  private final static String PREFIX = "env";

  private final String envelopeNS;
  private final String encodingNS;
  private final boolean soap12;
  private final Name envelopeName;
  private final Name headerName;
  private final Name bodyName;
  private final Name faultName;
  private final Name faultCodeName;
  private final Name faultReasonName;
  private final Name faultRoleName;
  private final Name faultDetailName;
  private final Name encodingStyleName;
  private final Name roleName;
  private final Name mustUnderstandName;
  private final NodeWriter faultWriter;

  private SAAJConstants(String envelopeNS, String encodingNS, boolean soap12)
  {
    this.envelopeNS = envelopeNS;
    this.encodingNS = encodingNS;
    this.soap12 = soap12;
    this.envelopeName = this.envName("Envelope");
    this.headerName = this.envName("Header");
    this.bodyName = this.envName("Body");
    this.faultName = this.envName("Fault");
    this.encodingStyleName = this.envName("encodingStyle");
    this.mustUnderstandName = this.envName("mustUnderstand");
    if (soap12)
    {
      this.faultCodeName = this.envName("Code");
      this.faultReasonName = this.envName("Reason");
      this.faultRoleName = this.envName("Role");
      this.faultDetailName = this.envName("Detail");
      this.roleName = this.envName("role");
    }
    else
    {
      // SOAP 1.1's fault children are unqualified
      this.faultCodeName = new CCName("faultcode", null, null);
      this.faultReasonName = new CCName("faultstring", null, null);
      this.faultRoleName = new CCName("faultactor", null, null);
      this.faultDetailName = new CCName("detail", null, null);
      this.roleName = this.envName("actor");
    }
    this.faultWriter = new FaultWriter(this, soap12);
  }

  private Name envName(String localName)
  {
    return new CCName(localName, PREFIX, this.envelopeNS);
  }

  /** @return the name of the envelope element */
  public Name getEnvelopeName()
  {
    return this.envelopeName;
  }

  /** @return the name of the header element */
  public Name getHeaderName()
  {
    return this.headerName;
  }

  /** @return the name of the body element */
  public Name getBodyName()
  {
    return this.bodyName;
  }

  /** @return the name of the fault element */
  public Name getFaultName()
  {
    return this.faultName;
  }

  /** @return the name of the fault's code element */
  public Name getFaultCodeName()
  {
    return this.faultCodeName;
  }

  /** @return the name of the fault's string (reason) element */
  public Name getFaultReasonName()
  {
    return this.faultReasonName;
  }

  /** @return the name of the fault's actor (role) element */
  public Name getFaultRoleName()
  {
    return this.faultRoleName;
  }

  /** @return the name of the fault's detail element */
  public Name getFaultDetailName()
  {
    return this.faultDetailName;
  }

  /** @return the name of the encodingStyle attribute */
  public Name getEncodingStyleName()
  {
    return this.encodingStyleName;
  }

  /** @return the name of a header entry's actor (role) attribute */
  public Name getRoleName()
  {
    return this.roleName;
  }

  /** @return the name of a header entry's mustUnderstand attribute */
  public Name getMustUnderstandName()
  {
    return this.mustUnderstandName;
  }

  /**
   * @param mustUnderstand the value
   * @return the text of the mustUnderstand attribute for that value
   */
  public String getMustUnderstandValue(boolean mustUnderstand)
  {
    if (this.soap12)
      return mustUnderstand ? "true" : "false";
    return mustUnderstand ? "1" : "0";
  }

  /** @return the envelope namespace URI */
  public String getEnvelopeNS()
  {
    return this.envelopeNS;
  }

  /** @return the SOAP encoding namespace URI */
  public String getEncodingNS()
  {
    return this.encodingNS;
  }

  /** @return the writer that writes a fault in this version's form */
  public NodeWriter getFaultWriter()
  {
    return this.faultWriter;
  }
}
