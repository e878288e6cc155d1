package com.jalmedex.capeconnect.services.deploy;

/**
 * A deployed web service as its descriptor tells it: name, description and state.
 */
public class ApplicationInfo {

   private String  name;
   private String  description;
   private boolean enabled;

   /**
    * @return the name of the application
    */
   public String getName() {
      return name;
   }

   /**
    * @param aName the name of the application
    */
   public void setName(String aName) {
      name = aName;
   }

   /**
    * @return the description of the application
    */
   public String getDescription() {
      return description;
   }

   /**
    * @param aDescription the description of the application
    */
   public void setDescription(String aDescription) {
      description = aDescription;
   }

   /**
    * @return true if the application is enabled
    */
   public boolean isEnabled() {
      return enabled;
   }

   /**
    * @param anEnabled true if the application is enabled
    */
   public void setEnabled(boolean anEnabled) {
      enabled = anEnabled;
   }
}
