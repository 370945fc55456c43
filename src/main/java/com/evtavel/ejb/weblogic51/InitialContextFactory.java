/*
 * Builds JNDI contexts with the WebLogic initial context factory and keeps the latest one in a
 * static field shared by all instances. Without a locator, the shared context is created once,
 * with only the factory class set, and then reused. With a locator, every call builds a fresh
 * context from its weblogic.url, weblogic.user and weblogic.password properties and replaces the
 * shared one, so later calls without a locator return that context.
 */
package com.evtavel.ejb.weblogic51;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Creates the InitialContext used to connect to a WebLogic EJB container. The provider URL,
 * user and password are taken from the locator, if one is given.
 */
public class InitialContextFactory implements IInitialContextFactory {

    private static final String WL_INITIAL_CONTEXT_FACTORY = "weblogic.jndi.WLInitialContextFactory";
    /**
     * Used only when a locator is given but has no weblogic.url.
     */
    private static final String DEFAULT_URL = "t3://localhost:7001/";

    /**
     * Shared initial context, created lazily on first use.
     */
    private static InitialContext m_initialContext;

    protected InitialContext getInitialContext() throws NamingException {

        return getInitialContext((ILocator)null);
    }

    protected InitialContext getInitialContext(ILocator locator) throws NamingException {

        if(m_initialContext == null || locator != null) {
            synchronized(this) {
                // Checked again inside the lock, so a thread that waited on the same instance does
                // not build a second context.
                if(m_initialContext == null || locator != null) {

                    SystemLog.i().println("weblogic.InitialContextFactory: createInitialContext()");

                  	Hashtable h = new Hashtable();
                    h.put(Context.INITIAL_CONTEXT_FACTORY, WL_INITIAL_CONTEXT_FACTORY);

                    if(locator != null) {
                      String sUrl = locator.getProperty("weblogic.url");
                      String sUser = locator.getProperty("weblogic.user");
                      String sPassword = locator.getProperty("weblogic.password");

                      h.put(Context.PROVIDER_URL, (null != sUrl) ? sUrl : DEFAULT_URL);

                      // Credentials are set only when a user is given, and a missing password
                      // becomes an empty string. A password without a user is ignored.
                      if(null != sUser) {

                          h.put(Context.SECURITY_PRINCIPAL, sUser);
                          if(null == sPassword) sPassword = "";
                          h.put(Context.SECURITY_CREDENTIALS, sPassword);
                      }
                    }


                    m_initialContext = new InitialContext(h);
                }
            }
        }

        return m_initialContext;
    }

    /**
     * @see com.evtavel.ejb.IInitialContextFactory
     */
    public InitialContext createInitialContext(ILocator locator, RuntimeProperties runtimeProperties) throws NamingException {

        return getInitialContext(locator);
    }

}
