package com.evtavel.ejb.uniqueid;

import com.evtavel.util.NestedException;

import java.io.Serializable;

/**
 * This is the base exception class for the <code>UniqueIDGenerator</code> stateless
 * session ejb.
 */
public class UniqueIDException extends NestedException implements Serializable
{
  /**
   * Instantiate.
   */
  public UniqueIDException()
  {
    // Every constructor passes its arguments unchanged to NestedException, which decides how
    // message and cause are stored.
    super();
  }

  /**
   * Instantiate.
   * @param sMessage Exception message
   */
  public UniqueIDException(String sMessage)
  {
    super(sMessage);
  }

  /**
   * Instantiate.
   * @param e The <code>Exception</code> that caused this one
   */
  public UniqueIDException(Exception e)
  {
    super(e);
  }

  /**
   * Constructs a <code>UniqueIDException</code> with a nested exception
   * and a human readable explanation.
   * This can be used to concatenate exception information.
   *
   * @param e  The nested exception
   * @param sMessage An explanation of why this was thrown
   */
  public UniqueIDException(Exception e, String sMessage)
  {
    // A caught Exception binds to this overload rather than the Throwable one, as the more
    // specific match. Both end in NestedException.
    super(e, sMessage);
  }

  /**
   * Instantiate.
   * @param t The <code>Throwable</code> that caused this one
   */
  public UniqueIDException(Throwable t)
  {
    super(t);
  }

  /**
   * Constructs a <code>UniqueIDException</code> with a nested <code>Throwable</code>
   * and a human readable explanation.
   * This can be used to concatenate exception information.
   *
   * @param t  The nested <code>Throwable</code>
   * @param sMessage An explanation of why this was thrown
   */
  public UniqueIDException(Throwable t, String sMessage)
  {
    super(t, sMessage);
  }
}
