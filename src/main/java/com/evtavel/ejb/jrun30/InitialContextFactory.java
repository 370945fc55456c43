/*
 * Builds a fresh JNDI InitialContext on every call, with nothing cached between calls. It sets the
 * context factory class, the provider URL and optional credentials, reading them from runtime
 * properties whose keys start with the jrun prefix. The locator argument is not consulted.
 */
package com.evtavel.ejb.jrun30;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class InitialContextFactory
implements IInitialContextFactory
{
        private static final String JRUN_INITIAL_CONTEXT_FACTORY = "allaire.ejipt.ContextFactory";
        private static final String DEFAULT_URL = "ejipt://localhost:2323";
        /**
         * Prefix for the property keys read below, giving jrun.url, jrun.user and jrun.password.
         */
        private static final String ROOT_KEY = "jrun";



/**
 * create a InitialContext for JRun.
 *
 * @param aLocator parameter values for JRun's InitialContextFactory; not used
 * @param aProperties table of runtime properties
 * @return a new InitialContext
 */
public InitialContext createInitialContext(ILocator aLocator, RuntimeProperties aProperties)
throws NamingException
	{
        EjbLog.i().println("jrun.InitialContextFactory:  " + "createInitialContext()");
        Hashtable h = new Hashtable();
        h.put(Context.INITIAL_CONTEXT_FACTORY, JRUN_INITIAL_CONTEXT_FACTORY);
        // Each of the three reads is skipped when aProperties is null. That leaves DEFAULT_URL as
        // the provider URL and sets no security principal.
        String sUrl = (aProperties != null) ? aProperties.getString(ROOT_KEY + ".url") : null;
        String sUser = (aProperties != null) ? aProperties.getString(ROOT_KEY + ".user") : null;
        String sPassword = (aProperties != null) ? aProperties.getProperty(ROOT_KEY + ".password") : null;
        h.put(Context.PROVIDER_URL, (sUrl != null) ? sUrl : DEFAULT_URL);
        // Credentials are added only together with a principal. A user with no password gets an
        // empty password, while a password without a user is ignored.
        if (sUser != null)
           {
           h.put(Context.SECURITY_PRINCIPAL, sUser);
           if (sPassword == null)
              sPassword = "";
           h.put(Context.SECURITY_CREDENTIALS, sPassword);
           }
        // The environment table is built anew here, so settings from one call never carry over to
        // the next.
        InitialContext ic = new InitialContext(h);
        EjbLog.i().println("jrun.InitialContextFactory:  " + "End createInitialContext()");
        return ic;
	}
}
