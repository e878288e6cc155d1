package com.jalmedex.capeconnect.application.config;

/**
 * The WSDL of a web service application, as its descriptor names it.
 */
public class Wsdl {

   private String location;

   /**
    * @return the path of the WSDL file, relative to the application's directory
    */
   public String getLocation() {
      return location;
   }
}
