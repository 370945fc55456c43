package com.evtavel.ejb.orion138;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * InitialContextFactory for Orion.
 * Note that the context is cached.
 */
public class InitialContextFactory
implements IInitialContextFactory
{
        /**
         * Static, so one default InitialContext is shared by all instances, and locator and
         * runtime properties never affect it.
         */
        private static InitialContext m_initialContext = null;

public InitialContext getInitialContext()
throws NamingException
  {
  if (m_initialContext == null)
    {
    synchronized(this)
      {
      // Checked again under the lock, so a caller that waited on this instance's lock reuses the
      // context that was just built.
      if (m_initialContext == null)
        {
      SystemLog.i().println("orion138.InitialContextFactory: createInitialContext()");

      // cache a new InitialContext
      m_initialContext = new InitialContext();
        }
      }
    }
  return m_initialContext;
  }

/**
 * create a InitialContext.
 *
 * @param aLocator parameter values for Orion's InitialContextFactory; not used
 * @param aProperties table of runtime properties; not used
 * @return an InitialContext
 */
public InitialContext createInitialContext(ILocator aLocator, RuntimeProperties aProperties)
throws NamingException
	{
  return getInitialContext();
	}
}
