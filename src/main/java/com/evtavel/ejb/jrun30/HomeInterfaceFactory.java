/*
 * Resolves an EJB home object by a JNDI lookup. The initial context comes from whichever
 * IInitialContextFactory the service registry supplies. The name comes from the runtime properties
 * or, failing that, from the home interface's class name.
 */
package com.evtavel.ejb.jrun30;

import com.evtavel.ejb.IHomeInterfaceFactory;
import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.ServiceRegistry;
import com.evtavel.util.log.LogStream;

import java.lang.reflect.InvocationTargetException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * IHomeInterfaceFactory for JRun.
 */
public class HomeInterfaceFactory
implements IHomeInterfaceFactory
{


/**
 * aLog is written to before anything else, so it must not be null. aProperties may be null, in
 * which case the class name alone decides the lookup name.
 */
public Object getHomeInterface(ILocator aLocator,
                               ServiceRegistry aRegistry,
                               RuntimeProperties aProperties,
                               Class aHomeInterfaceClass,
                               LogStream aLog)
throws NamingException,
               InstantiationException,
               NoSuchMethodException,
               InvocationTargetException,
               IllegalAccessException,
               com.evtavel.ejb.HomeInterfaceFactory.FactoryException
	{
 // Locate an InitialContext
  aLog.println("HomeInterfaceFactory: creating initial context");
  IInitialContextFactory iicf = (IInitialContextFactory)aRegistry.getInstance(IInitialContextFactory.class);
  InitialContext ic = iicf.createInitialContext(aLocator, aProperties);
  // Look in the runtime properties for the JNDI name
  String sJNDIName = null;
  if (aProperties != null)
    sJNDIName = aProperties.getJNDIName(aHomeInterfaceClass);
  // Fallback: a home interface com.x.FooHome with no configured JNDI name is looked up as
  // "com.x.FooHome".
  if (null == sJNDIName)
    sJNDIName = aHomeInterfaceClass.getName();
  // The found object is returned without PortableRemoteObject.narrow or any cast.
  Object obj = ic.lookup(sJNDIName);
  return obj;
  }
}
