package com.evtavel.ejb.persistence;

import com.evtavel.util.NestedException;

import java.io.Serializable;

/**
 * Thrown when persistence operations cannot be carried out for any reason.
 */

public
class PersistenceException
    extends NestedException
    implements Serializable
{
  /**
   * Construct PersistenceException with default values
   */
  public PersistenceException() {
    super();
  }

  /**
   * Construct PersistenceException with given string
   */

  public PersistenceException(String sMessage) {
    super(sMessage);
  }

  /**
   * Construct PersistenceException with given exception
   */

  public PersistenceException(Exception e) {
    super(e);
  }

  /**
   * Construct PersistenceException with given string and nested exception
   */

  public PersistenceException(Exception e, String sMessage) {
    // Takes the cause first and the message second, the reverse of Throwable's own (message,
    // cause) order.
    super(e, sMessage);
  }

  /**
   * Construct PersistenceException with given throwable
   */

  public PersistenceException(Throwable t) {
    // Takes any Throwable, including Errors, where the constructor above takes only Exceptions.
    super(t);
  }

  /**
   * Construct PersistenceException with given string and nested throwable
   */

  public PersistenceException(Throwable t, String sMessage) {
    // Same argument order as the Exception overload: cause first, then message.
    super(t, sMessage);
  }
}
