package com.jalmedex.capeconnect.configstore;

import com.jalmedex.utils.I18NHelper;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML configuration file whose elements are bound to objects.
 *
 * An element is bound to a class by setting, for each of its attributes and child elements,
 * the field of the same name (names the class has no field for are passed over):
 * a String field takes the text, a boolean field is true for the text "true", and a field of
 * another type takes the child element bound to that type.
 */
public class ConfigStore {

   private static final I18NHelper resources = I18NHelper.getInstance(ConfigStore.class);

   private static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

   private URL      url;
   private Document document;

   private ConfigStore(URL aURL, Document aDocument) {
      url = aURL;
      document = aDocument;
   }

   /**
    * Reads a configuration file.
    *
    * @param aURL where the file is
    * @return the store of that file
    * @throws ConfigStoreException if it cannot be read or parsed
    */
   public static ConfigStore getConfigStore(URL aURL) throws ConfigStoreException {
      try {
         DocumentBuilderFactory _factory = DocumentBuilderFactory.newInstance();
         _factory.setNamespaceAware(true);
         InputStream _in = aURL.openStream();
         try {
            return new ConfigStore(aURL, _factory.newDocumentBuilder().parse(_in, aURL.toExternalForm()));
         }
         finally {
            _in.close();
         }
      }
      catch (Exception e) {
         throw new ConfigStoreException(resources.msg("configstore.error.read", aURL, e.getLocalizedMessage()), e);
      }
   }

   /**
    * Binds the first element of a name to a new object of a class.
    *
    * @param anElementName the local name of the element
    * @param aClass        the class, with a constructor without arguments
    * @return the bound object
    * @throws ConfigStoreException if there is no such element or it does not bind to the class
    */
   public Object getObject(String anElementName, Class aClass) throws ConfigStoreException {
      Element _element = document.getDocumentElement();
      if (!anElementName.equals(_element.getLocalName())) {
         _element = (Element)document.getElementsByTagNameNS("*", anElementName).item(0);
      }
      if (_element == null) {
         throw new ConfigStoreException(resources.msg("configstore.error.noelement", anElementName, url), null);
      }
      return bind(_element, aClass);
   }

   private Object bind(Element anElement, Class aClass) throws ConfigStoreException {
      try {
         Constructor _constructor = aClass.getDeclaredConstructor();
         _constructor.setAccessible(true);
         Object _object = _constructor.newInstance();

         NamedNodeMap _attrs = anElement.getAttributes();
         for (int i = 0; i < _attrs.getLength(); i++) {
            Attr _attr = (Attr)_attrs.item(i);
            if (!XMLNS_URI.equals(_attr.getNamespaceURI())) {
               setField(_object, _attr.getLocalName(), _attr);
            }
         }
         NodeList _children = anElement.getChildNodes();
         for (int i = 0; i < _children.getLength(); i++) {
            Node _child = _children.item(i);
            if (_child.getNodeType() == Node.ELEMENT_NODE) {
               setField(_object, _child.getLocalName(), _child);
            }
         }
         return _object;
      }
      catch (ConfigStoreException e) {
         throw e;
      }
      catch (Exception e) {
         throw new ConfigStoreException(resources.msg("configstore.error.bind", anElement.getLocalName(),
                                                      aClass.getName(), e.toString()), e);
      }
   }

   private void setField(Object anObject, String aName, Node aValue) throws Exception {
      Field _field;
      try {
         _field = anObject.getClass().getDeclaredField(aName);
      }
      catch (NoSuchFieldException e) {
         // a setting that the class does not hold is passed over
         return;
      }
      _field.setAccessible(true);
      Class _type = _field.getType();
      if (_type == String.class) {
         _field.set(anObject, aValue.getTextContent().trim());
      }
      else if (_type == boolean.class) {
         _field.setBoolean(anObject, Boolean.valueOf(aValue.getTextContent().trim()).booleanValue());
      }
      else {
         _field.set(anObject, bind((Element)aValue, _type));
      }
   }
}
