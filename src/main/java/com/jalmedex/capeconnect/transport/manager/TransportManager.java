package com.jalmedex.capeconnect.transport.manager;

import com.jalmedex.capeconnect.transport.TransportException;
import com.jalmedex.utils.I18NHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Knows the server's transports by name, which of them are started, and the host that the
 * server's endpoints name. An application is reached on a started transport at
 * <code>scheme://host/ccx/appName</code>.
 */
public class TransportManager {

   private static final I18NHelper resources = I18NHelper.getInstance(TransportManager.class);

   private String host;
   private Map    transports;
   private List   started = new ArrayList();

   /**
    * Constructor; no transport is started.
    *
    * @param aHost       the host (and port, if any) that endpoints name
    * @param aTransports the URL scheme of each transport by its name, e.g. "HTTP transport" to "http"
    */
   public TransportManager(String aHost, Map aTransports) {
      host = aHost;
      transports = aTransports;
   }

   /**
    * @return the host (and port, if any) that endpoints name
    */
   public String getHost() {
      return host;
   }

   /**
    * Starts a transport; starting it again does nothing.
    *
    * @param aName the name of the transport
    * @throws TransportException if no transport has that name
    */
   public synchronized void startTransport(String aName) throws TransportException {
      if (!transports.containsKey(aName)) {
         throw new TransportException(resources.msg("transportmgr.error.unknown", aName));
      }
      if (!started.contains(aName)) {
         started.add(aName);
      }
   }

   /**
    * @param aName the name of a transport
    * @return the URL scheme of the transport if it is started, or null
    */
   public synchronized String getTransportByName(String aName) {
      return started.contains(aName) ? (String)transports.get(aName) : null;
   }

   /**
    * @param anAppName the name of an application
    * @return the application's endpoint on each started transport, in the order they started
    */
   public synchronized String[] getEndpoints(String anAppName) {
      String[] _endpoints = new String[started.size()];
      for (int i = 0; i < _endpoints.length; i++) {
         _endpoints[i] = transports.get(started.get(i)) + "://" + host + "/ccx/" + anAppName;
      }
      return _endpoints;
   }
}
