package com.evtavel.util;

import java.io.Serializable;
import java.util.LinkedList;

/*
 *	Default property values should never be defined in this file.
 *	The service that _uses_ the value should define and publish
 *	the constants for its properties, and should assume that the
 *	user will set any property it uses.
 *
 *	Properties are looked up in the following order:
 *
 *		- In the Java system properties using the -D option on
 *		the command line.
 *
 *		- In a evtavel.properties file in the classpath.
 */


public class EvtavelProperties extends ResourceProperties implements
	Serializable
{
	// Singleton state
	private static EvtavelProperties m_instance;

	private static final String EVTAVEL_PROPERTIES = "evtavel.properties";


	//
	//	EvtavelProperties()
	//
	private EvtavelProperties()
	{
		super(EVTAVEL_PROPERTIES);
	}


	//
	//	i()
	//
	public static EvtavelProperties i()
	{
		// Lazy singleton. The configuration list is set once, on the first call only.
		if(null == m_instance)
		{
			m_instance = new EvtavelProperties();

			//
			//	Use the comma separated ejbruntime.config entry as the
			//	configuration, or an empty list if it isn't set.
			//
			LinkedList configs = new LinkedList();

			// Set the configuration
			String sDefaultConfiguration = null;
			// A set ejbruntime.config is split on commas by StringUtility. If it is unset, the
			// empty list is used.
			if(null != (sDefaultConfiguration = m_instance
				.getString("ejbruntime.config")))
			{
				configs = StringUtility.getSeparatedList(
					sDefaultConfiguration, ",");
			}

			m_instance.setConfiguration(configs);
		}

		return(m_instance);
	}


	//
	//	getProperty(String)
	//
	// Override the parent version to allow system properties to override
	// internal properties.
	//
	public String getProperty(String sKey)
	{
		// System properties are checked first, so -Dkey=value overrides the file for every lookup
		// through this method.
		String sValue = System.getProperty(sKey);

		if(null == sValue)
		{
			sValue = super.getProperty(sKey);
		}

		return(sValue);
	}

	//
	//	getProperty(String, String)
	//
	public String getProperty(String sKey, String sDefault)
	{
		String sValue = getProperty(sKey);
		// The default applies only when neither source has the key. An empty string is returned as
		// it is.
		return(sValue == null ? sDefault : sValue);
	}


	//
	//	main(String[])
	//
	public static void main(String[] args)
	{
		try
		{
			if(1 > args.length)
			{
				System.out.println("usage: EvtavelProperties <property>");
				System.exit(0);
			}

			System.out.println(args[0] + " = " + i().getString(args[0]));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
