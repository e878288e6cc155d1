package com.jalmedex.capeconnect.servletengine;

/**
 * The servlet engine could not start, stop, add or remove a web application.
 */
public class ServletEngineException extends Exception {

   /**
    * Constructor.
    *
    * @param aMessage what failed
    */
   public ServletEngineException(String aMessage) {
      super(aMessage);
   }

   /**
    * Constructor.
    *
    * @param aMessage what failed
    * @param aCause   why
    */
   public ServletEngineException(String aMessage, Throwable aCause) {
      super(aMessage, aCause);
   }
}
