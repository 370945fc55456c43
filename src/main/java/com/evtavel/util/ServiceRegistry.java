package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A registry of services that can be used to register and
 * obtain instances of service objects based on their interface class.
 *
 * <p>
 * The factory receives information about the services it provides
 * via a Properties instance.  Each entry in the Properties
 * instance that is prefixed with "service." will be treated
 * as a service mapping entry.  The substring after the
 * "service." is the name of the interface, and the value
 * is the name of the implementing class.
 *
 * <p>
 * Each call to getInstance() will return a new instance of the
 * service object corresponding to the interface, while each
 * call to getSingletonInstance() with the same interface class
 * will return the same instance.
 *
 */
public class ServiceRegistry implements java.io.Serializable {

	//
	// valid prefixes to be parsed from initial properties
	//

	// for service instantiations:
	//	e.g. "service.org.apache.log4j.Appender=com.evtavel.util.log.RollingFileAppender"
	private HashMap m_services;

	// for service instantiation property Map (if specified)
	//  e.g. "service.org.apache.log4j.RollingFile=com.evtavel.util.log.RollingFileAppender;file=log.txt,maxRollSize=1024"
	private HashMap m_properties;

	//
	// valid prefixes to be parsed from initial properties end here
	//

	// <interface class> -> <implementation class> service mappings
	private HashMap m_serviceClasses;
	
	// <implementation class> -> <implementation properties> service properties mappings
	// (will contain mappings for all registred implementation listeners that have properties specified)
	private HashMap m_propertyClasses = new HashMap();

	// this map contains the mappings between an interface and the corresponding singletons.
	private HashMap m_singletons;

	// this map contains the mappings between keys and the already instantiated objects
	private HashMap m_mappedServices;

	/**
	 * Instantiate a ServiceRegistry from the "service." entries of the given properties.
	 */
	public ServiceRegistry(Properties props) {
		// m_propertyClasses is set at its declaration, so only the maps that parsing fills are
		// created here.
		m_services = new HashMap();
		m_properties = new HashMap();
		m_serviceClasses = new HashMap();
		m_singletons = new HashMap();
		m_mappedServices = new HashMap();
		// propertyNames() also lists keys from the Properties defaults, so "service." entries held
		// only in a defaults list are registered too.
		Enumeration propertyNames = props.propertyNames();
		String sKey;
		String sValue;
		while (propertyNames.hasMoreElements()) {
			sKey = (String) propertyNames.nextElement();
			sValue = props.getProperty(sKey);

			if (sKey.startsWith("service.")) {
				// For example, "service.java.util.List" gives the interface name "java.util.List".
				String sInterfaceName = sKey.substring(8);	// 8 = length of "service."
				String sImplementationDesc = sValue;		// format: <implementationClass>[;<propertiesString>]
				String sImplementationClass;
				String sProps = null;
				Map properties = null;

				// StringTokenizer merges runs of ";", so "Impl;;a=1" still reads "a=1" as the
				// properties. A value with no token at all makes nextToken() throw
				// NoSuchElementException, which ends the constructor.
				StringTokenizer tokenizer = new StringTokenizer(sImplementationDesc, ";");
				sImplementationClass = tokenizer.nextToken();   // either entire string or first semicolon-discret token
				// Only the second token is read. Any text after a further ";" is dropped.
				if (tokenizer.hasMoreTokens()) {
					sProps = tokenizer.nextToken(); // if string was semicolon-discrete found properties
				}

				// parse properties string into a Map
				if (null != sProps) {
					properties = new HashMap();

					// format: key=prop,key2=prop2
					StringTokenizer propsTokenizer = new StringTokenizer(sProps, ",");
					while (propsTokenizer.hasMoreTokens()) {
						String sProp = propsTokenizer.nextToken();

						// format: key=prop
						StringTokenizer propTokenizer = new StringTokenizer(sProp, "=");
						String sPropKey = propTokenizer.nextToken();

						String sPropValue = null;
						if (propTokenizer.hasMoreTokens()) {
							sPropValue = propTokenizer.nextToken();  // may not be present in format
						}

						// If a key repeats within one entry, its last value wins.
						properties.put(sPropKey, sPropValue);
					}
				}

				// m_services is keyed by interface name and m_properties by implementation class
				// name. Two interfaces mapped to the same class therefore share one properties
				// slot, and the entry enumerated last fills it, which may be a null.
				m_services.put(sInterfaceName, sImplementationClass);
				m_properties.put(sImplementationClass, properties);	// will be null if none found
			}
		}

		// The count covers "service." entries only. Other keys are skipped without any notice.
		SystemLog.i().println("ServiceRegistry: read " + m_services.size() + " entries from " + "Properties object");
	}

	/**
	 * Return the Class instance that corresponds to the specified interface
	 * in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @return the Class registered for the interface
	 * @throws IllegalArgumentException if the registry does not support the interface requested
	 */
	public Class get(Class interfaceClass) {
		return get(interfaceClass,null);
	}
	
	/**
	 * Return the Class instance that corresponds to the specified interface
	 * in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param  classLoader the class loader to use to find the service class
	 * @return the Class registered for the interface
	 * @throws IllegalArgumentException if the registry does not support the interface requested
	 */
	public Class get(Class interfaceClass, ClassLoader classLoader) {
		// This only resolves the class. No instance is created here and nothing is cached beyond
		// what getService stores.
		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no implementor registered for " + interfaceClass);
		}

		return classObj;
	}

	/**
	 * Return a new instance that corresponds to the specified interface
	 * in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getInstance(Class interfaceClass)
	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		return getInstance(interfaceClass,null);
	}

	/**
	 * Return a new instance that corresponds to the specified interface
	 * in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param classLoader the class loader to use to search for services
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getInstance(Class interfaceClass, ClassLoader classLoader)
	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no implementor registered for " + interfaceClass);
		}

		// if an actual Map was found in initial properties for this class,
		// use a Map constructor
		Object newInstance;		// will contain new instance at the end

		// m_propertyClasses is filled by getService, so this lookup depends on the getService call
		// just above. Classes registered through set() get a Map only if that class was already
		// resolved from properties.
		Map properties = (Map) m_propertyClasses.get( classObj );	// may not be assigned (= not found)
		if (null == properties) {
			// service class has no defined Map, use no-arg constructor
			newInstance = classObj.newInstance();
		} else {
			// a Map was defined for this service, use Map constructor
			Constructor constructor = classObj.getConstructor(
					  mapClass == null ? (mapClass = classForName("java.util.Map")) : mapClass
				);
			// The Map is wrapped in an array so that it is passed as the one constructor argument.
			newInstance = constructor.newInstance(new Object[] { properties });
		}
		return newInstance;
	}

	/**
	 * Return a new instance that corresponds to the specified interface
	 * in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param constructorArgTypes array of ordered constructor arguments
	 * @param constructorArgs Ordered array of constructor arguments (e.g. objects mapping to constructorArgTypes)
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getInstance(Class interfaceClass, Class[] constructorArgTypes, Object[] constructorArgs)
	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		return getInstance(interfaceClass,constructorArgTypes,constructorArgs,null);
	}
	
	/**
	 * Return a new instance that corresponds to the specified interface
	 * in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param constructorArgTypes array of ordered constructor arguments
	 * @param constructorArgs Ordered array of constructor arguments (e.g. objects mapping to constructorArgTypes)
	 * @param classLoader the class loader to use to search for services
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getInstance(
		Class interfaceClass, Class[] constructorArgTypes, Object[] constructorArgs,
		ClassLoader classLoader
		)
	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no implementor registered for " + interfaceClass);
		}

		// Parameter types must match the declared ones exactly, with no widening. A null array
		// selects the public no-arg constructor.
		Constructor constructor = classObj.getConstructor(constructorArgTypes);
		return constructor.newInstance(constructorArgs);
	}

	/**
	 * Constructs or returns a previously instantiated instance that
	 * corresponds to the specified interface in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param keyObject a key object to identify this instance
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getMappedInstance(Class interfaceClass, Object keyObject)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		return getMappedInstance(interfaceClass,keyObject,null);
	}
	
	/**
	 * Constructs or returns a previously instantiated instance that
	 * corresponds to the specified interface in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param keyObject a key object to identify this instance
	 * @param  classLoader the class loader to use to search for classes
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getMappedInstance(Class interfaceClass, Object keyObject, ClassLoader classLoader)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

		// The interface is checked before the cache, so an unregistered interface throws even if
		// the key already has an instance.
		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no mapped implementor registered for " + interfaceClass);
		}

		// m_mappedServices is keyed by keyObject alone and is shared with the other
		// getMappedInstance overload. If the same key is used with a different interface, the
		// first instance stored is returned.
		Object instance = m_mappedServices.get(keyObject);
		if (instance == null) {
			// This goes through getInstance, so a Map constructor is used when properties were
			// configured for the class.
			instance = getInstance(interfaceClass,classLoader);
			m_mappedServices.put(keyObject,instance);
		}
		return instance;
	}
	
	/**
	 * Constructs or returns a previously instantiated instance that
	 * corresponds to the specified interface in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param keyObject a key object to identify this instance
	 * @param constructorArgTypes array of ordered constructor arguments
	 * @param constructorArgs Ordered array of constructor arguments (e.g. objects mapping to constructorArgTypes)
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getMappedInstance(
		Class interfaceClass, Object keyObject,
		Class[] constructorArgTypes,
		Object[] constructorArgs
	)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		return getMappedInstance(interfaceClass,keyObject,constructorArgTypes,constructorArgs,null);
	}
	
	/**
	 * Constructs or returns a previously instantiated instance that
	 * corresponds to the specified interface in the current registry.
	 *
	 * <p>
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param keyObject a key object to identify this instance
	 * @param constructorArgTypes array of ordered constructor arguments
	 * @param constructorArgs Ordered array of constructor arguments (e.g. objects mapping to constructorArgTypes)
	 * @param classLoader the  class loader to use to search for classes
	 * @return a new instance of a service instance
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getMappedInstance(
		Class interfaceClass, Object keyObject,
		Class[] constructorArgTypes, Object[] constructorArgs, ClassLoader classLoader
	)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no mapped implementor registered for " + interfaceClass);
		}

		Object instance = m_mappedServices.get(keyObject);
		if (instance == null) {
			// The constructor arguments only take effect when the key is first seen. Later calls
			// with other arguments return the stored instance.
			Constructor constructor = classObj.getConstructor(constructorArgTypes);
			instance = constructor.newInstance(constructorArgs);
			m_mappedServices.put(keyObject,instance);
		}
		return instance;
	}
	
	/**
	 * Return a new singleton instance that corresponds to the
	 * specified interface in the current registry.
	 * If a singleton instance of this object is already in
	 * the registry that instance will be returned.
	 *
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @return the service instance that is associated with
	 *		   the interface
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getSingletonInstance(Class interfaceClass)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		return getSingletonInstance(interfaceClass,null);
	}
	
	/**
	 * Return a new singleton instance that corresponds to the
	 * specified interface in the current registry.
	 * If a singleton instance of this object is already in
	 * the registry that instance will be returned.
	 *
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param classLoader the class loader to use to search for classes
	 * @return the service instance that is associated with
	 *		   the interface
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getSingletonInstance(Class interfaceClass, ClassLoader classLoader)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		
		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no implementor registered for singleton "
				+ interfaceClass);
		}

		// Singletons are keyed by the interface in a map separate from the keyed instances, so the
		// same class can have both a singleton and keyed instances.
		Object instance = m_singletons.get(interfaceClass);
		if (instance == null) {
			// The getService call above has already stored the class in m_serviceClasses, so this
			// call without a loader finds it there and does not load it again.
			instance = getInstance(interfaceClass);
			m_singletons.put(interfaceClass,instance);
		}
		return instance;
	}
	
	/**
	 * Return a new singleton instance that corresponds to the
	 * specified interface in the current registry.
	 * If a singleton instance of this object is already in
	 * the registry that instance will be returned.
	 *
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param constructorArgTypes array of ordered constructor arguments
	 * @param constructorArgs Ordered array of constructor arguments (e.g. objects mapping to constructorArgTypes)
	 * @return the service instance that is associated with
	 *		   the interface
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getSingletonInstance(Class interfaceClass, Class[] constructorArgTypes, Object[] constructorArgs)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		return getSingletonInstance(interfaceClass,constructorArgTypes,constructorArgs,null);
	}
	
	/**
	 * Return a new singleton instance that corresponds to the
	 * specified interface in the current registry.
	 * If a singleton instance of this object is already in
	 * the registry that instance will be returned.
	 *
	 * If no corresponding service can be found, an IllegalArgumentException
	 * will be thrown.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param constructorArgTypes array of ordered constructor arguments
	 * @param constructorArgs Ordered array of constructor arguments (e.g. objects mapping to constructorArgTypes)
	 * @param classLoader the class loader to use to search for classes
	 * @return the service instance that is associated with
	 *		   the interface
	 * @throws IllegalAccessException if the constructor cannot be
	 * 									accessed
	 * @throws InstantiationException if the service cannot be instantiated
	 * @throws NoSuchMethodException if there is no available constructor
	 * @throws InvocationTargetException if the service cannot be instantiated
	 */
	public Object getSingletonInstance(
		Class interfaceClass, Class[] constructorArgTypes, Object[] constructorArgs,
		ClassLoader classLoader
	)
		throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

		Class classObj = getService(interfaceClass,classLoader);
		if (classObj == null) {
			// interface not found
			throw new IllegalArgumentException("ServiceRegistry: no implementor registered for singleton "
				+ interfaceClass);
		}

		Object instance = m_singletons.get(interfaceClass);
		if (instance == null) {
			// The arguments are used only to build the first singleton. Later calls return it
			// whatever arguments they pass.
			Constructor constructor = classObj.getConstructor(constructorArgTypes);
			instance = constructor.newInstance(constructorArgs);
			m_singletons.put(interfaceClass,instance);
		}
		return instance;
	}
	
	/**
	 * Set an implementing class that corresponds to the specified interface
	 * in the current registry.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param implementingClass Class instance representing the implementation
	 */
	public void set(Class interfaceClass, Class implementingClass) {
		// verify interface first
		if (!interfaceClass.isInterface()) {
			// Mappings are keyed by interface, so a class or abstract type here is refused.
			throw new IllegalArgumentException("ServiceRegistry: set() first argument must be an interface");
		} else if (!interfaceClass.isAssignableFrom(implementingClass)) {
			throw new IllegalArgumentException("ServiceRegistry: set() second argument must implement first argument");
		} else {
			// getService checks this map before the property entries, so this mapping overrides
			// any "service." entry for the same interface.
			m_serviceClasses.put(interfaceClass, implementingClass);
		}
	}
	
	/**
	 * Return a reference to the class registered for the given interface.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @return the Class reference registered for the given interface, or null if none found
	 */
	public Class getService(Class interfaceClass) {
		return getService(interfaceClass,null);
	}
	
	/**
	 * Return a reference to the class registered for the given interface.
	 *
	 * @param interfaceClass Class instance representing the interface
	 * @param classLoader the class loader to use to search for classes
	 * @return the Class reference registered for the given interface, or null if none found
	 */
	public Class getService(Class interfaceClass, ClassLoader classLoader) {
		// attempt to find in fast map of already found classes
		Class implementationClass = (Class) m_serviceClasses.get(interfaceClass);

		// if not found, attempt to load the class mapping mapping from initial properties
		if (implementationClass == null) {

			// look up implementationClass by interfaceClass
			String sInterfaceName = interfaceClass.getName();
			// getName() gives the binary name, so a nested interface must be configured as
			// "service.a.Outer$Inner".
			String sImplementationClass = (String) m_services.get(sInterfaceName);

			if (sImplementationClass == null) {
				// class name to implementing class does not exist, return null
				return null;
			} else {
				try {
					// attempt to load implementing class
                    if (classLoader != null){
                        // Passing true runs the class's static initializers on load, just as the
                        // one-argument form does.
                        implementationClass = Class.forName(sImplementationClass,true,classLoader);
                    } else {
                        // Without an explicit loader, the class is loaded through the loader that
                        // defined ServiceRegistry.
                        implementationClass = Class.forName(sImplementationClass);
                    }
				} catch (ClassNotFoundException cnfe) {
					// Failures are not cached, so each later call tries the load again and logs
					// again.
					SystemLog.i().println(2,
						"ServiceRegistry: implementation class " + sImplementationClass + " not found");
					return null;
				}

				if (!interfaceClass.isAssignableFrom(implementationClass)) {
					// implementing class does not implement the interfaceClass
					SystemLog.i().println(2,
						"ServiceRegistry: implementation class " + sImplementationClass
						+ " must implement " + sInterfaceName);
					// A class that does not implement the interface is also left uncached and
					// checked again on the next call.
					return null;
				} else {
					// found implementationClass, so remember it in fast map
					m_serviceClasses.put(interfaceClass, implementationClass);
					
					// if a Map was also found for this implementationClas, remember it as well
					Map props = (Map) m_properties.get( sImplementationClass );	// may be null
					if (null != props) {
						// The properties are attached to the Class object, so every interface that
						// resolves to this class builds it with the same Map instance.
						m_propertyClasses.put(implementationClass, props);
					}
				}
			}
		}

		return implementationClass;
	}

	/**
	 * Main method for testing/diagnosis purposes.
	 */
	public static void main(String[] args) {
		try {
			// args[0] names the properties file. Constructing the registry only parses it and logs
			// the entry count.
			FileProperties props = new FileProperties(new java.io.File(args[0]));
			new ServiceRegistry(props);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Class classForName(String className) {
		try {
			return (Class.forName(className));
		} catch (ClassNotFoundException e) {
			// Turns the checked ClassNotFoundException into an Error so that callers need not
			// declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Static fields are not part of serialized state, so this cache is shared by all registries
	 * and is resolved again after class loading.
	 */
	static Class mapClass = null;
}
