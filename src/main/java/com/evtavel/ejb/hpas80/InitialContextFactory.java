/*
 * Hands out one InitialContext built from the default JNDI environment. It is created on the first
 * call and kept in a static field, so every instance and every later caller gets the same context.
 */
package com.evtavel.ejb.hpas80;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Returns the initial context
 */
public class InitialContextFactory implements IInitialContextFactory
{
    private static InitialContext m_initialContext = null;

    protected InitialContext getInitialContext() throws NamingException
    {
        // The outer test avoids locking once the context exists.
        if (m_initialContext == null)
        {
            synchronized (this)
            {
                // Checked again inside the lock because another thread holding the same lock may
                // have created the context while this one waited.
                if (m_initialContext == null)
                {
                    SystemLog.i().println("hpas80.InitialContextFactory: createInitialContext()");
                    m_initialContext = new InitialContext();
                }
            }
        }
        return m_initialContext;
    }

    /**
     * The locator and properties are ignored; the result is always the cached default context.
     */
    public InitialContext createInitialContext(ILocator locator, RuntimeProperties properties) throws NamingException
    {
        return getInitialContext();
    }
}
