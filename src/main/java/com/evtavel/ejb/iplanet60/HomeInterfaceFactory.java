/*
 * Finds an EJB home object. It builds a JNDI name from the home interface class, looks that name
 * up in the context supplied by the registered IInitialContextFactory, and narrows the result to
 * the interface type. The name comes from the runtime properties when they map the class, and
 * otherwise from the class name. It is then cut to its simple name, loses a leading "I" and a
 * trailing "Home", and gets the prefix "ejb/".
 */
package com.evtavel.ejb.iplanet60;

import com.evtavel.ejb.IHomeInterfaceFactory;
import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;
import com.evtavel.util.ServiceRegistry;
import com.evtavel.util.log.LogStream;

import java.lang.reflect.InvocationTargetException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

public class HomeInterfaceFactory implements IHomeInterfaceFactory
{
    public Object getHomeInterface(
            ILocator locator,
            ServiceRegistry registry,
            RuntimeProperties rp,
            Class HomeInterfaceClass,
            LogStream logStream)
    throws NamingException,  InstantiationException,  NoSuchMethodException, InvocationTargetException, IllegalAccessException, com.evtavel.ejb.HomeInterfaceFactory.FactoryException
    {
        // The IInitialContextFactory class object is resolved once, cached in a static field, and
        // passed to the registry, which supplies the factory instance.
        IInitialContextFactory icf = (IInitialContextFactory) registry.getInstance(
                iInitialContextFactoryClass == null ? (iInitialContextFactoryClass = classForName("com.evtavel.ejb.IInitialContextFactory")) : iInitialContextFactoryClass);
        InitialContext ctx = icf.createInitialContext(locator, rp);

        String sJNDIName = null;
        if (rp != null)
        {
            sJNDIName = rp.getJNDIName(HomeInterfaceClass);
        }
        if (sJNDIName == null)
        {
            sJNDIName = HomeInterfaceClass.getName();
        }

        // Worked example: com.x.IOrderHome becomes IOrderHome, then OrderHome, then Order, and the
        // lookup name is ejb/Order. A name mapped in the runtime properties goes through the same
        // trimming.
        int iLastDot = sJNDIName.lastIndexOf('.');

        if (-1 != iLastDot)
        {
            sJNDIName = sJNDIName.substring(iLastDot + 1);
        }

        // strip the "I" prefix of interface names such as IFooHome
        if(
                sJNDIName.startsWith("I") &&
                Character.isUpperCase(sJNDIName.charAt(1)) )
        {
            sJNDIName = sJNDIName.substring(1);
        }

        if(sJNDIName.endsWith("Home"))
        {
            sJNDIName = sJNDIName.substring(0, sJNDIName.length() - 4);
        }

        sJNDIName = "ejb/" + sJNDIName;
        logStream.println("iplanet.HomeInterfaceFactory: looking up JNDI Name: " + sJNDIName);

        Object obj = ctx.lookup(sJNDIName);
        // narrow is used instead of a plain cast because the looked-up object may be a remote stub
        // that has to be converted to the interface type.
        return PortableRemoteObject.narrow(obj, HomeInterfaceClass);
    }
    static Class iInitialContextFactoryClass;

    /**
     * Turns a missing class into the unchecked NoClassDefFoundError, so callers need no
     * ClassNotFoundException handling.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
