package com.jalmedex.capeconnect.servletengine;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.I18NHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.catalina.Container;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.ContextConfig;
import org.apache.catalina.startup.Tomcat;

/**
 * The servlet engine: an embedded Tomcat listening on the loopback address, which serves each
 * web application from its war in the webapps directory (<code>webapps</code> under the base
 * directory) at the context of the war's name. Started, it serves the wars found there.
 */
public class ServletEngine {

   private static final Logger logger = LogControl.getLogger(ServletEngine.class);

   private static final I18NHelper resources = I18NHelper.getInstance(ServletEngine.class);

   private static final String ADDRESS  = "127.0.0.1";
   private static final String WAR_EXT  = ".war";

   private Tomcat   tomcat;
   private File     webappsDir;
   private String[] protectedContexts;

   /**
    * Constructor; the engine serves nothing until started.
    *
    * @param aBaseDir           the base directory of the engine
    * @param aPort              the HTTP port, or 0 for a free one
    * @param aProtectedContexts the contexts that cannot be deployed over
    */
   public ServletEngine(String aBaseDir, int aPort, String[] aProtectedContexts) {
      webappsDir = new File(aBaseDir, "webapps").getAbsoluteFile();
      protectedContexts = aProtectedContexts;
      tomcat = new Tomcat();
      tomcat.setBaseDir(new File(aBaseDir).getAbsolutePath());
      tomcat.setPort(aPort);
      tomcat.getConnector().setProperty("address", ADDRESS);
      tomcat.getHost().setAppBase(webappsDir.getPath());
   }

   /**
    * Starts the engine and the web applications of the webapps directory.
    *
    * @throws ServletEngineException if the engine cannot start
    */
   public synchronized void start() throws ServletEngineException {
      try {
         Files.createDirectories(webappsDir.toPath());
         tomcat.start();
      }
      catch (Exception e) {
         throw new ServletEngineException(resources.msg("servletengine.error.start", e.toString()), e);
      }
      File[] _wars = webappsDir.listFiles();
      for (int i = 0; i < _wars.length; i++) {
         String _name = _wars[i].getName();
         if (_name.endsWith(WAR_EXT) && _wars[i].isFile()) {
            try {
               addWebApplication(_name.substring(0, _name.length() - WAR_EXT.length()), _wars[i]);
            }
            catch (ServletEngineException e) {
               logger.warning(resources.msg("servletengine.warn.redeploy", _wars[i], e.getMessage()), e);
            }
         }
      }
   }

   /**
    * Stops the engine.
    *
    * @throws ServletEngineException if it does not stop cleanly
    */
   public synchronized void stop() throws ServletEngineException {
      try {
         tomcat.stop();
         tomcat.destroy();
      }
      catch (LifecycleException e) {
         throw new ServletEngineException(resources.msg("servletengine.error.stop", e.toString()), e);
      }
   }

   /**
    * @return the directory that holds the wars
    */
   public String getWebappsDir() {
      return webappsDir.getPath();
   }

   /**
    * @param aContext a context, without its leading slash
    * @return true if it cannot be deployed over
    */
   public boolean isContextProtected(String aContext) {
      return Arrays.asList(protectedContexts).contains(aContext);
   }

   /**
    * Serves a war at a context, in place of what was served there.
    *
    * @param aContext the context, without its leading slash
    * @param aWar     the war
    * @throws ServletEngineException if the web application does not start
    */
   public synchronized void addWebApplication(String aContext, File aWar) throws ServletEngineException {
      Container _old = tomcat.getHost().findChild("/" + aContext);
      if (_old != null) {
         tomcat.getHost().removeChild(_old);
      }
      StandardContext _context = new StandardContext();
      _context.setName("/" + aContext);
      _context.setPath("/" + aContext);
      _context.setDocBase(aWar.getAbsolutePath());
      _context.setUnpackWAR(false);
      _context.setParentClassLoader(ServletEngine.class.getClassLoader());
      ContextConfig _config = new ContextConfig();
      _config.setDefaultWebXml(tomcat.noDefaultWebXmlPath());
      _context.addLifecycleListener(_config);

      // what Tomcat's default web.xml gives every application, less JSP: static files
      Wrapper _default = Tomcat.addServlet(_context, "default", "org.apache.catalina.servlets.DefaultServlet");
      _default.setLoadOnStartup(1);
      _default.setOverridable(true);
      _context.addServletMappingDecoded("/", "default");
      Tomcat.addDefaultMimeTypeMappings(_context);
      _context.addWelcomeFile("index.html");

      try {
         tomcat.getHost().addChild(_context);
      }
      catch (IllegalStateException e) {
         tomcat.getHost().removeChild(_context);
         throw new ServletEngineException(resources.msg("servletengine.error.add", aContext), e);
      }
      if (!_context.getState().isAvailable()) {
         tomcat.getHost().removeChild(_context);
         throw new ServletEngineException(resources.msg("servletengine.error.add", aContext));
      }
   }

   /**
    * Stops serving a web application and deletes its war.
    *
    * @param aContext the context, without its leading slash
    * @throws ServletEngineException if nothing is served there or the war cannot be deleted
    */
   public synchronized void removeWebApplication(String aContext) throws ServletEngineException {
      Container _context = tomcat.getHost().findChild("/" + aContext);
      if (_context == null) {
         throw new ServletEngineException(resources.msg("servletengine.error.unknown", aContext));
      }
      tomcat.getHost().removeChild(_context);
      try {
         Files.deleteIfExists(new File(webappsDir, aContext + WAR_EXT).toPath());
      }
      catch (IOException e) {
         throw new ServletEngineException(resources.msg("servletengine.error.remove", aContext, e.toString()), e);
      }
   }

   /**
    * @return the contexts served, without their leading slash
    */
   public synchronized String[] getContextList() {
      Container[] _children = tomcat.getHost().findChildren();
      List _contexts = new ArrayList();
      for (int i = 0; i < _children.length; i++) {
         _contexts.add(_children[i].getName().substring(1));
      }
      return (String[])_contexts.toArray(new String[_contexts.size()]);
   }

   /**
    * @return the URL of the engine's root, such as "http://127.0.0.1:8080/"
    */
   public String[] getBaseEndpoints() {
      return new String[] { "http://" + ADDRESS + ":" + tomcat.getConnector().getLocalPort() + "/" };
   }
}
