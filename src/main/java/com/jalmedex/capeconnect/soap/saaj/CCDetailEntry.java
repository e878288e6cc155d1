package com.jalmedex.capeconnect.soap.saaj;

import com.jalmedex.xml.dom.CCElement;

import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;

/** JalmeDex implementation of the SAAJ DetailEntry class.
 *  @see javax.xml.soap.DetailEntry
 */
public class CCDetailEntry extends CCSoapElement implements DetailEntry
{
  /**
   * DOM element and constants stay null.
   */
  protected CCDetailEntry(Name name)
  {
    super(name);
  }

  /**
   * Wraps an existing DOM element under the given name.
   */
  protected CCDetailEntry(CCElement element, SAAJConstants constants, Name name)
  {
    super(element, constants, name);
  }
}
