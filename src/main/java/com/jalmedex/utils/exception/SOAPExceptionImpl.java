package com.jalmedex.utils.exception;

import javax.xml.soap.SOAPException;

/**
 * A SOAPException with its cause.
 */
public class SOAPExceptionImpl extends SOAPException
{
  /**
   * @param aMessage the description of the error
   * @param aCause the exception that caused it
   */
  public SOAPExceptionImpl(String aMessage, Throwable aCause)
  {
    super(aMessage, aCause);
  }
}
