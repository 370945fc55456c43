package com.evtavel.ejb.weblogic70;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * InitialContextFactory
 */
public class InitialContextFactory implements IInitialContextFactory
{
  /**
   * Static, so a single InitialContext is shared by every instance and by the weblogic81 subclass.
   */
  private static InitialContext m_initialContext;

  /**
   * Creates an InitialContext using default properties for WebLogic Server.
   */
  public InitialContext getInitialContext() throws NamingException
  {
    // This code structure is called "double checked locking", which allows
    // us to avoid unnecessary synchronization overhead.
    if ( m_initialContext == null )
    {
      // change to synchronized block so that outer check does not have
      // to sync (we're committed at this point)
      synchronized (this)
      {
        if ( m_initialContext == null )
        {
          SystemLog.i().println("weblogic70.InitialContextFactory: createInitialContext()");

          // Created with no environment, so the naming settings come from the server this code
          // runs in.
          m_initialContext = new InitialContext();
        }
      }
    }

    // Every caller receives this same instance.
    return m_initialContext;
  }

  /**
   * Returns the shared InitialContext; the locator and runtime properties
   * are not used.
   */
  public InitialContext createInitialContext (ILocator locator, RuntimeProperties runtimeProperties) throws NamingException
  {
    // just return the singleton instance
    return getInitialContext();
  }
}
