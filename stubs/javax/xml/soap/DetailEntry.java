/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

/**
 * An entry of a SOAP fault's detail.
 */
public interface DetailEntry extends SOAPElement
{
}
