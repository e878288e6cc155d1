package com.jalmedex.capeconnect.wscontainer;

/**
 * The web services container could not load, find or remove an application.
 */
public class WSContainerException extends Exception {

   /**
    * Constructor.
    *
    * @param aMessage what failed
    */
   public WSContainerException(String aMessage) {
      super(aMessage);
   }

   /**
    * Constructor.
    *
    * @param aMessage what failed
    * @param aCause   why
    */
   public WSContainerException(String aMessage, Throwable aCause) {
      super(aMessage, aCause);
   }
}
