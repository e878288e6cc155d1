package com.jalmedex.capeconnect.services.deploy;

/**
 * A transport on which a web service is to be exposed: its type and, for JMS, the address
 * that follows <code>jms:</code> in the service's endpoint.
 */
public class TransportInfo {

   private TransportType transportType;
   private String        transportMetaData;

   /**
    * Constructor.
    *
    * @param aTransportType     the type of the transport
    * @param aTransportMetaData the JMS address, or null for HTTP and HTTPS
    */
   public TransportInfo(TransportType aTransportType, String aTransportMetaData) {
      transportType = aTransportType;
      transportMetaData = aTransportMetaData;
   }

   /**
    * @return the type of the transport
    */
   public TransportType getTransportType() {
      return transportType;
   }

   /**
    * @return the JMS address, or null
    */
   public String getTransportMetaData() {
      return transportMetaData;
   }
}
