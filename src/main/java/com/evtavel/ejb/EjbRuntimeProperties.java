package com.evtavel.ejb;

import java.io.Serializable;

/**
 * EjbRuntimeProperties is the singleton RuntimeProperties of the EJB runtime,
 * read from ejbruntime.properties on the class path.
 */
public class EjbRuntimeProperties
	extends
		RuntimeProperties
	implements
		Serializable
{
	private static final String EJBRUNTIME_PROPERTIES = "ejbruntime.properties";
	private static EjbRuntimeProperties s_instance;

	private EjbRuntimeProperties ()
	{
		super(EJBRUNTIME_PROPERTIES);
	}

	/**
	 * Synchronized so concurrent first calls create just one instance; ejbruntime.properties is
	 * loaded once, on the first call.
	 */
	public static synchronized EjbRuntimeProperties i ()
	{
		if (null == s_instance)
		{
			s_instance = new EjbRuntimeProperties();
		}
		return s_instance;
	}
}
