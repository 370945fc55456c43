package com.evtavel.util;

/**
 * An exception that signifies that a certain method has not been implemented yet.  Should
 * be used only when code paths are encountered which have been planned out but not yet coded.
 *
 */
public class NotImplementedException extends RuntimeException
{
  /**
   * Unchecked, so methods need not declare it.
   */
  public NotImplementedException()
  {
  }

  public NotImplementedException(String sMessage)
  {
    super(sMessage);
  }
}
