package com.evtavel.ejb.weblogic81;

import com.evtavel.ejb.IHomeInterfaceFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.ServiceRegistry;
import com.evtavel.util.log.LogStream;

import java.lang.reflect.InvocationTargetException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * HomeInterfaceFactory retrieves a Home Interface for use in creating Remote Interfaces.
 */
public class HomeInterfaceFactory implements IHomeInterfaceFactory
{
  /**
   * Retrieves a Home Interface for use in creating Remote Interfaces.
   *
   *@param homeInterfaceClass Class to use to determine the Home Interface
   */
  public Object getHomeInterface(
    ILocator locator,
    ServiceRegistry serviceRegistry,
    RuntimeProperties runtimeProperties,
    Class homeInterfaceClass,
    LogStream logStream)
    throws NamingException,
      InstantiationException,
      IllegalAccessException,
      NoSuchMethodException,
      InvocationTargetException,
      com.evtavel.ejb.HomeInterfaceFactory.FactoryException
  {
    // This is the shared context from the weblogic70 factory that the subclass inherits, not a new
    // one per call.
    InitialContext ic = new InitialContextFactory().getInitialContext();

    String sJNDIName = null;
    if (runtimeProperties != null)
    {
      sJNDIName = runtimeProperties.getJNDIName(homeInterfaceClass);
    }
    // With no runtime properties or no mapped name, the class name is used, e.g. a.b.FooHome is
    // looked up as java:comp/env/a.b.FooHome.
    if ( null == sJNDIName )
    {
      // The home interface class must be the one bound in the component environment, because it is
      // also the narrowing target.
      sJNDIName = homeInterfaceClass.getName();
    }

    // prefix the JNDI name with java:comp/env/
    Object obj = ic.lookup("java:comp/env/" + sJNDIName);

    // narrow the object so we can use it
    return PortableRemoteObject.narrow(obj, homeInterfaceClass);
  }
}
