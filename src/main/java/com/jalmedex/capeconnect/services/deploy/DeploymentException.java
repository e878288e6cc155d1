package com.jalmedex.capeconnect.services.deploy;

/**
 * A deployment service operation failed.
 */
public class DeploymentException extends Exception {

   /**
    * Constructor.
    *
    * @param aMessage what failed
    */
   public DeploymentException(String aMessage) {
      super(aMessage);
   }

   /**
    * Constructor.
    *
    * @param aMessage what failed
    * @param aCause   why
    */
   public DeploymentException(String aMessage, Throwable aCause) {
      super(aMessage, aCause);
   }
}
