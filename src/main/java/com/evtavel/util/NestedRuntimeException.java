package com.evtavel.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

/**
 * NestedRuntimeException.  This exception is used to create an exception (or a subclass of an
 * exception) which can keep a nested exception, the exception that caused the current class of
 * exception to be thrown.
 *
 */
public abstract class NestedRuntimeException extends RuntimeException implements Serializable
{
  /**
   * The cause is held here, so getMessage never includes it; only toString and printStackTrace
   * show it.
   */
  private Throwable m_nested;


  /**
   * This empty constructor allows the construction of NestedRuntimeException without need for
   * initialization of any kind.
   */
  public NestedRuntimeException()
  {
  }


  /**
   * This constructor allows a string to be passed in to describe what exactly happened that
   * caused this exception to be thrown. This string will exist even after the exception has
   * been serialized, such as throwing an exception from RMI.
   */
  public NestedRuntimeException(String sMessage)
  {
    super(sMessage);
  }


  /**
   * This constructor allows for passing in an exception that caused this exception to be thrown.
   */
  public NestedRuntimeException(Exception e)
  {
    // No message is given to the superclass, so getMessage is null for this form.
    m_nested = e;
  }


  /**
   * This constructor allows an exception to be passed in as well as a string describing what
   * exactly happened.
   */
  public NestedRuntimeException(Exception e, String sMessage)
  {
    super(sMessage);
    m_nested = e;
  }


  /**
   * This constructor allows a Throwable instead of just an exception to be passed in.
   */
  public NestedRuntimeException(Throwable t)
  {
    m_nested = t;
  }


  /**
   * This constructor allows a string and a Throwable instead of just an exception to be passed in.
   */
  public NestedRuntimeException(Throwable t, String sMessage)
  {
    super(sMessage);
    m_nested = t;
  }


  /**
   * This method simply returns the Throwable passed to the NestedRuntimeException after it was
   * constructed.
   */
  public Throwable getNestedRuntimeException()
  {
    // Returns the stored cause, which need not itself be a runtime exception.
    return m_nested;
  }


  /**
   * Prints stack for this exception, and if there is one, the nested exception.
   */
  public void printStackTrace()
  {
    // Own trace first; then, if a cause is set, a separator and its trace, all on System.err.
    super.printStackTrace();
    if (null != m_nested)
    {
      System.err.println();
      System.err.println("trace of nested exception follows:");
      m_nested.printStackTrace();
    }
  }


  /**
   * Prints stack for this exception, and if there is one, the nested exception.
   */
  public void printStackTrace(PrintWriter writer)
  {
    super.printStackTrace(writer);
    if (null != m_nested)
    {
      writer.println();
      writer.println("trace of nested exception follows:");
      m_nested.printStackTrace(writer);
    }
  }


  /**
   * Prints stack for this exception, and if there is one, the nested exception.
   */
  public void printStackTrace(PrintStream printStream)
  {
    super.printStackTrace(printStream);
    if (null != m_nested)
    {
      printStream.println();
      printStream.println("trace of nested exception follows:");
      m_nested.printStackTrace(printStream);
    }
  }
  

  public String toString()
  {
    // For example "x.BarException: oops, nested: java.lang.IllegalStateException".
    return super.toString() + (null == m_nested ? "" : ", nested: " + m_nested.toString());
  }
}
