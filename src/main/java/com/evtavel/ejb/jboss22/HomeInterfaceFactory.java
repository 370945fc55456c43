package com.evtavel.ejb.jboss22;

import com.evtavel.ejb.IHomeInterfaceFactory;
import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.ServiceRegistry;
import com.evtavel.util.log.LogStream;

import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * IHomeInterfaceFactory for JBoss.
 */
public class HomeInterfaceFactory
implements IHomeInterfaceFactory
{


/**
 * Looks up a home interface through the registered IInitialContextFactory and narrows the result
 * to the requested home interface class.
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
  // Use the registered IInitialContextFactory
  IInitialContextFactory iicf = (IInitialContextFactory)aRegistry.getInstance(IInitialContextFactory.class);
  InitialContext ic = iicf.createInitialContext(aLocator, aProperties);
  // Look in the runtime properties for the JNDI name
  String sJNDIName = null;
  if (aProperties != null)
    sJNDIName = aProperties.getJNDIName(aHomeInterfaceClass);
  // Without a configured JNDI name, the home interface's fully qualified class name is used.
  if (null == sJNDIName)
    sJNDIName = aHomeInterfaceClass.getName();
  // extract name value from jndi name
  String sName = null;
  // Keeps only the last dot-separated segment and trims it. For example, com.x.AccountHome gives
  // AccountHome and then the lookup name ccount. The segment needs at least five characters for
  // the trim to succeed.
  StringTokenizer sJNDINameToken = new StringTokenizer(sJNDIName, ".");
  while (sJNDINameToken.hasMoreTokens())
    {
    sName = sJNDINameToken.nextToken();
    }
    //--- for jboss only ---
    // the lookup name drops the first character and the last four characters of the last name segment
    String sLookup = sName.substring(1, sName.length()-4);
    //---
  Object obj = ic.lookup(sLookup);
  // in some implementation this cast expression will fail, so protect against that with a narrow() call
  return PortableRemoteObject.narrow(obj, aHomeInterfaceClass);
  }
}
