/*
 * Builds a new InitialContext on each call using the WebSphere naming factory. The provider URL,
 * user and password come from the locator's properties, with a local default URL as the fallback.
 * Credentials enter the environment only when a user is given.
 */
package com.evtavel.ejb.websphere40;

import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.log.SystemLog;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * InitialContextFactory
 */
public class InitialContextFactory implements IInitialContextFactory {

	private static final String INITIAL_CONTEXT_FACTORY="com.ibm.websphere.naming.WsnInitialContextFactory";
	private static final String DEFAULT_PROVIDER_URL = "iiop://localhost:900/";
	
	/**
	 * The locator must not be null; runtimeProperties is never read.
	 */
	public InitialContext createInitialContext (ILocator locator, RuntimeProperties runtimeProperties) throws NamingException
  {
	   SystemLog.i().println("websphere.InitialContextFactory: createInitialContext()");
	 	Hashtable env = new Hashtable();
  	env.put(Context.INITIAL_CONTEXT_FACTORY,INITIAL_CONTEXT_FACTORY);
		// allow the providerUrl and credentials to be over written by something in properties
		String sProviderUrl = locator.getProperty("websphere40.url");
		String sUsername = locator.getProperty("websphere40.user");
		// A password set without a user is never put into the environment.
		String sPassword	= locator.getProperty("websphere40.password");
		// Example: with no websphere40.url property, the context points at DEFAULT_PROVIDER_URL.
		env.put(Context.PROVIDER_URL,sProviderUrl!= null?sProviderUrl : DEFAULT_PROVIDER_URL);
		if (sUsername != null) {
			env.put(Context.SECURITY_PRINCIPAL,sUsername);
			// most provider do not allow null for credentials
			if (sPassword == null) sPassword = "";
			env.put(Context.SECURITY_CREDENTIALS,sPassword);
		}
		// A fresh context per call; nothing is shared between callers.
		return new InitialContext(env);
	}
}
