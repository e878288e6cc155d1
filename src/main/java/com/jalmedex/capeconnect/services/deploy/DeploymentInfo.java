package com.jalmedex.capeconnect.services.deploy;

/**
 * What a deployment made: the name of the application or context, whether it is enabled,
 * and the endpoints at which it is reached.
 */
public class DeploymentInfo {

   private String   name;
   private boolean  enabled;
   private String[] endpoints;

   /**
    * Constructor.
    *
    * @param aName      the name of the application or context
    * @param anEnabled  true if it is enabled
    * @param anEndpoints the endpoints at which it is reached
    */
   public DeploymentInfo(String aName, boolean anEnabled, String[] anEndpoints) {
      name = aName;
      enabled = anEnabled;
      endpoints = anEndpoints;
   }

   /**
    * @return the name of the application or context
    */
   public String getName() {
      return name;
   }

   /**
    * @return true if it is enabled
    */
   public boolean isEnabled() {
      return enabled;
   }

   /**
    * @return the endpoints at which it is reached
    */
   public String[] getEndpoints() {
      return endpoints;
   }
}
