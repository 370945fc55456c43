package com.evtavel.ejb;

import com.evtavel.util.NestedException;
import com.evtavel.util.ServiceRegistry;
import com.evtavel.util.log.LogStream;

import java.lang.reflect.InvocationTargetException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * HomeInterfaceFactory finds EJB home interfaces through the IHomeInterfaceFactory
 * registered for the active application server. Servers that register none are
 * served by this class itself: it looks the home up in the context of the registered
 * IInitialContextFactory, under the JNDI name set for it in the runtime properties,
 * else under the name of the home interface class.
 */
public class HomeInterfaceFactory implements IHomeInterfaceFactory
{
	/**
	 * Thrown when a home interface can't be found.
	 */
	public static class FactoryException extends NestedException
	{
		public FactoryException (Throwable t)
		{
			super(t);
		}
	}

	/**
	 * Finds a home interface with the parameters of ejbruntime.properties.
	 *
	 * @param homeInterfaceClass the home interface of the EJB
	 * @return the home interface
	 */
	public static Object getHomeInterface (Class homeInterfaceClass)
		throws FactoryException
	{
		// Uses the server parameters of ejbruntime.properties as the locator.
		return getHomeInterface(homeInterfaceClass, new Locator(EjbRuntimeProperties.i()));
	}

	/**
	 * Finds a home interface.
	 *
	 * @param homeInterfaceClass the home interface of the EJB
	 * @param locator the parameters for reaching the application server
	 * @return the home interface
	 */
	public static Object getHomeInterface (Class homeInterfaceClass, ILocator locator)
		throws FactoryException
	{
		try
		{
			IHomeInterfaceFactory factory = (IHomeInterfaceFactory) EjbServiceRegistry.i().getSingletonInstance(IHomeInterfaceFactory.class);
			return factory.getHomeInterface(locator, EjbServiceRegistry.i(), EjbRuntimeProperties.i(), homeInterfaceClass, EjbLog.i());
		}
		catch (FactoryException fe)
		{
			throw fe;
		}
		catch (Exception e)
		{
			throw new FactoryException(e);
		}
	}

	public Object getHomeInterface (
		ILocator locator,
		ServiceRegistry registry,
		RuntimeProperties properties,
		Class homeInterfaceClass,
		LogStream log)
		throws NamingException, InstantiationException, NoSuchMethodException,
			InvocationTargetException, IllegalAccessException, FactoryException
	{
		// A new initial context is created for each lookup.
		IInitialContextFactory icf = (IInitialContextFactory) registry.getInstance(IInitialContextFactory.class);
		InitialContext ic = icf.createInitialContext(locator, properties);

		String sJNDIName = properties.getJNDIName(homeInterfaceClass);
		if (null == sJNDIName)
		{
			sJNDIName = homeInterfaceClass.getName();
		}
		log.println("HomeInterfaceFactory: looking up " + sJNDIName);
		// narrow is needed for RMI-IIOP stubs; it throws ClassCastException if the found object is
		// not of the home type.
		return PortableRemoteObject.narrow(ic.lookup(sJNDIName), homeInterfaceClass);
	}
}
