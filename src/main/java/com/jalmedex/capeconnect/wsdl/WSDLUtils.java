package com.jalmedex.capeconnect.wsdl;

import java.net.URL;

import javax.wsdl.Definition;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

/**
 * WSDL helpers.
 */
public final class WSDLUtils {

   /** Only static methods. */
   private WSDLUtils() {
   }

   /**
    * Reads a WSDL document with the documents it imports.
    *
    * @param aURL where the WSDL is
    * @return its definition
    * @throws WSDLException if it cannot be read or is not WSDL
    */
   public static Definition parseWSDL(URL aURL) throws WSDLException {
      WSDLReader _reader = WSDLFactory.newInstance().newWSDLReader();
      _reader.setFeature("javax.wsdl.verbose", false);
      return _reader.readWSDL(aURL.toExternalForm());
   }
}
