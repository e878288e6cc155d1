package com.jalmedex.capeconnect.soap.saaj;

import javax.xml.soap.Name;

/**
 * An XML name. Two names are equal when their namespace URIs (null standing for none) and local
 * names are; the prefix plays no part.
 */
public class CCName implements Name
{
  private String localName;
  private String prefix;
  private String uri;

  /**
   * @param localName the local name
   * @param prefix the namespace prefix, or null
   * @param uri the namespace URI, or null for none
   */
  public CCName(String localName, String prefix, String uri)
  {
    this.localName = localName;
    this.prefix = prefix;
    this.uri = uri;
  }

  public String getLocalName()
  {
    return this.localName;
  }

  public String getPrefix()
  {
    return this.prefix;
  }

  public String getURI()
  {
    return this.uri;
  }

  /** @param localName the local name */
  public void setLocalName(String localName)
  {
    this.localName = localName;
  }

  /** @param prefix the namespace prefix, or null */
  public void setPrefix(String prefix)
  {
    this.prefix = prefix;
  }

  /** @param uri the namespace URI, or null for none */
  public void setURI(String uri)
  {
    this.uri = uri;
  }

  public String getQualifiedName()
  {
    return (this.prefix == null || this.prefix.length() == 0) ? this.localName : this.prefix + ":" + this.localName;
  }

  public boolean equals(Object other)
  {
    if (!(other instanceof Name))
      return false;
    Name name = (Name) other;
    return uriOf(this.uri).equals(uriOf(name.getURI())) && String.valueOf(this.localName).equals(String.valueOf(name.getLocalName()));
  }

  public int hashCode()
  {
    return uriOf(this.uri).hashCode() * 31 + String.valueOf(this.localName).hashCode();
  }

  /**
   * @return the qualified name, after its namespace URI in braces when it has one
   */
  public String toString()
  {
    return (uriOf(this.uri).length() == 0 ? "" : "{" + this.uri + "}") + this.getQualifiedName();
  }

  private static String uriOf(String uri)
  {
    return uri == null ? "" : uri;
  }
}
