package com.evtavel.util.ldap;

import java.util.HashMap;

/**
* A factory to create different types of ldap connections. The implementation
* is chosen by its fully-qualified class name; the default connection, used to
* connect to an active directory server, is named by ACTIVE_DIRECTORY.
*/
public class LdapConnectionFactory
    {
    public static final String ACTIVE_DIRECTORY = "com.evtavel.util.ldap.DefaultLdapConnection";
    /**
     * Maps an implementation class name to its loaded Class. Only the Class is cached; each call
     * still creates a new instance.
     */
    private static HashMap s_implementationClasses = new HashMap();

    /**
    * The constructor is private so no objects can be created.
    */
    private LdapConnectionFactory()
        {
        super();
        }

    /**
     * Instantiates and returns an implementation of ILdapConnectionFactory,
     * caching the Class object. 
     * @param sLdapImplemenation the fully-qualified name of the implementation class   
     * @return an ILdapConnectionFactory
     * @throws ClassNotFoundException if there is a class error
     * @throws InstantiationException if there is an instantiation error
     * @throws IllegalAccessException if the class or its constructor is not accessible
     */
    public static ILdapConnectionFactory getImplementation(String sLdapImplemenation)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
        {
        return getImplementation(sLdapImplemenation, null);
        }

    /**
     * Instantiates and returns an implementation of ILdapConnectionFactory,
     * caching the Class object. 
     * @param sLdapImplemenation the fully-qualified name of the implementation class   
     * @param classLoader the loader to load the class with, or <code>null</code>
     * to use the default loader
     * @return an ILdapConnectionFactory
     * @throws ClassNotFoundException if there is a class error
     * @throws InstantiationException if there is an instantiation error
     * @throws IllegalAccessException if the class or its constructor is not accessible
     */
    public static ILdapConnectionFactory getImplementation(String sLdapImplemenation, ClassLoader classLoader)
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
        {
        // The cache key is the name alone, so once a name is cached, later calls get that Class
        // whatever loader they pass.
        Class implementationClass = (Class)s_implementationClasses.get(sLdapImplemenation);

        if (implementationClass == null)
            {
            if (classLoader == null)
                {
                // One-argument forName loads through the loader of LdapConnectionFactory itself
                // and initializes the class.
                implementationClass = Class.forName(sLdapImplemenation);
                }
            else
                {
                implementationClass = Class.forName(sLdapImplemenation, true, classLoader);
                }
            s_implementationClasses.put(sLdapImplemenation, implementationClass);
            }

        // Needs an accessible no-argument constructor; a class that does not implement
        // ILdapConnectionFactory fails here with ClassCastException.
        return (ILdapConnectionFactory)implementationClass.newInstance();
        }
    }
