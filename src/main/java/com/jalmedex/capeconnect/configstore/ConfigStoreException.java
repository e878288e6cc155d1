package com.jalmedex.capeconnect.configstore;

/**
 * A configuration could not be read or bound.
 */
public class ConfigStoreException extends Exception {

   /**
    * Constructor.
    *
    * @param aMessage what failed
    * @param aCause   why, or null
    */
   public ConfigStoreException(String aMessage, Throwable aCause) {
      super(aMessage, aCause);
   }
}
