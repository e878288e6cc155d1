/*
 * Deploys and undeploys web-service archives (.wsar) into a web-services container and web
 * archives (.war) into an optional servlet engine, and lists what is deployed. init looks up the
 * collaborating modules and settings from the application context. Every deploy and undeploy
 * method is synchronized on the instance, and the remote variants spool the uploaded data to a
 * temp file and then delegate to the local variants. A web-service deployment validates the
 * archive, backs up any existing application directory, unpacks the archive, rewrites the SOAP
 * addresses in the application's WSDL and loads it, and on failure either restores the backup or
 * removes what it wrote. The WSDL helpers flatten services, ports and extensibility elements into
 * arrays, point addresses at the transport manager's endpoints, add or remove ports to match the
 * requested transports, and write the definition back to its file.
 */
package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.application.config.ApplicationDescriptor;
import com.jalmedex.capeconnect.application.config.Wsdl;
import com.jalmedex.capeconnect.configstore.ConfigStore;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.servletengine.ServletEngineException;
import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;
import com.jalmedex.capeconnect.wscontainer.WSContainerException;
import com.jalmedex.capeconnect.wsdl.WSDLUtils;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.FileUtils;
import com.jalmedex.utils.I18NHelper;
import com.jalmedex.utils.JarResource;
import com.jalmedex.utils.StringUtils;
import com.ibm.wsdl.PortImpl;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;

/**
 * This class provides implementations of the DeploymentService interface
 *
 */
public class DeploymentServiceImpl implements DeploymentService, ServiceLifecycle 
{
	
   private static final Logger logger = LogControl.getLogger(DeploymentService.class);

   private static final I18NHelper resources = I18NHelper.getInstance(DeploymentService.class);

   /**
    * Defaults used when init finds no buffer.size or web.xml.validation parameter. The buffer size
    * is passed to JarResource.unpackToDir when a wsar is extracted, and with validation off a war
    * is accepted even when it has no descriptor.
    */
   private static final int 	   DEFAULT_BUFFER_SIZE = 4096;
   private static final boolean    DEFAULT_WEB_XML_VALIDATION = false;

   /**
    * Keys read from the context's init parameters in init. The three module names are looked up in
    * the module registry, and init fails only when the web-services container cannot be resolved.
    */
   private static final String PROP_WSCONTAINER_NAME     = "wscontainer.module.name";
   private static final String PROP_SERVLET_ENGINE_NAME  = "servletengine.module.name";
   private static final String PROP_TRANSPORTMGR_NAME	 = "transportmgr.module.name";
   private static final String PROP_BUFFER_SIZE	         = "buffer.size";
   private static final String PROP_WEB_XML_VALIDATION   = "web.xml.validation";

   public static final String  WAR_FILE_EXT    = ".war";
   public static final String  WSAR_FILE_EXT   = ".wsar";
   public static final String  WSDL_EXT	  = ".wsdl";
   public static final String  WSAR_DESC       = "ws-application.xml";
   public static final String  WAR_DESC        = "WEB-INF/web.xml";
   /**
    * Entry lists handed to JarResource.validateEntries: a war is checked for WEB-INF/web.xml, and
    * a wsar for ws-application.xml and the .wsdl extension. validateWSAR and validateWAR interpret
    * the integer result.
    */
   private static final String[] WAR_VALIDATION  = { WAR_DESC };
   private static final String[] WSAR_VALIDATION = { WSAR_DESC, WSDL_EXT };

	
   /**
    * Collaborators and directories set by init and cleared by destroy. servletEngine and
    * webappsDir stay null when no servlet engine module resolves, which is why every web-app
    * method checks servletEngine first.
    */
   private ModuleRegistry  registry;
   private WSContainer     wscontainer;
   private String          webservicesDir;
   private ServletEngine   servletEngine;
   private String          webappsDir;
   private TransportManager transportMgr;

   /**
    * Temp directory from the registry. A redeploy copies the old application into "<appName>_bak"
    * here.
    */
   private File             tempDir;
   /**
    * These start at the defaults and are overwritten in init only when the matching parameter is
    * present and non-blank.
    */
   private int      		bufferSize = DEFAULT_BUFFER_SIZE;
   private boolean	 		webXmlValidation = DEFAULT_WEB_XML_VALIDATION;


   /**
    * Casts the context to ServerApplicationContext, so any other type fails with
    * ClassCastException. Modules are resolved by name from the registry, and a ServiceException is
    * thrown only when the web-services container lookup returns null. The servlet engine and the
    * transport manager are taken as returned.
    */
   public void init(Object context) throws ServiceException {
      ServerApplicationContext _context = (ServerApplicationContext)context;
      Map        _params  = _context.getInitParams();

      
      registry = _context.getModuleRegistry(); 
      tempDir = new File(registry.getTempDir());

      // When the container lookup returns null, the exception message names both the module name
      // and the parameter key, so a wrong configuration value can be traced.
      String _wscontName = (String)_params.get(PROP_WSCONTAINER_NAME);
      wscontainer = (WSContainer)registry.getModule(_wscontName);
      if (wscontainer == null) {
         throw new ServiceException(resources.msg("deploymentsvc.error.init.property",
                                                  _wscontName,
                                                  PROP_WSCONTAINER_NAME));
      }
      // webservicesDir is the parent of every application directory that deployLocalWebService
      // creates.
      webservicesDir = wscontainer.getWebservicesDir();
      
      servletEngine = (ServletEngine)registry.getModule((String)_params.get(PROP_SERVLET_ENGINE_NAME));
      if ( servletEngine != null ) {
          webappsDir = servletEngine.getWebappsDir();
      }

      // The transport manager supplies hosts and endpoints whenever WSDL addresses are rewritten
      // during a wsar deployment.
      transportMgr = (TransportManager)registry.getModule((String)_params.get(PROP_TRANSPORTMGR_NAME));

      // A blank value keeps 4096. A non-numeric value makes Integer.parseInt throw
      // NumberFormatException out of init rather than a ServiceException.
      String _bufferSizeStr = (String)_params.get(PROP_BUFFER_SIZE);
      if (!StringUtils.isNullOrEmpty(_bufferSizeStr, true)) {
         bufferSize = Integer.parseInt(_bufferSizeStr);
      }

      // Boolean.valueOf yields true only for "true" in any letter case, so a value such as "yes"
      // turns validation off.
      String _webXmlValidation = (String)_params.get(PROP_WEB_XML_VALIDATION);
      if (!StringUtils.isNullOrEmpty(_webXmlValidation, true)) {
         webXmlValidation = Boolean.valueOf(_webXmlValidation).booleanValue();
      }

   }


   /**
    * Drops every collaborator reference. The deploy and query methods dereference these fields, so
    * init has to run again before they are used.
    */
   public void destroy() {
      registry = null;
      tempDir = null;
      wscontainer = null;
      webservicesDir = null;
      webappsDir = null;
      servletEngine = null;
      transportMgr = null;
   }

   
   /**
    * Deploys a web service located on the server file system.
    *
    * This method performs a deployment on the container from which that service is accessible.
    *
    * @param  appName               The name of the application.
    * @param  webServiceFileName    The file name of the wsar (must be a full path).
    * @param  overwriteDeployment   True if an existing web service with the same name can be overwritten, false otherwise.
    * @param  transports			A TransportInfo array containing the required transports that must be exposed for this endpoint.
    *
    * @return deploymentInfo
    * @throws DeploymentException if the deployment failed.
    */
    public synchronized DeploymentInfo deployLocalWebService(String appName,
                                                             String webServiceFileName,
                                                             boolean overwriteDeployment,
                                                             TransportInfo[] transports) throws DeploymentException {
		
      // Derived paths: the application lives at webservicesDir/appName, and a redeploy keeps the
      // previous content in tempDir/appName_bak. For example, appName "Echo" gives ".../Echo" and
      // ".../Echo_bak".
      File _wsarFile = new File(webServiceFileName);
      File _wsDir = new File(webservicesDir, appName);
      File _backupDir = new File(tempDir, appName + "_bak");

      // An application directory that exists but is empty counts as a fresh deployment, so no
      // backup is taken and no overwrite permission is needed.
      boolean _exists = _wsDir.exists() && _wsDir.list().length > 0;		
      boolean _enabled = false;
      boolean _success = false;

      // These checks run before the try block, so a rejection leaves the file system untouched and
      // skips the cleanup in finally. isValidServiceName also keeps the name from leading outside
      // webservicesDir or tempDir through "..".
      if (!isValidName(appName) || !isValidServiceName(appName)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.appname", appName));
      }
      if (wscontainer.isProtectedApp(appName)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.protected.wsapp", appName));
      }
      if (!isValidFile(_wsarFile, WSAR_FILE_EXT)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.invalid.wsar"));
      }
      // Overwrite permission is consulted only when the application directory already has content.
      if (_exists && !overwriteDeployment) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.app.overwrite", appName));
      }
      String [] endpoints = new String[0];
      try {
         // Order matters: validation comes before the backup, and the backup before unpackWSAR,
         // which wipes _wsDir. setEndpoints rewrites the unpacked WSDL before loadApplication is
         // called.
         this.validateWSAR(_wsarFile, appName);

         if(_exists) {
            FileUtils.copyDir(_wsDir, _backupDir, false);
         }

         this.unpackWSAR(_wsarFile, _wsDir);
         endpoints = this.setEndpoints(appName, _wsDir, transports);
         
         wscontainer.loadApplication(appName);
         // The enabled flag is read from the container's context for the application just loaded.
         _enabled = wscontainer.getServerApplicationContext(appName).getApplicationDescr().isEnabled();

         // _success is set only after the load succeeds, so any earlier exception makes finally
         // roll back.
         _success = true;
      }
      catch(IOException exp) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy",
                                                     appName, exp.getLocalizedMessage()));
      }
      catch(WSContainerException exp) {
         // The message carries the wrapped cause's text when there is a cause, and the container
         // exception's own text otherwise.
         Throwable cause = exp.getCause();
		 if ( cause == null )
		 {
			cause = exp;
		 }
         throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy",
                                                     appName, cause.getLocalizedMessage()));
      }
      catch(WSDLException exp) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy",
                                                     appName, exp.getLocalizedMessage()));

      }
      catch( Exception exp) {
         // Any other exception, including those from setEndpoints and from reading the descriptor,
         // is rethrown as a DeploymentException that carries only its localized message. The stack
         // trace is printed only at debug level.
         if(logger.isDebugEnabled()) {
            exp.printStackTrace();
         }
         throw new DeploymentException(resources.msg("deploymentsvc.error.app.deploy",
                                                     appName, exp.getLocalizedMessage()));
      }
      finally {

         // Runs on success and on failure, and picks one of three outcomes. A failed redeploy
         // restores the backup and reloads it. A failed first deployment wipes and deletes the
         // half-written application directory. A successful redeploy discards the backup.
         try {
            if(_exists && !_success) {
               try {
                  this.restoreApp(appName, _backupDir, _wsDir);
               }
               catch(WSContainerException exp) {
				  Throwable cause = exp.getCause();
				  if ( cause == null )
				  {
					cause = exp;
				  }
                  // Because this throw happens inside finally, the DeploymentException from a
                  // failed restore replaces the deployment exception already in flight.
                  throw new DeploymentException(resources.msg("deploymentsvc.error.app.restore",
                                                              appName, cause.getLocalizedMessage()));
               }
            }
            else if (!_success) {
               FileUtils.cleanDirectory(_wsDir, true, false);
               _wsDir.delete();
            }
            else if (_exists) {
               FileUtils.cleanDirectory(_backupDir, true, false);
               _backupDir.delete();
            }
         }
         catch(IOException e) {
            logger.warning(e.getMessage(), e);
         }

      }

      logDeployment("Webservice",_enabled,appName);
	  if ( logger.isDebugEnabled() )
	  {
		  logger.debug(" Deployer returning endpoints");
		  for (int i = 0;i < endpoints.length;i++ )
		  {
			logger.debug(endpoints[i]);
		  }
	  }

      // The returned endpoints are the ones setEndpoints computed from the rewritten WSDL.
      return new DeploymentInfo(appName, _enabled, endpoints);
   }


   /**
    * Locally deploys a locally stored web application archive (specified by absolute file path).
    *
    * @param  context               The context of the web application.
    * @param  webAppFileName        The file name of the war (must be a full path).
    * @param  overwriteDeployment   True if an existing web application with the same name can be overwritten, false otherwise.
    *
    * @return a deploymentInfo object
    * @throws DeploymentException if the deployment failed.
    */
   public synchronized DeploymentInfo deployLocalWebApp(String context,
                                                        String webAppFileName,
                                                        boolean overwriteDeployment) throws DeploymentException {

      // Precondition shared by all web-app operations: without a servlet engine there is no
      // webapps directory to deploy into.
      if (servletEngine == null) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
      }

      File _specifiedFile = new File(webAppFileName);
      // The war is copied under the context name, so context "shop" becomes webappsDir/shop.war.
      // webappsDir/shop is also checked as a sign of an existing deployment.
      File _webappFile = new File(webappsDir, context + WAR_FILE_EXT);
      File _webappDir = new File(webappsDir, context);

      // isValidContextName keeps both "shop" and "shop.war" inside webappsDir, which rejects names
      // such as "../x".
      if (!isValidName(context) || !isValidContextName(context)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.appname", context));
      }
      if (servletEngine.isContextProtected(context)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.protected.webapp", context));
      }
      if (!isValidFile(_specifiedFile, WAR_FILE_EXT)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.invalid.war"));
      }

      try {
         // Either an unpacked directory or a copied war counts as an existing deployment. This
         // DeploymentException is thrown inside the try, but the catch below rethrows it
         // unchanged.
         if ((_webappDir.exists() || _webappFile.exists()) && !overwriteDeployment) {
            throw new DeploymentException(resources.msg("deploymentsvc.error.webapp.overwrite",
                                                        context + WAR_FILE_EXT));
         }

         // With webXmlValidation off, validateWAR raises no DeploymentException for a missing
         // web.xml. The archive is then checked only for its extension, readability and non-zero
         // size.
         validateWAR(_specifiedFile);
         // The copy replaces any earlier war of the same name. The engine receives the copy and
         // not the caller's file, so a temp upload can be deleted afterwards.
         FileUtils.copyFile(_specifiedFile, _webappFile);
         servletEngine.addWebApplication(context, _webappFile);
      }
      catch (Exception e) {
         if (e instanceof DeploymentException) {
            throw (DeploymentException)e;
         }
         else {
            throw new DeploymentException(resources.msg("deploymentsvc.error.webapp.deploy",
                                                        webAppFileName, e.getMessage()));
         }
      }
	  
	  String _baseEndpts[] = servletEngine.getBaseEndpoints();
	  String _endpoints[] = new String[_baseEndpts.length];
	  
	  for (int i = 0;i < _baseEndpts.length;i++)
	  {
	  	_endpoints[i] = _baseEndpts[i] + context;
	  }
      
     
      logDeployment("Webapp",true,context);
      return new DeploymentInfo(context, true, _endpoints);
   }


   /**
    * Deploys a web service archive to the server.
    * This method performs a local deployment on the container from which that web service is accessible.
    * The server stores the archive locally.
    *
    * @param  appName               The name of the web service.
    * @param  wsarDataHandler       The DataHandle to the WSAR file to be deployed.
    * @param  overwriteDeployment   True if an existing web service with the same name can be overwritten, false otherwise.
    * @return a deploymentInfo object.
    * @throws DeploymentException if the deployment failed.
    */
   public synchronized DeploymentInfo deployRemoteWebService(String appName,
                                                             DataHandler wsarDataHandler,
                                                             boolean overwriteDeployment,
                                                             TransportInfo[] transports) throws DeploymentException {
      // The name is validated here, before the upload is spooled, because File.createTempFile
      // rejects prefixes shorter than three characters. isValidName's minimum length of 3 meets
      // that rule.
      if (!isValidName(appName) || !isValidServiceName(appName)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.appname", appName));
      }
      // The spooled file lands in the registry temp directory with a generated name, such as
      // "Echo12345.wsar", which passes the extension check in deployLocalWebService.
      File _tmpArchive = createTempArchive(wsarDataHandler, appName, WSAR_FILE_EXT);
      try {
         // This nested synchronized call re-enters the monitor that the current thread already
         // holds.
         return deployLocalWebService(appName, _tmpArchive.getAbsolutePath(), overwriteDeployment, transports);
      }
      finally {
         // The temp archive is deleted whether deployment succeeds or throws. On success its
         // content already lives in the application directory.
         _tmpArchive.delete();
      }
   }


   /**
    * Deploys a web application to the server in the form of a dataHandle from which the WAR can be obtained.
    * This method performs a local deployment on the container from which that service is accessible.
    * The server stores the archive locally.
    *
    * @param  context             The context of the web application.
    *
    * @param  warDataHandler     A data handler providing access to the WAR to deploy.
    * @param  overwriteDeployment  True if an existing web application with the same name can be overwritten, false otherwise.
    *
    * @return a deploymentInfo object.
    * @throws DeploymentException if the deployment failed.
    */
   public synchronized DeploymentInfo deployRemoteWebApp(String context,
                                                         DataHandler warDataHandler,
                                                         boolean overwriteDeployment) throws DeploymentException {

      // Repeats deployLocalWebApp's engine and name checks before spooling, so an unusable context
      // never creates a temp file.
      if (servletEngine == null) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
      }
      
      if (!isValidName(context) || !isValidContextName(context)) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.appname", context));
      }
      // The temp war is passed as the source file. deployLocalWebApp copies it to
      // webappsDir/<context>.war before this finally deletes it.
      File _tmpArchive = createTempArchive(warDataHandler, context, WAR_FILE_EXT);
      try {
         return deployLocalWebApp(context, _tmpArchive.getAbsolutePath(), overwriteDeployment);
      }
      finally {
         _tmpArchive.delete();
      }
   }


   /**
    * Removes a web service from the wscontainer
    *
    * @param appName the name of the web service
    * @throws DeploymentException if the web service could not be removed
    */
   public synchronized void undeployWebService(String appName) throws DeploymentException {
      // Any WSContainerException is wrapped, with the original kept as the cause.
      try {
         wscontainer.removeApplication(appName);
      }
      catch (WSContainerException e) {        
         throw new DeploymentException(resources.msg("deploymentsvc.error.app.remove", appName, e.getLocalizedMessage()), e);
      }
   }


   /**
    * Removes a web application from the servletEngine
    *
    * @param webAppName the name of the web application
    * @throws DeploymentException if the web application could not be removed
    */
   public synchronized void undeployWebApp(String webAppName) throws DeploymentException {
      if (servletEngine == null) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
      }

      try {
         servletEngine.removeWebApplication(webAppName);
      }
      catch (ServletEngineException e) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.webapp.remove", 
						     webAppName, e.getLocalizedMessage()), e);
      }
   }

   /**
    * Retrieve the array of all currently deployed applications.
    *
    * @return an array containing the application information structures
    * @throws DeploymentException if the information could not be retrieved
    */
   public synchronized ApplicationInfo[] getDeployedApplications() throws DeploymentException {
      // Builds the list from the container's application names. An application whose descriptor
      // cannot be loaded is logged and left out, so the result can be shorter than
      // getApplicationList.
      String[] _appNames = wscontainer.getApplicationList();
      ArrayList _infoList = new ArrayList();

      //
      // Loop through the application names and retrieve descriptors from the config store.
      //
      for (int i = 0; i < _appNames.length; i++) {
         String _appName = _appNames[i];

         try {
            // Each descriptor is read fresh from ws-application.xml in the application's
            // directory, under the "ws-application" key.
            ConfigStore _store = ConfigStore.getConfigStore(getApplicationDescURL(_appName));
            ApplicationDescriptor _desc = (ApplicationDescriptor)_store.getObject("ws-application",
                                                             ApplicationDescriptor.class);
                                                            
            ApplicationInfo _info = new ApplicationInfo();
            _info.setName(_appName);
            _info.setDescription(_desc.getDescription());
            _info.setEnabled(_desc.isEnabled());

            _infoList.add(_info);
         }
         catch (Exception e) {

            logger.warning(resources.msg("configsvc.error.get.desc", _appName, e.getLocalizedMessage()), e);
         }
      }
      // Returns an empty array, never null, when no descriptor loads.
      return (ApplicationInfo[])_infoList.toArray(new ApplicationInfo[_infoList.size()]);
   }

   /**
    * Gets the distinct SOAP endpoints of a deployed application
    *
    * @param appName the name of the application
    * @return the endpoints, or an empty array if they could not be read
    */
   public String[] getApplicationEndpoints(String appName) throws DeploymentException
   {
   	// Delegates to getEndpoints, which swallows every failure and returns an empty array, so no
   	// DeploymentException arises on this path.
   	return getEndpoints(appName);
   }

   /**
    * Gets the array of deployed web applications.
    *
    * @return the names (contexts) of the deployed web applications
    *
    * @throws DeploymentException if an error occurred getting the deployed web applications.
    */
   public String[] getDeployedWebApplications() throws DeploymentException {
      if (servletEngine == null) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.servletengine"));
      }

      return servletEngine.getContextList();
   }

   private void logDeployment(String type,boolean enabled,String appName)
   {
   		// Logs at info level with the type label ("Webservice" or "Webapp"), the name and the
   		// enabled flag, boxed as a message argument.
   		logger.info(resources.msg("deploymentsvc.info.deploy.success", type, appName, new Boolean(enabled)));
   }
   
   /**
    * Rejects null, empty and names shorter than three characters: "ab" fails and "abc" passes. The
    * length floor also satisfies File.createTempFile's minimum prefix length on the remote deploy
    * paths.
    */
   private boolean isValidName(String name) {
      return((name != null) && !"".equals(name) && name.length() >= 3);
   }

   /**
    * Both the target directory and the backup directory derived from the name have to stay
    * strictly inside their parents.
    */
   private boolean isValidServiceName(String appName) {
      return isWithinDir(webservicesDir, appName) &&
             isWithinDir(tempDir.getPath(), appName + "_bak");
   }

   /**
    * The context must stay inside webappsDir both as an unpacked directory name and as a .war file
    * name.
    */
   private boolean isValidContextName(String context) {
      return isWithinDir(webappsDir, context) &&
             isWithinDir(webappsDir, context + WAR_FILE_EXT);
   }

   /**
    * Canonicalises both the directory and the child, so ".." segments are resolved before the
    * comparison. For example, dir "/srv/ws" with name "../etc" gives "/srv/etc", which does not
    * start with "/srv/ws/", so the result is false. Name "." gives "/srv/ws", which lacks the
    * trailing separator and is also rejected. An IOException during canonicalisation counts as
    * outside.
    */
   private boolean isWithinDir(String dirName, String name) {
      try {
         String _dir = new File(dirName, ".").getCanonicalPath();
         String _file = new File(dirName, name).getCanonicalPath();
         // Appending the separator stops a sibling directory with the same prefix from matching;
         // "/srv/ws2/x" would otherwise start with "/srv/ws".
         if (!_dir.endsWith(File.separator)) {
            _dir = _dir + File.separator;
         }
         return _file.startsWith(_dir) && _file.length() > _dir.length();
      }
      catch (IOException e) {
         return false;
      }
   }

   /**
    * The extension check ignores case, so "App.WSAR" passes. Directories, unreadable files and
    * zero-length files fail.
    */
   private boolean isValidFile(File file, String type) {
      return( file.getName().toLowerCase().endsWith(type) &&
              file.exists() &&
              file.canRead() &&
              file.isFile() &&
              file.length() > 0);
   }

   /**
    * The descriptor location is the container's app directory plus ws-application.xml, turned into
    * a file URL for ConfigStore.
    */
   private URL getApplicationDescURL(String appName) throws MalformedURLException {
      return(new File(wscontainer.getAppDirectoryFor(appName), WSAR_DESC).toURL());
   }


	/**
	 * Re-reads the application's WSDL from the container's location and collects every SOAP
	 * address across all services and ports. First occurrences are kept in order, and any
	 * exception, including a parse failure, yields an empty array.
	 */
	private String[] getEndpoints(String appName)
	{
		try
		{
			URL wsdlLoc     = wscontainer.getWsdlLocation(appName);
			Definition definition = WSDLUtils.parseWSDL(wsdlLoc);

			Service[] services = getAllServices(definition);
			Port[] ports = getAllPorts(services);
			ExtensibilityElement[]  elements = getAllExtensibilityElements(ports);
			String[] soapLocations = getAllSOAPLocations(elements);
			Vector uniqueSoapLocations = new Vector();
			for (int i = 0;i < soapLocations.length;i++ )
			{
				if ( !uniqueSoapLocations.contains(soapLocations[i]))
				{
					uniqueSoapLocations.add(soapLocations[i]);
				}
			}
			String[] theUniqueSoapLocations = new String[uniqueSoapLocations.size()];
			for (int i = 0;i < theUniqueSoapLocations.length;i++)
			{
				theUniqueSoapLocations[i] = (String)uniqueSoapLocations.get(i);
			}
			return theUniqueSoapLocations;

		}
		catch (Exception ex)
		{
			return new String[0];
		}
	}
   /**
    * Opens the archive as a JarResource and disposes it in every case. A result of 0 rejects the
    * archive, a result of 1 is only logged and deployment continues, and other values pass
    * silently.
    */
   private void validateWSAR(File wsarFile, String appName)
         throws DeploymentException, IOException {

      JarResource _resource = new JarResource(wsarFile.toURL());
      try {
         int _result = _resource.validateEntries(WSAR_VALIDATION);
         if (_result == 0) {
            throw new DeploymentException(resources.msg("deploymentsvc.error.wsar.nodesc"));
         }
         else if (_result == 1) {
            logger.info(resources.msg("deploymentsvc.info.wsar.nowsdl", appName));
         }
      }
      finally {
         if (_resource != null) {
            _resource.dispose();
         }
      }
   }

   /**
    * Rejects the war only when validateEntries returns 0 and web.xml validation is enabled; in
    * every other case the result is ignored.
    */
   private void validateWAR(File warFile) throws DeploymentException, IOException {
      JarResource _resource = new JarResource(warFile.toURL());
      try {
         if (_resource.validateEntries(WAR_VALIDATION) == 0 && webXmlValidation) {
            throw new DeploymentException(resources.msg("deploymentsvc.error.war.nodesc"));
         }
      }
      finally {
         if (_resource != null) {
            _resource.dispose();
         }
      }
   }

   /**
    * Prepares an empty target directory: it is created with its parents if absent, and its
    * contents are wiped otherwise. The archive is then extracted with the configured buffer size.
    * Any backup therefore has to be taken before this call.
    */
   private void unpackWSAR(File wsarFile, File wsDir)
         throws DeploymentException, IOException {

      if (!wsDir.exists()) {
         if (!wsDir.mkdirs()) {
            throw new DeploymentException(resources.msg("deploymentsvc.error.app.mkdir", wsDir.getName()));
         }
      }
      else {
         FileUtils.cleanDirectory(wsDir, true, false);
      }

      JarResource _resource = new JarResource(wsarFile.toURL());
      try {
         _resource.unpackToDir(wsDir, bufferSize);
      }
      finally {
         if (_resource != null) {
            _resource.dispose();
         }
      }
   }


   /**
    * Spools the handler's stream into a new temp file in the registry temp directory, named
    * prefix, then a generated part, then the extension. IO failures become a DeploymentException
    * naming the extension. The stream is always closed, and errors on close are ignored.
    */
   private File createTempArchive(DataHandler dataHandler, String prefix, String extension)
           throws DeploymentException {
      InputStream _is = null;
      try {
         File _result = File.createTempFile(prefix, extension, new File(registry.getTempDir()));
         _is = dataHandler.getInputStream();
         FileUtils.writeStream(_is, _result);

         return _result;
      }
      catch (IOException e) {
         throw new DeploymentException(resources.msg("deploymentsvc.error.temp.archive",
                                                     extension, e.getLocalizedMessage()));
      }
      finally {
         if (_is != null) {
            try {
               _is.close();
            }
            catch(IOException e) {
            }
         }
      }
   }


   /**
    * Copies the backup back into the application directory and reloads the application. The backup
    * is removed in finally even if reloading throws, so after this call the backup is gone
    * whatever the outcome.
    */
   private void restoreApp(String appName, File backupDir, File wsDir)
           throws WSContainerException, IOException {
      // Without a backup the deployment failed before anything was unpacked.
      if (backupDir.exists()) {
         FileUtils.cleanDirectory(wsDir, true, false);
      }
      FileUtils.copyDir(backupDir, wsDir, false);
      try {
         wscontainer.loadApplication(appName);
      }
      finally {
         FileUtils.cleanDirectory(backupDir, true, false);
         backupDir.delete();
      }
   }

   /**
    * Reads the descriptor to find the WSDL path relative to the application directory and parses
    * the WSDL. Every SOAP address is pointed at the transport manager's endpoint for its scheme.
    * The method then either reports the current addresses or adds and removes ports to match the
    * requested transports. The modified definition is written back over the same WSDL file.
    */
   private String[] setEndpoints(String appName, File wsDir, TransportInfo[] transports)
         throws WSDLException, Exception {
         
      ConfigStore store = ConfigStore.getConfigStore(getApplicationDescURL(appName));
      ApplicationDescriptor desc = (ApplicationDescriptor)store.getObject("ws-application", ApplicationDescriptor.class);
      Wsdl wsdlDef = desc.getWsdl();
      // A descriptor without a wsdl element aborts the deployment through the generic Exception
      // handler of deployLocalWebService.
      if (wsdlDef == null)
         throw new Exception(resources.msg("deploymentsvc.error.appdesc.nowsdl", appName));

      // The location is resolved against the container's app directory; for example,
      // "wsdl/Echo.wsdl" is looked up under ".../Echo".
      File wsdl = new File(wscontainer.getAppDirectoryFor(appName), wsdlDef.getLocation());
      if (!wsdl.exists())
         throw new IOException(resources.msg("deploymentsvc.error.appdesc.badwsdl", wsdl.toURL()));

      URL wsdlLoc     = wsdl.toURL();
	  Definition definition = WSDLUtils.parseWSDL(wsdlLoc);
	  Service[]  services   = getAllServices(definition);
	  Port[] 	 ports		= getAllPorts(services);
	  ExtensibilityElement[] elements = getAllExtensibilityElements(ports);
	  
	  convertEndpointsToCurrentHost(services, ports, elements, appName);
	  String[] endpoints = null;
	  // Null or empty transports leave the ports unchanged, and the endpoints returned are the
	  // distinct addresses after host conversion.
	  if (transports == null || transports.length == 0)
	  {
		  // they are not changing anything, tell them what it is now
		  endpoints = getExistingEndpoints(elements);
	  }
	  else
	  {
		  endpoints = handleTransportsAndGetEndpoints(definition, services, wsdlLoc, transports, appName);
	  }
	  // Written after endpoint handling so that both the address rewrite and any port changes are
	  // saved. wsdlLoc.getFile() gives the path part of the file URL.
	  writeWSDL(definition, wsdlLoc.getFile());
	  return endpoints;
   }

/**
 * Processes each service in turn and merges the endpoints of all services, dropping duplicates
 * while keeping first-seen order. A service with no ports is handled only when the definition has
 * exactly one binding; zero or several bindings abort with a DeploymentException.
 */
String[] handleTransportsAndGetEndpoints(Definition definition, Service[] services, URL wsdlLoc, TransportInfo[] transports, String appName)
throws DeploymentException, WSDLException, IOException
{
	Vector theEndPoints = new Vector();
	
	for (int i = 0;i < services.length;i++)
	{
		Port[] ports =	getPorts(services[i]);
		if (ports.length == 0)
		{
			// try to fix WSDLs by looking for any bindings if there are no ports
			Map bindings = definition.getBindings();
			if ( bindings.size() != 1 )
			{
				throw new DeploymentException(resources.msg("deploymentsvc.error.cant_determine_binding"));
			}
			Iterator iterator = bindings.values().iterator();
			Binding binding = (Binding)iterator.next();
			// The synthetic port is named after the binding's port type local part and is not
			// added to the service. It only serves as the template from which addTransportPort
			// copies name, binding and documentation.
			ports = new Port[1];
			ports[0] = new PortImpl();
			ports[0].setName(binding.getPortType().getQName().getLocalPart());
			ports[0].setBinding(binding);
		}
		String[] endpoints = handlePortTransports(services[i], ports, transports, appName);
		// Duplicates occur here because addRemoveTransports returns every endpoint of the whole
		// service for each port it handles.
		for (int j = 0;j < endpoints.length;j++)
		{
			if (!theEndPoints.contains(endpoints[j]))
				theEndPoints.add(endpoints[j]);
		}
	}
	int numEndPoints = theEndPoints.size();
	String[] endpoints = new String[numEndPoints];
	for (int i = 0;i < numEndPoints;i++)
	{
		endpoints[i] = (String)theEndPoints.get(i);
	}
	return endpoints;
}

/**
 * Applies the transport list to each port separately and concatenates the results without removing
 * duplicates; the caller removes them.
 */
private String[] handlePortTransports(Service service, Port[] ports, TransportInfo[] transports, String appName)
{
	Vector theEndPoints = new Vector();
	for (int i = 0;i < ports.length;i++)
	{
		ExtensibilityElement[] elements = getExtensibilityElements(ports[i]);
		String[] locations = getAllSOAPLocations(elements);
		// Keeps one address per scheme for the port, so a port with two http addresses counts http
		// once.
		String[] soapTransports = this.getUniqueLocations(locations);
		String[] endpoints = addRemoveTransports(service, ports[i], transports, soapTransports, appName);
		for (int j = 0;j < endpoints.length;j++)
		{
			theEndPoints.add(endpoints[j]);
		}
	}
	int numEndPoints = theEndPoints.size();
	String[] endpoints = new String[numEndPoints];
	for (int i = 0;i < numEndPoints;i++)
	{
		endpoints[i] = (String)theEndPoints.get(i);
	}
	return endpoints;
}

private String[] addRemoveTransports(Service service, Port port, TransportInfo[] transports, String[] soapTransports, String appName)
{
	ArrayList theSoapTransports = new ArrayList();
	for (int i = 0;i < soapTransports.length;i++)
	{
		// An address without a colon makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		theSoapTransports.add(soapTransports[i].substring(0, soapTransports[i].indexOf(':')));
	}
	// The counter becomes the generated port suffix: port "EchoPort" gaining HTTP and HTTPS yields
	// "EchoPort0" and "EchoPort1". Transport types other than HTTP, HTTPS and JMS are ignored in
	// this loop.
	int numAdded = 0;
	for (int i = 0;i < transports.length;i++)
	{
		if (transports[i].getTransportType().getValue().equalsIgnoreCase("HTTP"))
		{
			if (!theSoapTransports.contains("http"))
			{
				addHttpTransportPort(service, port, numAdded++, appName);
				// Recording the scheme at once stops a second HTTP entry in transports from adding
				// another port.
				theSoapTransports.add("http");
			}
		}
		else if (transports[i].getTransportType().getValue().equalsIgnoreCase("HTTPS"))
		{
			if (!theSoapTransports.contains("https"))
			{
					addHttpsTransportPort(service, port, numAdded++, appName);
					theSoapTransports.add("https");
			}
		}
		else if (transports[i].getTransportType().getValue().equalsIgnoreCase("JMS"))
		{
			if (!theSoapTransports.contains("jms"))
			{
				addJmsTransportPort(service, port, numAdded++, transports[i].getTransportMetaData(), appName);
				theSoapTransports.add("jms");
			}
		}
		
	}
	
	// Lower-cased type values, so "HTTP" becomes "http". They are compared with the schemes
	// gathered above, which now include any just added, so newly added ports are never removed.
	List requiredTransports = new ArrayList();
	for (int i = 0;i < transports.length;i++)
	{
		requiredTransports.add(transports[i].getTransportType().getValue().toLowerCase());
	}

	if (theSoapTransports.contains("http"))
	{
		if (!requiredTransports.contains("http"))
		{
			removeHttpTransport(service, port);
		}
	}
	if (theSoapTransports.contains("https"))
	{
		if (!requiredTransports.contains("https"))
		{
			removeHttpsTransport(service, port);
		}
	}

	if (theSoapTransports.contains("jms"))
	{
		if (!requiredTransports.contains("jms"))
		{
			removeJmsTransport(service, port);
		}
	}
	
	// The service is read after all additions and removals, so the list includes the addresses of
	// generated ports.
	return getExistingEndpoints(service);
}

private void removeHttpTransport(Service service, Port port)
{
	removeTransport(service, port, "http");
}

/**
 * Looks at the SOAP addresses of the single port. If any of them starts with the given prefix, the
 * port's name is removed from the map returned by service.getPorts(). Elements that are not
 * addresses fail the cast and are only logged at debug level.
 */
private void removeTransport(Service service, Port port, String transport)
{
	Map ports = service.getPorts();
	Port[] thePorts = new Port[1];
	thePorts[0] = port;
	ExtensibilityElement[] elements = getAllExtensibilityElements(thePorts);
	for (int i = 0;i < elements.length;i++)
	{
		try
		{
			SOAPAddress addr = (SOAPAddress) elements[i];
			if (addr.getLocationURI().startsWith(transport))
			{
				ports.remove(port.getName());
			}
		}
		catch(ClassCastException ccex)
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug("Found an Entensibility element other than a SOAP Address");
			}
		}
	}

}

private void removeHttpsTransport(Service service, Port port)
{
	removeTransport(service, port, "https");
}

private void removeJmsTransport(Service service, Port port)
{
	removeTransport(service, port, "jms");
}

private String[] getUniqueLocations(String[] locations)
{
	if ( locations.length == 0 || locations.length == 1 )
		return locations;
		
	List uniques = new ArrayList();
	uniques.add(locations[0]);
	for (int i = 1;i < locations.length;i++)
	{
		if (!knownTransport(uniques, locations[i]))
		{
			uniques.add(locations[i]);
		}
	}
			
	int numLocs = uniques.size();
	String[] uniqueLocation = new String[numLocs];
	for (int i = 0;i < numLocs;i++)
	{
		uniqueLocation[i] = (String)uniques.get(i);
	}
	return uniqueLocation;
}

private boolean knownTransport(List knownTransports, String location)
{
	String scheme = location.substring(0, location.indexOf(':') + 1);
	for (int i = 0;i < knownTransports.size();i++)
	{
		if (((String)knownTransports.get(i)).startsWith(scheme))
			return true;
	}
	return false;
}

private String[] getAllSOAPLocations(SOAPAddress[] addrs)
{
	String[] locations = new String[addrs.length];
	for (int i = 0;i < addrs.length;i++)
	{
		locations[i] = addrs[i].getLocationURI();
	}
	return locations;
}

/**
 * Filters to SOAPAddress elements first, so other extensibility elements never reach
 * getLocationURI.
 */
private String[] getAllSOAPLocations(ExtensibilityElement[]	elements)
{
	return this.getAllSOAPLocations(this.getSOAPAddresses(elements));
}

/**
 * Preserves element order. Unlike getSOAPAddressesFromExtElements, it neither removes duplicates
 * nor logs.
 */
private SOAPAddress[] getSOAPAddresses(ExtensibilityElement[] elements)
{
	List addrs = new ArrayList();
	 for (int i = 0;i < elements.length;i++)
	 {
		if (elements[i] instanceof SOAPAddress)
			 addrs.add(elements[i]);
	 }
	 int numAddrs = addrs.size();
	 SOAPAddress[] theAddrs = new SOAPAddress[numAddrs];
	 for (int i = 0;i < numAddrs;i++)
	 {
		 theAddrs[i] = (SOAPAddress)addrs.get(i);
	 }
	return theAddrs;
}

private ExtensibilityElement[] getExtensibilityElements(Port port)
{
	// Wraps the single port in an array so it shares the flattening and the debug logging.
	return this.getAllExtensibilityElements(new Port[]{port});
}

/**
 * Concatenates the extensibility elements of all given ports in port order; each port's list is
 * appended at the current end.
 */
private ExtensibilityElement[] getAllExtensibilityElements(Port[] ports)
{
	
	List elements = new ArrayList();
	for (int i = 0;i < ports.length;i++)
	{
		elements.addAll(elements.size(), ports[i].getExtensibilityElements());
	}
	int numElements = elements.size();
	ExtensibilityElement[] theElements = new ExtensibilityElement[numElements];
	for (int x = 0;x < numElements;x++)
	{
		theElements[x] = (ExtensibilityElement)elements.get(x);
	}
	
	if ( logger.isDebugEnabled() )
	{
		logger.debug("Got "+theElements.length + " Extensibility Elements ");
	}
	
	return theElements;

}

/**
 * Copies the values of the service's port map into an array in the map's iteration order, logging
 * counts at debug level.
 */
private Port[] getPorts(Service service)
{
	List thePorts = new ArrayList();
	Map thePortsMap = service.getPorts();
	if ( logger.isDebugEnabled() )
	{
		logger.debug("Got a service with "+thePortsMap.size() +" ports");
	}
	Iterator it = thePortsMap.values().iterator();
	while ( it.hasNext() )
	{
		Port thePort = (Port)it.next();
		if ( logger.isDebugEnabled() )
		{
			logger.debug(" Got a port "+thePort.getName());
		}
		thePorts.add(thePort);
	}

	int numPorts = thePorts.size();
	Port[] ports = new Port[numPorts];
	for (int x = 0;x < numPorts;x++)
	{
		ports[x] = (Port)thePorts.get(x);
	}
	if ( logger.isDebugEnabled() )
	{
		logger.debug("Got "+ports.length + " ports ");
	}
	return ports;
}

/**
 * Flattens the ports of all services in service order.
 */
private Port[] getAllPorts(Service[] services)
{
	List thePorts = new ArrayList();
	for (int i = 0;i < services.length;i++)
	{
		Port[] ports = getPorts(services[i]);
		for (int j = 0;j < ports.length;j++)
		{
			thePorts.add(ports[j]);
		}
	}
	int numPorts = thePorts.size();
	Port[] ports = new Port[numPorts];
	for (int x = 0;x < numPorts;x++)
	{
		ports[x] = (Port)thePorts.get(x);
	}
	if ( logger.isDebugEnabled() )
	{
		logger.debug("Got "+ports.length + " ports ");
	}
	return ports;
}

/**
 * Sizes the array from the map and stops early if the iterator runs out, so the slots are filled
 * in the map's iteration order.
 */
private Service[] getAllServices(Definition definition)
{
	Map servicesMap = definition.getServices();
	int numServices = servicesMap.size();
	Iterator it = servicesMap.values().iterator();
	Service[] services = new Service[numServices];
	for (int i = 0;i < numServices && it.hasNext();i++)
	{
		services[i] = (Service)it.next();
	}
	if ( logger.isDebugEnabled() )
	{
		logger.debug("Got "+services.length + " services ");
	}
	return services;
} 


/**
 * Gathers addresses port by port. Duplicates across ports are kept, while those within one port
 * are removed.
 */
private String[] getExistingEndpoints(Service service)
{
	Port[] ports = getPorts(service);
	List theEndpoints = new Vector();
	for (int i = 0;i < ports.length;i++)
	{
		String[] addrs = getExistingEndpoints(ports[i]);
		for (int x = 0;x < addrs.length;x++)
		{
			theEndpoints.add(addrs[x]);
		}
	}
	int numEndpoints = theEndpoints.size();
	String[] endpoints = new String[numEndpoints];
	for (int i = 0;i < numEndpoints;i++)
	{
		endpoints[i] = (String)theEndpoints.get(i);
	}
	return endpoints;
}

private String[] getExistingEndpoints(Port port)
{
	ExtensibilityElement[] elements = getAllExtensibilityElements(new Port[]{port});
	Vector theEndPoints = getSOAPAddressesFromExtElements(elements);
	return soapAddressToString(theEndPoints);
}

private String[] getExistingEndpoints(ExtensibilityElement[] elements)
{
	Vector theEndPoints = getSOAPAddressesFromExtElements(elements);
	return soapAddressToString(theEndPoints);
}

private String[] soapAddressToString(Vector theEndPoints)
{
		
	String[] endPoints = new String[theEndPoints.size()];
	for (int x = 0;x < theEndPoints.size();x++)
	{
		endPoints[x] = (String)theEndPoints.get(x);
	}
	return endPoints;
}
/**
 * Returns each distinct SOAP address location once, in first-seen order. The cast-and-catch skips
 * other element types and logs them at debug level.
 */
private Vector getSOAPAddressesFromExtElements(ExtensibilityElement[] elements)
{

	Vector theEndPoints = new Vector();
	for (int i = 0;i < elements.length;i++)
	{
		try
		{
			SOAPAddress addr = (SOAPAddress) elements[i];
			if ( logger.isDebugEnabled() )
			{
				logger.debug("Got Endpoint "+addr.getLocationURI());
			}
			if (!theEndPoints.contains(addr.getLocationURI()))
			{
				theEndPoints.add(addr.getLocationURI());
			}
		}
		catch(ClassCastException ccex)
		{
			if ( logger.isDebugEnabled() )
			{
				logger.debug("Found an Entensibility element other than a SOAP Address");
			}
		}
	}
	return theEndPoints;
}

private void changeEndpointToHttps(SOAPAddress addr)
{
	changeEndpointTransport(addr, "https");
}

private void changeEndpointToHttp(SOAPAddress addr)
{		
	changeEndpointTransport(addr, "http");
}

private void changeEndpointToJms(SOAPAddress addr, String metadata)
{		
	// A JMS address is built whole as "jms:" followed by the metadata, and the old address is
	// discarded.
	String endpoint = "jms:"+metadata;
	addr.setLocationURI(endpoint);
}

private void changeEndpointTransport(SOAPAddress addr, String newTransport)
{		
	String endpoint = addr.getLocationURI();
	int location = endpoint.indexOf(':');
	String newEndpoint = newTransport+endpoint.substring(location);
	addr.setLocationURI(newEndpoint);
}

private void addHttpTransportPort(Service service, Port theOriginalPort, int numGenerated, String appName)
{
	addTransportPort(service, theOriginalPort, numGenerated, "http", false, appName);		
}

private void addHttpsTransportPort(Service service, Port theOriginalPort, int numGenerated, String appName)
{
	addTransportPort(service, theOriginalPort, numGenerated, "https", false, appName);	
}

/**
 * For JMS the transport string already holds the full address "jms:<metadata>". replaceURL tells
 * addTransportPort to use it verbatim.
 */
private void addJmsTransportPort(Service service, Port theOriginalPort, int numGenerated, String metadata, String appName)
{
	addTransportPort(service, theOriginalPort, numGenerated, "jms:"+metadata, true, appName);
}

	/**
	 * Creates a port named after the original plus the counter, sharing its binding and
	 * documentation, and adds it to the service before giving it an address. The address comes
	 * from the transport manager's endpoint for the transport. For http and https only the part
	 * from the first colon on is kept and the transport name is prefixed; for JMS the transport
	 * string is used as it is.
	 */
	private void addTransportPort(Service service, Port theOriginalPort, int numGenerated, String transport, boolean replaceURL, String appName)
	{
		Port[] ports = new Port[]{theOriginalPort};
		Port newPort = new PortImpl();		
		
		newPort.setName(theOriginalPort.getName()+numGenerated);
		newPort.setBinding(theOriginalPort.getBinding());
		newPort.setDocumentationElement(theOriginalPort.getDocumentationElement());		
		service.addPort(newPort);
		
		ExtensibilityElement[] elements = getAllExtensibilityElements(ports);		
		Vector theEndPoints = new Vector();
		String[] endpoints = transportMgr.getEndpoints(appName);
		String endpoint = getEndpointForTransport(endpoints, transport, appName);
		for (int i = 0;i < elements.length;i++)
		{
			try
			{
				SOAPAddress addr = (SOAPAddress) elements[i];
				if ( logger.isDebugEnabled() )
				{
					logger.debug("Got Endpoint "+addr.getLocationURI());
				}
				if (endpoint == null)
				{
					endpoint = addr.getLocationURI();
				}
				if (!theEndPoints.contains(endpoint))
				{
					theEndPoints.add(endpoint);
				}
			}
			catch(ClassCastException ccex)
			{
				if ( logger.isDebugEnabled() )
				{
					logger.debug("Found an Entensibility element other than a SOAP Address");
				}
			}
		}
		// When the original port has no SOAP address, as with a port synthesised in
		// handleTransportsAndGetEndpoints, the endpoint is still added. The new port therefore
		// always receives exactly one address.
		if (theEndPoints.size() == 0)
		{
			if ( replaceURL )
			{
				theEndPoints.add(transport);
			}
			else
			{
				theEndPoints.add(endpoint);
			}
		}
		for (int x = 0;x < theEndPoints.size();x++)
		{
			String theEndpoint = (String)theEndPoints.get(x);
			if ( !replaceURL )
			{
				theEndpoint = transport+theEndpoint.substring(theEndpoint.indexOf(":"));
			}
			else
			{
				theEndpoint = transport;
			}
			setSOAPAddress(newPort, theEndpoint);
		}	
	}
   
 /**
  * Appends a new soap:address element with the given location to the port's extensibility
  * elements.
  */
 private void setSOAPAddress(Port port, String endpoint)
	{        
		SOAPAddress _address = new SOAPAddressImpl();
		_address.setLocationURI(endpoint);       
		port.addExtensibilityElement(_address);
	}

/**
 * Starts the transport named "HTTP transport" only when the manager returns null for that name.
 */
private void checkForHttpListener() throws TransportException
{
	// check if the HTTP listener is running
		if (transportMgr.getTransportByName("HTTP transport") == null)
		{
			transportMgr.startTransport("HTTP transport");
		}
}

private void checkForHttpsListener() throws TransportException
{
	// check if the HTTPS listener is running
	if (transportMgr.getTransportByName("HTTPS transport") == null)
	{
		transportMgr.startTransport("HTTPS transport");
	}
}

/**
 * Compares only the two bindings' QNames, local part and namespace URI. The ports' own names and
 * addresses play no part.
 */
private boolean arePortsEqual(Port portA, Port portB)
{
	Binding bindingA = portA.getBinding();
	Binding bindingB = portB.getBinding();
	if (bindingA.getQName().getLocalPart().equals(bindingB.getQName().getLocalPart()) &&
		bindingA.getQName().getNamespaceURI().equals(bindingB.getQName().getNamespaceURI()))
	{
		return true;
	}
	
	return false;
}

/**
 * Starts the named transport only when the manager returns null for that name.
 */
private void checkForJmsListener(String transport) throws TransportException
{
	if (transportMgr.getTransportByName(transport) == null)
	{
		transportMgr.startTransport(transport);
	}
}

/**
 * Serialises the definition to the path, truncating any existing file. The writer is closed even
 * when writing fails.
 */
private void writeWSDL(Definition wsdlDef, String location) 
 throws WSDLException, IOException
 {
 	 WSDLWriter wsdlWriter = WSDLFactory.newInstance().newWSDLWriter();	 
        Writer writer = new FileWriter(location, false);
        try
        {
        wsdlWriter.writeWSDL(wsdlDef, writer); 
        }
        finally
        {
        writer.close();
        }
 }
 
	/**
	 * For each SOAP address that parses as a java.net.URL, replaces the location with the
	 * transport manager's endpoint for that protocol, or with "<protocol>://<host>/ccx/<appName>"
	 * when none is registered. Addresses whose scheme has no URL handler, such as jms, raise
	 * MalformedURLException and stay as they are.
	 */
	public void convertEndpointsToCurrentHost(Service[] services, Port[] ports, ExtensibilityElement[] elements, String appName)
	{
		transportMgr.getHost();
		int numGenerated = 0;
		for (int i = 0;i < elements.length;i++)
		{
			try
			{
				SOAPAddress addr = (SOAPAddress) elements[i];
				try
				{
					// The URL is built only to read the protocol. The endpoint list is fetched
					// again from the transport manager for every address.
					URL tmpAddr = new URL(addr.getLocationURI());
					String[] endpoints = transportMgr.getEndpoints(appName);
					String protocol = tmpAddr.getProtocol();
					String endpoint = getEndpointForTransport(endpoints, protocol, appName);
					if (endpoint == null)
					{
						endpoint=addr.getLocationURI();
					}
					addr.setLocationURI(endpoint);
				}
				catch(MalformedURLException ex)
				{
				}
			}
			catch(ClassCastException ccex)
			{
				if ( logger.isDebugEnabled() )
				{
					logger.debug("Found an Entensibility element other than a SOAP Address");
				}
			}
		}
	}
	
public String getEndpointForTransport(String[] endpoints, String transport, String appName)
{
	String endpoint = null;
	
	for (int i = 0;i < endpoints.length;i++)
	{
		if (endpoints[i] != null && endpoints[i].startsWith(transport+":"))
		{
			endpoint = endpoints[i];
		}
	}
	if (endpoint == null)
		endpoint = transport+"://"+transportMgr.getHost()+"/ccx/"+appName;
	return endpoint;
}

}
