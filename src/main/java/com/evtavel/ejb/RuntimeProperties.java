package com.evtavel.ejb;

import com.evtavel.util.EvtavelProperties;
import com.evtavel.util.ResourceProperties;
import com.evtavel.util.StringUtility;
import com.evtavel.util.log.SystemLog;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

/**
 * RuntimeProperties encapsulates information about the particular runtime-
 * dependent configuration settings, such as the application server and
 * database in use.
 *
 * JNDI names are looked up under:<br>
 * jndi.HomeInterfaceClass
 *
 * Autodetection properties:
 * <ul>
 *     <li>appserver.autodetectchain</li>
 *     <li>database.autodetectchain</li>
 * </ul>
 *
 */
public class RuntimeProperties
	extends
		ResourceProperties
	implements
		Serializable
{
	/**
	 * Highest precedence is the system setting from EvtavelProperties, then this key in the
	 * resource, then autodetection.
	 */
	public static final String APPSERVER_CONFIG_KEY = "ejbruntime.appserver";
	public static final String DATABASE_CONFIG_KEY = "ejbruntime.database";
	public static final String APPSERVER_CHAIN_KEY = "appserver.autodetectchain";
	public static final String DATABASE_CHAIN_KEY = "database.autodetectchain";

	/**
	 * Built once on first call and then reused; null until then.
	 */
	private LinkedList m_configs;
	private String m_sDatabase;
	private String m_sAppServer;

	public RuntimeProperties (
		String sResourceName)
	{
		super(sResourceName);
		// Runs during construction, so the resource must already be loaded by the super
		// constructor.
		setConfiguration ();
	}

	public RuntimeProperties (
		String sResourceName,
		Properties defaults)
	{
		super(sResourceName, defaults);
		setConfiguration ();
	}

	/**
	 * Retrieves the JNDI name for the specified home interface.
	 *
	 * @return the JNDI name for the specified home interface class.
	 * @param homeInterfaceClass the ejb home interface class for which a JNDI name is desired.
	 */
	public String getJNDIName (
		Class homeInterfaceClass)
	{
		String sHomeInterfaceName = homeInterfaceClass.getName();
		// Key is "jndi." plus the fully-qualified class name, e.g. jndi.com.evtavel.ejb.FooHome;
		// null if unset.
		return getString ("jndi." + sHomeInterfaceName);
	}

	/*
	 * Returns the database server being used.
	 *
	 * @return String describing database
	 */
	public String getDatabaseConfig ()
	{
		// Ensures m_sDatabase is filled before it is read.
		getConfiguration();
		return m_sDatabase;
	}

	/*
	 * Returns the application server on which this system is running.
	 *
	 * @return String describing application server
	 */
	public String getAppServerConfig ()
	{
		getConfiguration();
		return m_sAppServer;
	}

	/**
	 * Returns list of configuration strings. Key information is ejbruntime.config.
	 *
	 * @return list of configuration strings.
	 */
	public LinkedList getConfiguration ()
	{
		// Only the first call resolves the settings; later calls return the same mutable list.
		if (null == m_configs)
		{
			String sApplicationServer = null;
			String sDatabase = null;

			// detect system properties
			String sSystemApplicationServer = EvtavelProperties.i().getString (APPSERVER_CONFIG_KEY);
			String sSystemDatabase = EvtavelProperties.i().getString (DATABASE_CONFIG_KEY);
			if (null != sSystemApplicationServer)
			{
				SystemLog.i(true).println(3, "application server setting taken from " + APPSERVER_CONFIG_KEY + " system property: " + sSystemApplicationServer);
				sApplicationServer = sSystemApplicationServer;
			}
			if (null != sSystemDatabase)
			{
				SystemLog.i(true).println(3, "database setting taken from " + DATABASE_CONFIG_KEY + " system property: " + sSystemDatabase);
				sDatabase = sSystemDatabase;
			}

			// A resource value is used only when no system value was found; otherwise it is logged
			// as ignored.
			String sPropsApplicationServer = getString (APPSERVER_CONFIG_KEY);
			String sPropsDatabase = getString (DATABASE_CONFIG_KEY);
			if (null != sPropsApplicationServer)
			{
				if (null == sApplicationServer)
				{
					SystemLog.i(true).println(3, "application server setting taken from " + APPSERVER_CONFIG_KEY + " setting in " + m_sResourceName + ": " + sPropsApplicationServer);
					sApplicationServer = sPropsApplicationServer;
				}
				else
				{
					SystemLog.i(true).println(2, "application server setting in " + m_sResourceName + " ignored: " + sPropsApplicationServer);
				}
			}
			if (null != sPropsDatabase)
			{
				if (null == sDatabase)
				{
					SystemLog.i(true).println(3, "database setting taken from " + DATABASE_CONFIG_KEY + " setting in " + m_sResourceName + ": " + sPropsDatabase);
					sDatabase = sPropsDatabase;
				}
				else
				{
					SystemLog.i(true).println(2, "database setting in " + m_sResourceName + " ignored: " + sPropsDatabase);
				}
			}

			// detect chains
			String sAppServerChain = getString (APPSERVER_CHAIN_KEY);
			String sDatabaseChain = getString (DATABASE_CHAIN_KEY);
			// Detection runs whenever a chain key exists, even when both values are already set,
			// so every detection class is instantiated anyway.
			String sAutodetectedApplicationServer = null == sAppServerChain ? null : getAutodetectedServer (sAppServerChain);
			String sAutodetectedDatabase = null == sDatabaseChain ? null : getAutodetectedServer (sDatabaseChain);

			if (null != sAutodetectedApplicationServer)
			{
				if (null == sApplicationServer)
				{
					SystemLog.i(true).println(3, "application server setting determined by autodetection: " + sAutodetectedApplicationServer);
					sApplicationServer = sAutodetectedApplicationServer;
				}
				else
				{
					SystemLog.i(true).println("autodetected application server setting ignored: " + sAutodetectedApplicationServer);
				}
			}
			if (null != sAutodetectedDatabase)
			{
				if (null == sDatabase)
				{
					SystemLog.i(true).println(3, "database setting determined by autodetection: " + sAutodetectedDatabase);
					sDatabase = sAutodetectedDatabase;
				}
				else
				{
					SystemLog.i(true).println("autodetected database setting ignored: " + sAutodetectedDatabase);
				}
			}

			// Missing values are logged and stay null; the list still gets both slots.
			if (null == sApplicationServer)
			{
				SystemLog.i(true).println(2, "unable to determine the current application server- " + APPSERVER_CONFIG_KEY + " property should be set in system environment or " + m_sResourceName);
			}
			if (null == sDatabase)
			{
				SystemLog.i(true).println(2, "unable to determine the current database- " + DATABASE_CONFIG_KEY + " property should be set in system environment or " + m_sResourceName);
			}

			// first entry is application server
			m_configs = new LinkedList ();
			// Callers rely on index 0 being the application server and index 1 the database,
			// either of which may be null.
			m_configs.add (sApplicationServer);
			// second entry is database
			m_configs.add (sDatabase);
			// remember these settings
			m_sDatabase = sDatabase;
			m_sAppServer = sApplicationServer;

			// additional configurations follow the application server and database
			LinkedList addedConfigurations = new LinkedList ();
			// check for system and normal properties
			String sDefaultConfiguration;
			// Whichever source is found first wins outright; the system and resource lists are
			// never merged.
			if ( (null != (sDefaultConfiguration = EvtavelProperties.i().getString ("ejbruntime.config"))) ||
			     (null != (sDefaultConfiguration = getString ("ejbruntime.config"))))
			{
				addedConfigurations = StringUtility.getSeparatedList (sDefaultConfiguration, ",");
			}
			m_configs.addAll (addedConfigurations);
		}

		return m_configs;
	}

	/**
	 * The chain will be a CSV list of fully-qualified evtavel IDetection-implementing classes.
	 * A list of matches will be gathered and the first match is returned.
	 *
	 * @param sServerChain the chain of IDetection implementors.
	 * @return the String match (if any) for the chain of servers.
	 */
	private String getAutodetectedServer (
		String sServerChain)
	{
		LinkedList serverChain = StringUtility.getSeparatedList (sServerChain, ",");
		Iterator serverIt = serverChain.iterator();
		LinkedList matchingServers = new LinkedList ();

		// Every class in the chain is tried even after a match, so all matches can be reported.
		while (serverIt.hasNext())
		{
			String sHandlerClass = (String) serverIt.next();

			try
			{
				Class handlerClass = Class.forName (sHandlerClass);
				IDetection detection = (IDetection) handlerClass.newInstance();
				if (detection.isDetected())
				{
					matchingServers.add (detection.getName());
				}
			}
			catch (Exception e)
			{
				// A missing class, a class that is not an IDetection, or one lacking a public
				// no-argument constructor is logged and skipped.
				SystemLog.i(true).println(1, "error occurred with handler class " + sHandlerClass);
				SystemLog.i(true).printStackTrace (e);
			}
		}

		int iSize = matchingServers.size();

		String sServer;
		if (iSize < 1)
		{
			sServer = null;
		}
		else
		{
			// The first match in chain order wins.
			sServer = (String) matchingServers.get (0);
			if (iSize > 1)
			{
				Iterator matchingIt = matchingServers.iterator();
				SystemLog.i(true).print ("detected multiple servers during configuration: (");
				boolean bFirst = true;
				while (matchingIt.hasNext())
				{
					if (!bFirst)
					{
						SystemLog.i(true).print (",");
					}
					SystemLog.i(true).print ((String) matchingIt.next());
					bFirst = false;
				}
				SystemLog.i(true).println ("), using configuration: " + sServer);
			}
		}

		return sServer;
	}

	/**
	 * Sets the configurations.
	 */
	private void setConfiguration ()
	{
		setConfiguration (getConfiguration());
	}
}
