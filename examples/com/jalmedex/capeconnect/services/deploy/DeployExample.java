package com.jalmedex.capeconnect.services.deploy;

import com.jalmedex.capeconnect.application.ServerApplicationContext;
import com.jalmedex.capeconnect.module.ModuleRegistry;
import com.jalmedex.capeconnect.servletengine.ServletEngine;
import com.jalmedex.capeconnect.transport.manager.TransportManager;
import com.jalmedex.capeconnect.wscontainer.WSContainer;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the server's part for the deployment service: makes the module registry and the
 * modules on directories under the server directory it is given (temp, webservices, and the
 * servlet engine's tomcat/webapps, Tomcat on a free loopback port), initialises the service,
 * deploys each archive named (a .war as a web application, anything else as a web service,
 * named after the file), prints what each deployment gives, and stops the servlet engine.
 *
 * Usage: DeployExample serverDir archive...
 */
public class DeployExample {

   /**
    * Runs the example.
    *
    * @param args the server directory, then the archives to deploy
    * @throws Exception if the server's modules cannot be made or the service not initialised
    */
   public static void main(String[] args) throws Exception {
      if (args.length < 2) {
         System.err.println("usage: DeployExample serverDir archive.wsar|archive.war...");
         System.exit(2);
      }
      File _serverDir = new File(args[0]);
      File _tempDir = new File(_serverDir, "temp");
      File _webservicesDir = new File(_serverDir, "webservices");
      _tempDir.mkdirs();
      _webservicesDir.mkdirs();

      ModuleRegistry _registry = new ModuleRegistry(_tempDir.getPath());
      ServletEngine _engine = new ServletEngine(new File(_serverDir, "tomcat").getPath(), 0, new String[0]);
      _engine.start();
      try {
         _registry.registerModule("wscontainer", new WSContainer(_webservicesDir.getPath(), _registry, new String[0]));
         _registry.registerModule("servletengine", _engine);
         Map _transports = new HashMap();
         _transports.put("HTTP transport", "http");
         TransportManager _manager = new TransportManager(new URL(_engine.getBaseEndpoints()[0]).getAuthority(), _transports);
         _manager.startTransport("HTTP transport");
         _registry.registerModule("transportmgr", _manager);

         Map _params = new HashMap();
         _params.put("wscontainer.module.name", "wscontainer");
         _params.put("servletengine.module.name", "servletengine");
         _params.put("transportmgr.module.name", "transportmgr");
         DeploymentServiceImpl _service = new DeploymentServiceImpl();
         _service.init(new ServerApplicationContext(_params, _registry, null));

         for (int i = 1; i < args.length; i++) {
            File _archive = new File(args[i]).getAbsoluteFile();
            String _name = _archive.getName().replaceFirst("\\.[^.]*$", "");
            try {
               DeploymentInfo _info = _archive.getName().endsWith(".war")
                     ? _service.deployLocalWebApp(_name, _archive.getPath(), true)
                     : _service.deployLocalWebService(_name, _archive.getPath(), true, null);
               System.out.println(_info.getName() + ": enabled=" + _info.isEnabled()
                                  + " endpoints=" + Arrays.asList(_info.getEndpoints()));
            }
            catch (DeploymentException e) {
               System.out.println(_name + ": " + e.getMessage());
            }
         }
      }
      finally {
         _engine.stop();
      }
   }
}
