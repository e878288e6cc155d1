package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.utils.TypeUtils;
import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPHeaderElement;

/**
 * SOAP header entry 
 */
public class CCSoapHeaderElement extends CCSoapElement
    implements SOAPHeaderElement 
{
    /**
     * Creates an empty element.
     * @param constants The SOAP definitions for version, namespace, etc
     * @param name The element name of the new element
     */
    public CCSoapHeaderElement(SAAJConstants constants, Name name)
    {
        super(constants, name);
    }

    /**
     * Creates a facade around an existing element.
     * @param element The element to decorate. The element 
     * name should match that supplied
     * @param constants The SOAP definitions for version, namespace, etc
     * @param name The name of the element.
     */
    protected CCSoapHeaderElement(CCElement element, 
                                  SAAJConstants constants, 
                                  Name name)
    {
        super(element, constants, name);
    }

    public void setActor(String role)
    {
        // The attribute name comes from the version constants; a null role removes the attribute.
        Name name = constants.getRoleName();
        if(role == null)
            domElement.removeAttributeNS(name.getURI(), name.getLocalName());
        else
        {
            domElement.setAttributeNS(name.getURI(), 
                                      name.getLocalName(), 
                                      role);
        }
    }

    public String getActor()
    {
        Name name = constants.getRoleName();
        String result = domElement.getAttributeNS(name.getURI(), 
                                                  name.getLocalName());
        // A missing attribute reads as an empty string, which is mapped to null, so an explicitly
        // empty role also reads as null.
        if(result.length() == 0)
            result = null;
        return result;
    }


    public void setMustUnderstand(boolean mustUnderstand)
    {
        Name name = constants.getMustUnderstandName();
        // The attribute text for true or false comes from the version constants.
        domElement.setAttributeNS(name.getURI(),
                                  name.getLocalName(),
                                  constants.getMustUnderstandValue(mustUnderstand));
    }

    public boolean getMustUnderstand()
    {
        Name name = constants.getMustUnderstandName();
        String result = domElement.getAttributeNS(name.getURI(),
                                                  name.getLocalName());
        // A missing attribute means false; otherwise the text is parsed by TypeUtils.getboolean.
        return  (result.length() == 0) 
            ? false 
            : TypeUtils.getboolean(result);
    }

}
