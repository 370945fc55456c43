/*
 * Creates one InitialContext whose environment names a specific initial context factory class. The
 * context is cached in a static field and returned to every later caller. createInitialContext and
 * the no-argument getInitialContext both build that environment and pass it to the Properties
 * overload, which does the lazy creation.
 */
package com.evtavel.ejb.iplanet60;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Returns the initial context
 */
public class InitialContextFactory implements IInitialContextFactory
{
    private static final String INITIAL_CONTEXT_FACTORY = "com.netscape.server.jndi.RootContextFactory";
    private static InitialContext m_initialContext = null;

    /** Creates new InitialContextFactory */
    public InitialContextFactory()
    {
    }

    protected InitialContext getInitialContext() throws NamingException
    {
        // A new environment is built on every call, although it only takes effect the first time
        // the context is created.
        Properties  env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, INITIAL_CONTEXT_FACTORY);

        return getInitialContext(env);
    }

    /**
     * Environment parameter option.
     */
    protected InitialContext getInitialContext(Properties env) throws NamingException
    {
        // The env argument matters only on the first call. Once a context is cached, later calls
        // get it back whatever environment they pass.
        if (m_initialContext == null)
        {
            synchronized (this)
            {
                // Rechecked inside the lock in case another thread holding it created the context
                // meanwhile.
                if (m_initialContext == null)
                {
                    SystemLog.i().println("iplanet60.InitialContextFactory: createInitialContext()");
                    m_initialContext = new InitialContext(env);
                }
            }
        }
        return m_initialContext;
    }

    /**
     * The locator and properties play no part; the result is the cached context.
     */
    public InitialContext createInitialContext(ILocator locator, RuntimeProperties properties) throws NamingException
    {
        return getInitialContext();
    }
}
