package com.evtavel.ejb.jboss22;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * InitialContextFactory for JBoss.
 * Note that the context is cached.
 */
public class InitialContextFactory
implements IInitialContextFactory
{
        private static final String INITIAL_CONTEXT_FACTORY = "org.jnp.interfaces.NamingContextFactory";
        private static final String DEFAULT_URL = "localhost:1099";
        /**
         * Shared by all instances and all locators, so only the locator passed on the first call
         * decides the provider URL.
         */
        private static InitialContext m_initialContext = null;

/**
 * get a cached InitialContext.
 * Uses default locator.
 *
 * @return an InitialContext.
 */
protected InitialContext getInitialContext()
throws NamingException
  {
  return getInitialContext(null);
  }


/**
 * get a cached InitialContext.
 * Cache is shared by all clients.
 *
 * @param aLocator parameter values for JBoss's InitialContext; may be <code>null</code> for defaults
 * @return an InitialContext
 */
protected InitialContext getInitialContext(ILocator aLocator)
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
      SystemLog.i().println("jboss22.InitialContextFactory: createInitialContext()");
      // configure the naming environment through system properties
      java.lang.System.setProperty("java.naming.factory.initial", INITIAL_CONTEXT_FACTORY);
        String sUrl = null;
        if (aLocator != null)
          sUrl = aLocator.getProperty("jboss22.url");
      // These settings are JVM-wide system properties set before the context is built. They
      // therefore also apply to any other InitialContext created without its own environment.
      java.lang.System.setProperty("java.naming.provider.url",
          (null != sUrl) ? sUrl : DEFAULT_URL);

      // cache a new InitialContext
      m_initialContext = new InitialContext();
        }
      }
    }
  return m_initialContext;
  }

/**
 * create a InitialContext.
 * Note that this method returns the InitialContext that is cached by this factory.
 *
 * @param aLocator parameter values for JBoss's InitialContextFactory; may be <code>null</code> for defaults
 * @param aProperties table of runtime properties; not used
 * @return an InitialContext
 */
public InitialContext createInitialContext(ILocator aLocator,
                                           RuntimeProperties aProperties)
throws NamingException
  {
  return getInitialContext(aLocator);
  }
}
