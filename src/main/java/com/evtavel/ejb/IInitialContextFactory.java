package com.evtavel.ejb;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Creates the JNDI context of an application server.
 */
public interface IInitialContextFactory
{
	/**
	 * Called anew for every home lookup by HomeInterfaceFactory.
	 */
	public InitialContext createInitialContext (ILocator locator, RuntimeProperties properties)
		throws NamingException;
}
