package com.evtavel.ejb.weblogic61;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Creates the InitialContext used to connect to a WebLogic EJB container.
 * <p>
 * Note: Locators are not used in this environment; the default InitialContext is returned.
 */
public class InitialContextFactory implements IInitialContextFactory {

    /**
     * Shared initial context, created lazily on first use.
     */
    private static InitialContext m_initialContext;

    protected InitialContext getInitialContext() throws NamingException {

        if(m_initialContext == null) {
            synchronized(this) {
                if(m_initialContext == null) {
                    SystemLog.i().println("weblogic61.InitialContextFactory: createInitialContext()");

                    // No environment is passed, so the provider URL and credentials come from the
                    // standard JNDI sources such as system properties or jndi.properties.
                    m_initialContext = new InitialContext();
                }
            }
        }

        return m_initialContext;
    }

    /**
     * @see com.evtavel.ejb.IInitialContextFactory
     */
    public InitialContext createInitialContext(ILocator locator, RuntimeProperties runtimeProperties) throws NamingException {

        // The locator and runtime properties are ignored. Every call returns the same shared
        // context.
        return getInitialContext();
    }

}
