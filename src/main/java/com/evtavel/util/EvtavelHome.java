/*
 * Resolves the home directory from the com.evtavel.home property through EvtavelProperties, which
 * checks system properties first. The config, license, log and SQL script getters each resolve the
 * home, build a child path under it and pass that path to getDirectory, which creates the
 * directory when it is absent. When the property is unset, a warning is logged on the first such
 * call only and user.home is used instead. A home that is set but does not exist throws a
 * RuntimeException.
 */
package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.File;
import java.io.Serializable;

public class EvtavelHome implements Serializable
{
	// State
	private static boolean s_bWarnedAboutHome;


	//
	//	getHomeDirectory()
	//
	public static File getHomeDirectory()
	{
		String sHomeDir = EvtavelProperties.i().getProperty("com.evtavel.home");

		if(null == sHomeDir)
		{
			if(false == s_bWarnedAboutHome)
			{
				// set first: the log stream of the warning asks for the home directory again
				s_bWarnedAboutHome = true;
				SystemLog.i(true).printWarning(
					"com.evtavel.home"
					+ " must be set either in the Java system properties or in "
					+ "evtavel.properties in the CLASSPATH. user.home is being used"
					+ " instead but this will likely fail");
			}

			// This fallback path is returned without any existence check.
			return(new File(System.getProperty("user.home")));
		}

		File homeDir = new File(sHomeDir);

		// Sanity check to make sure the directory exists
		if(false == homeDir.exists())
		{
			// A missing home directory is reported rather than created, unlike the subdirectories.
			throw(new RuntimeException("EvtavelHome: unable to find "
				+ "directory " + homeDir.getAbsolutePath()
				+ ", please correctly define the "
				+ "com.evtavel.home"
				+ " system "
				+ "property to an existing directory to define its location"));
		}

		return(homeDir);
	}


	//
	//	getConfigDirectory()
	//
	public static File getConfigDirectory()
	{
		File homeDirectory = getHomeDirectory();
		File configDirectory = new File(homeDirectory, "config");

		return(getDirectory(configDirectory));
	}


	//
	//	getLicenseDirectory()
	//
	public static File getLicenseDirectory()
	{
		File homeDirectory = getHomeDirectory();
		File licenseDirectory = new File(homeDirectory, "license");

		return(getDirectory(licenseDirectory));
	}


	//
	//	getLogDirectory()
	//
	public static File getLogDirectory()
	{
		// log.dir is used as a child path of the home directory, and falls back to "logs" when
		// unset, giving home/logs.
		String sLogDir = EvtavelProperties.i().getString("log.dir");

		File homeDirectory = getHomeDirectory();
		File logDirectory = new File(homeDirectory,
			(null == sLogDir ? "logs" : sLogDir));

		return(getDirectory(logDirectory));
	}

	//
	//	getSQLScriptsDirectory()
	//
	public static File getSQLScriptsDirectory()
	{
		File homeDirectory = getHomeDirectory();

		// SQL scripts are always stored under the harmony-2.5 directory
		File harmony25File = new File(homeDirectory, "harmony-2.5");
		File sqlScriptsDirectory = new File(harmony25File, "dbscripts");

		return(getDirectory(sqlScriptsDirectory));
	}


	//
	//	getDirectory(File)
	//
	private static File getDirectory(File directory)
	{
		// mkdirs also creates any missing parent directories and returns false on failure, which
		// is turned into a RuntimeException.
		if(false == directory.exists())
		{
			if(false == directory.mkdirs())
			{
				throw(new RuntimeException("EvtavelHome: unable to create"
					+ " directory " + directory.getAbsolutePath()));
			}
		}

		return(directory);
	}
}
