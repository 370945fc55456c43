/*
 * Looks up an EJB home object under a name made of the home interface's class name, wrapped in an
 * optional prefix and postfix from the runtime properties. The initial context comes from the
 * registered IInitialContextFactory, and the lookup result is returned as found.
 */
package com.evtavel.ejb.orion138;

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
 * IHomeInterfaceFactory for Orion.
 */
public class HomeInterfaceFactory
implements IHomeInterfaceFactory
{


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
  // create a JNDI name
  String sClassName = aHomeInterfaceClass.getName();
  // aProperties is used here without a null check, so this factory needs it to be non-null.
  String sPrefix = aProperties.getString("jndi.prefix");
  String sPostfix = aProperties.getString("jndi.postfix");

  // A missing prefix or postfix counts as empty. With prefix "ejb/", no postfix and class
  // com.x.FooHome, the name is "ejb/com.x.FooHome".
  String location = (sPrefix == null ? "" : sPrefix) + sClassName + (sPostfix == null ? "" : sPostfix);

  Object obj = ic.lookup(location);

  return obj;
  }
}
