package com.jalmedex.capeconnect.application.config;

/**
 * The descriptor of a web service application, bound from the <code>ws-application</code>
 * element of its <code>ws-application.xml</code>: its description, whether it is enabled,
 * and its WSDL.
 */
public class ApplicationDescriptor {

   private String  description;
   private boolean enabled;
   private Wsdl    wsdl;

   /**
    * @return the description of the application
    */
   public String getDescription() {
      return description;
   }

   /**
    * @return true if the application is enabled
    */
   public boolean isEnabled() {
      return enabled;
   }

   /**
    * @return the application's WSDL, or null if the descriptor names none
    */
   public Wsdl getWsdl() {
      return wsdl;
   }
}
