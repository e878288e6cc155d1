package com.jalmedex.capeconnect.application;

import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.module.ModuleRegistry;

import java.util.Map;

/**
 * What the server hands an application: its init parameters, the registry of the server's
 * modules and the application's descriptor.
 */
public class ServerApplicationContext {

   private Map                   initParams;
   private ModuleRegistry        moduleRegistry;
   private ApplicationDescriptor applicationDescr;

   /**
    * Constructor.
    *
    * @param anInitParams       the init parameters (String to String)
    * @param aModuleRegistry    the registry of the server's modules
    * @param anApplicationDescr the application's descriptor, or null for a server service
    */
   public ServerApplicationContext(Map anInitParams, ModuleRegistry aModuleRegistry,
                                   ApplicationDescriptor anApplicationDescr) {
      initParams = anInitParams;
      moduleRegistry = aModuleRegistry;
      applicationDescr = anApplicationDescr;
   }

   /**
    * @return the init parameters
    */
   public Map getInitParams() {
      return initParams;
   }

   /**
    * @return the registry of the server's modules
    */
   public ModuleRegistry getModuleRegistry() {
      return moduleRegistry;
   }

   /**
    * @return the application's descriptor
    */
   public ApplicationDescriptor getApplicationDescr() {
      return applicationDescr;
   }
}
