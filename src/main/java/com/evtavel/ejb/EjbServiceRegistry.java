package com.evtavel.ejb;

import com.evtavel.util.ServiceRegistry;

/**
 * EjbServiceRegistry is the singleton ServiceRegistry of the EJB runtime, over
 * the "service." entries of ejbruntime.properties for the active configurations.
 */
public class EjbServiceRegistry extends ServiceRegistry
{
	private static EjbServiceRegistry s_instance;

	private EjbServiceRegistry ()
	{
		// Creating the registry also creates the runtime properties singleton if it does not exist
		// yet.
		super(EjbRuntimeProperties.i());
	}

	public static synchronized EjbServiceRegistry i ()
	{
		if (null == s_instance)
		{
			s_instance = new EjbServiceRegistry();
		}
		return s_instance;
	}
}
