/*
 * Stands in for the SAAJ 1.1 API (javax.xml.soap), which no package registry serves; written from
 * the callers in com.jalmedex.capeconnect.soap.saaj, holding only the members they implement or call.
 */
package javax.xml.soap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The MIME headers of a message or part, in the order they were added. Header names compare
 * ignoring case.
 */
public class MimeHeaders
{
  private final List headers = new ArrayList();

  /**
   * @param name a header name
   * @return the values of the headers of that name, or null when there is none
   */
  public String[] getHeader(String name)
  {
    List _values = new ArrayList();
    for (int i = 0 ; i < this.headers.size() ; i++)
    {
      MimeHeader _header = (MimeHeader) this.headers.get(i);
      if (_header.getName().equalsIgnoreCase(name))
        _values.add(_header.getValue());
    }
    return _values.isEmpty() ? null : (String[]) _values.toArray(new String[_values.size()]);
  }

  /**
   * Replaces the value of the first header of that name and removes the later ones; adds the header
   * when there is none.
   * @param name the header name
   * @param value its value
   * @throws IllegalArgumentException when the name is null or empty
   */
  public void setHeader(String name, String value)
  {
    checkName(name);
    boolean _replaced = false;
    for (int i = 0 ; i < this.headers.size() ; i++)
    {
      MimeHeader _header = (MimeHeader) this.headers.get(i);
      if (_header.getName().equalsIgnoreCase(name))
      {
        if (_replaced)
          this.headers.remove(i--);
        else
        {
          this.headers.set(i, new MimeHeader(_header.getName(), value));
          _replaced = true;
        }
      }
    }
    if (!_replaced)
      this.headers.add(new MimeHeader(name, value));
  }

  /**
   * Adds a header after the others.
   * @param name the header name
   * @param value its value
   * @throws IllegalArgumentException when the name is null or empty
   */
  public void addHeader(String name, String value)
  {
    checkName(name);
    this.headers.add(new MimeHeader(name, value));
  }

  /** @param name the name of the headers removed */
  public void removeHeader(String name)
  {
    for (Iterator _it = this.headers.iterator() ; _it.hasNext() ; )
      if (((MimeHeader) _it.next()).getName().equalsIgnoreCase(name))
        _it.remove();
  }

  /** Removes all the headers. */
  public void removeAllHeaders()
  {
    this.headers.clear();
  }

  /** @return an Iterator over all the MimeHeader objects */
  public Iterator getAllHeaders()
  {
    return new ArrayList(this.headers).iterator();
  }

  /**
   * @param names header names
   * @return an Iterator over the MimeHeader objects with one of these names
   */
  public Iterator getMatchingHeaders(String[] names)
  {
    return select(names, true);
  }

  /**
   * @param names header names
   * @return an Iterator over the MimeHeader objects with none of these names
   */
  public Iterator getNonMatchingHeaders(String[] names)
  {
    return select(names, false);
  }

  private Iterator select(String[] names, boolean match)
  {
    List _result = new ArrayList();
    for (int i = 0 ; i < this.headers.size() ; i++)
    {
      MimeHeader _header = (MimeHeader) this.headers.get(i);
      boolean _found = false;
      for (int j = 0 ; names != null && j < names.length && !_found ; j++)
        _found = _header.getName().equalsIgnoreCase(names[j]);
      if (_found == match)
        _result.add(_header);
    }
    return _result.iterator();
  }

  private static void checkName(String name)
  {
    if (name == null || name.length() == 0)
      throw new IllegalArgumentException("a MIME header name must not be null or empty");
  }
}
