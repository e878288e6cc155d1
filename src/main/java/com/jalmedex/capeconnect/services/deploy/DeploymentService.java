package com.jalmedex.capeconnect.services.deploy;

import javax.activation.DataHandler;

/**
 * The operations of the deployment service: it deploys, undeploys and lists the web services
 * of the web services container and the web applications of the servlet engine.
 */
public interface DeploymentService {

   /**
    * Deploys a web service archive (.wsar) found on the server's file system.
    *
    * @param  appName               the name of the application
    * @param  webServiceFileName    the full path of the archive
    * @param  overwriteDeployment   true to replace an application of the same name
    * @param  transports            the transports the service is to be exposed on, or none
    * @return what was deployed and its endpoints
    * @throws DeploymentException if the deployment failed
    */
   DeploymentInfo deployLocalWebService(String appName, String webServiceFileName,
                                        boolean overwriteDeployment,
                                        TransportInfo[] transports) throws DeploymentException;

   /**
    * Deploys a web application archive (.war) found on the server's file system.
    *
    * @param  context               the context of the web application
    * @param  webAppFileName        the full path of the archive
    * @param  overwriteDeployment   true to replace a web application of the same context
    * @return what was deployed and its endpoints
    * @throws DeploymentException if the deployment failed
    */
   DeploymentInfo deployLocalWebApp(String context, String webAppFileName,
                                    boolean overwriteDeployment) throws DeploymentException;

   /**
    * Deploys a web service archive handed as data.
    *
    * @param  appName               the name of the application
    * @param  wsarDataHandler       gives the archive's bytes
    * @param  overwriteDeployment   true to replace an application of the same name
    * @param  transports            the transports the service is to be exposed on, or none
    * @return what was deployed and its endpoints
    * @throws DeploymentException if the deployment failed
    */
   DeploymentInfo deployRemoteWebService(String appName, DataHandler wsarDataHandler,
                                         boolean overwriteDeployment,
                                         TransportInfo[] transports) throws DeploymentException;

   /**
    * Deploys a web application archive handed as data.
    *
    * @param  context               the context of the web application
    * @param  warDataHandler        gives the archive's bytes
    * @param  overwriteDeployment   true to replace a web application of the same context
    * @return what was deployed and its endpoints
    * @throws DeploymentException if the deployment failed
    */
   DeploymentInfo deployRemoteWebApp(String context, DataHandler warDataHandler,
                                     boolean overwriteDeployment) throws DeploymentException;

   /**
    * Removes a web service.
    *
    * @param appName the name of the application
    * @throws DeploymentException if it could not be removed
    */
   void undeployWebService(String appName) throws DeploymentException;

   /**
    * Removes a web application.
    *
    * @param webAppName the context of the web application
    * @throws DeploymentException if it could not be removed
    */
   void undeployWebApp(String webAppName) throws DeploymentException;

   /**
    * Lists the deployed web services.
    *
    * @return the name, description and state of each
    * @throws DeploymentException if the list could not be made
    */
   ApplicationInfo[] getDeployedApplications() throws DeploymentException;

   /**
    * Gets the distinct SOAP endpoints of a deployed web service.
    *
    * @param appName the name of the application
    * @return its endpoints, or none if they could not be read
    * @throws DeploymentException if they could not be read
    */
   String[] getApplicationEndpoints(String appName) throws DeploymentException;

   /**
    * Lists the deployed web applications.
    *
    * @return their contexts
    * @throws DeploymentException if there is no servlet engine
    */
   String[] getDeployedWebApplications() throws DeploymentException;
}
