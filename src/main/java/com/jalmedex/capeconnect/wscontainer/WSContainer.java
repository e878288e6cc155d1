package com.jalmedex.capeconnect.wscontainer;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The web services container: it holds the web service applications, each unpacked in a
 * directory of its name under the web services directory with its descriptor
 * <code>ws-application.xml</code> there. Made on a directory, it loads the applications
 * found in it.
 */
public class WSContainer {

   private static final Logger logger = LogControl.getLogger(WSContainer.class);

   private static final I18NHelper resources = I18NHelper.getInstance(WSContainer.class);

   private static final String APP_DESC = "ws-application.xml";

   private String         webservicesDir;
   private ModuleRegistry registry;
   private String[]       protectedApps;
   private Map            applications = new TreeMap();

   /**
    * Constructor: loads the applications found in the web services directory.
    *
    * @param aWebservicesDir the web services directory
    * @param aRegistry       the registry that the applications' contexts give
    * @param aProtectedApps  the names of the applications that cannot be deployed over
    */
   public WSContainer(String aWebservicesDir, ModuleRegistry aRegistry, String[] aProtectedApps) {
      webservicesDir = aWebservicesDir;
      registry = aRegistry;
      protectedApps = aProtectedApps;

      File[] _dirs = new File(webservicesDir).listFiles();
      for (int i = 0; _dirs != null && i < _dirs.length; i++) {
         if (new File(_dirs[i], APP_DESC).isFile()) {
            try {
               loadApplication(_dirs[i].getName());
            }
            catch (WSContainerException e) {
               logger.warning(e.getMessage(), e);
            }
         }
      }
   }

   /**
    * @return the web services directory
    */
   public String getWebservicesDir() {
      return webservicesDir;
   }

   /**
    * @param anAppName the name of an application
    * @return true if it cannot be deployed over
    */
   public boolean isProtectedApp(String anAppName) {
      return Arrays.asList(protectedApps).contains(anAppName);
   }

   /**
    * @param anAppName the name of an application
    * @return the directory that holds it, whether or not it is loaded
    */
   public File getAppDirectoryFor(String anAppName) {
      return new File(webservicesDir, anAppName);
   }

   /**
    * Loads (or loads again) an application from its directory's descriptor.
    *
    * @param anAppName the name of the application
    * @throws WSContainerException if its descriptor cannot be read
    */
   public synchronized void loadApplication(String anAppName) throws WSContainerException {
      try {
         URL _descURL = new File(getAppDirectoryFor(anAppName), APP_DESC).toURI().toURL();
         ApplicationDescriptor _descr = (ApplicationDescriptor)ConfigStore.getConfigStore(_descURL)
               .getObject("ws-application", ApplicationDescriptor.class);
         applications.put(anAppName, new ServerApplicationContext(new HashMap(), registry, _descr));
      }
      catch (Exception e) {
         throw new WSContainerException(resources.msg("wscontainer.error.load", anAppName, e.getLocalizedMessage()), e);
      }
   }

   /**
    * @param anAppName the name of a loaded application
    * @return its context
    * @throws WSContainerException if it is not loaded
    */
   public synchronized ServerApplicationContext getServerApplicationContext(String anAppName)
         throws WSContainerException {
      ServerApplicationContext _context = (ServerApplicationContext)applications.get(anAppName);
      if (_context == null) {
         throw new WSContainerException(resources.msg("wscontainer.error.unknown", anAppName));
      }
      return _context;
   }

   /**
    * @param anAppName the name of a loaded application
    * @return where its WSDL is
    * @throws WSContainerException if it is not loaded or has no WSDL
    * @throws MalformedURLException if the WSDL's path does not make a URL
    */
   public URL getWsdlLocation(String anAppName) throws WSContainerException, MalformedURLException {
      ApplicationDescriptor _descr = getServerApplicationContext(anAppName).getApplicationDescr();
      if (_descr.getWsdl() == null) {
         throw new WSContainerException(resources.msg("wscontainer.error.nowsdl", anAppName));
      }
      return new File(getAppDirectoryFor(anAppName), _descr.getWsdl().getLocation()).toURI().toURL();
   }

   /**
    * Unloads an application and removes its directory.
    *
    * @param anAppName the name of a loaded application
    * @throws WSContainerException if it is not loaded or its files cannot be removed
    */
   public synchronized void removeApplication(String anAppName) throws WSContainerException {
      if (applications.remove(anAppName) == null) {
         throw new WSContainerException(resources.msg("wscontainer.error.unknown", anAppName));
      }
      File _dir = getAppDirectoryFor(anAppName);
      try {
         FileUtils.cleanDirectory(_dir, true, true);
      }
      catch (IOException e) {
         throw new WSContainerException(resources.msg("wscontainer.error.remove", anAppName, e.toString()), e);
      }
   }

   /**
    * @return the names of the loaded applications, in order
    */
   public synchronized String[] getApplicationList() {
      return (String[])applications.keySet().toArray(new String[applications.size()]);
   }
}
