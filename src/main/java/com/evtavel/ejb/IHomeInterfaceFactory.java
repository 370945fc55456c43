package com.evtavel.ejb;

import com.evtavel.util.ServiceRegistry;
import com.evtavel.util.log.LogStream;

import java.lang.reflect.InvocationTargetException;

import javax.naming.NamingException;

/**
 * Finds the home interface of an EJB in an application server's JNDI tree.
 */
public interface IHomeInterfaceFactory
{
	/**
	 * Everything an implementation needs is passed in; HomeInterfaceFactory hands over the
	 * runtime's singleton registry, properties and log.
	 */
	public Object getHomeInterface (
		ILocator locator,
		ServiceRegistry registry,
		RuntimeProperties properties,
		Class homeInterfaceClass,
		LogStream log)
		throws NamingException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, IllegalAccessException, HomeInterfaceFactory.FactoryException;
}
