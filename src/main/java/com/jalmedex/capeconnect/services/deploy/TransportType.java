package com.jalmedex.capeconnect.services.deploy;

/**
 * The types of transport a web service can be exposed on.
 */
public class TransportType {

   /** HTTP. */
   public static final TransportType HTTP  = new TransportType("HTTP");
   /** HTTPS. */
   public static final TransportType HTTPS = new TransportType("HTTPS");
   /** JMS. */
   public static final TransportType JMS   = new TransportType("JMS");

   private String value;

   private TransportType(String aValue) {
      value = aValue;
   }

   /**
    * @return "HTTP", "HTTPS" or "JMS"
    */
   public String getValue() {
      return value;
   }
}
