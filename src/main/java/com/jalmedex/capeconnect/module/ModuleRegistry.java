package com.jalmedex.capeconnect.module;

import java.util.HashMap;
import java.util.Map;

/**
 * The server's modules by name, and the server's directory for temporary files.
 */
public class ModuleRegistry {

   private String tempDir;
   private Map    modules = new HashMap();

   /**
    * Constructor.
    *
    * @param aTempDir the directory for temporary files
    */
   public ModuleRegistry(String aTempDir) {
      tempDir = aTempDir;
   }

   /**
    * @return the directory for temporary files
    */
   public String getTempDir() {
      return tempDir;
   }

   /**
    * Registers a module, replacing one of the same name.
    *
    * @param aName   the name of the module
    * @param aModule the module
    */
   public synchronized void registerModule(String aName, Object aModule) {
      modules.put(aName, aModule);
   }

   /**
    * @param aName the name of a module
    * @return the module of that name, or null if none is registered
    */
   public synchronized Object getModule(String aName) {
      return modules.get(aName);
   }
}
