package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

public class FileProperties extends MutableProperties implements Serializable
{
	// State
	private File m_propsFile;

	// Remember as to whether the file has changed.
	private long m_lLastModified;
	/**
	 * Time of the last modification check in ms. A forced load always updates it.
	 */
	private long m_lLastCheck;

	protected static final int DEFAULT_CHECK_INTERVAL = 1000;

	//	Don't check more frequently than this value
	private long m_lCheckInterval;


	//
	//	FileProperties(File, long)
	//
	public FileProperties(File propsFile, long lPropsFileCheckInterval)
	{
		m_propsFile = propsFile;
		// Minimum gap in ms between checks of the file's modification time.
		m_lCheckInterval = lPropsFileCheckInterval;

		// Load the properties from the file
		loadFileProperties(true);
	}


	//
	//	FileProperties(File, long, Properties)
	//
	public FileProperties(File propsFile, long lPropsFileCheckInterval,
		Properties defaults)
	{
		super(defaults);

		m_propsFile = propsFile;
		m_lCheckInterval = lPropsFileCheckInterval;

		// Load the properties from the file
		loadFileProperties(true);
	}


	//
	//	FileProperties(File)
	//
	public FileProperties(File propsFile)
	{
		// The default interval of 1000 ms means the file is checked at most once a second.
		this(propsFile, DEFAULT_CHECK_INTERVAL);
	}


	//
	//	FileProperties(File, Properties)
	//
	public FileProperties(File propsFile, Properties defaults)
	{
		this(propsFile, DEFAULT_CHECK_INTERVAL, defaults);
	}


	//
	//	setCheckInterval(long)
	//
	public void setCheckInterval(long lCheckInterval)
	{
		m_lCheckInterval = lCheckInterval;
	}


	//
	//	getProperty(String)
	//
	public String getProperty(String sKey)
	{
		// Any read may reload the file first, but at most once per check interval.
		loadFileProperties(false);

		String sReturn = super.getProperty(sKey);

		return(sReturn);
	}


	//
	//	getProperty(String, String)
	//
	public String getProperty(String sKey, String sDefaultValue)
	{
		loadFileProperties(false);

		String sValue = super.getProperty(sKey, sDefaultValue);

		return(sValue);
	}


	//
	//	list(PrintStream)
	//
	public void list(PrintStream out)
	{
		loadFileProperties(false);

		super.list(out);
	}


	//
	//	list(PrintWriter)
	//
	public void list(PrintWriter writer)
	{
		loadFileProperties(false);
		super.list(writer);
	}


	//
	//	propertyNames()
	//
	public Enumeration propertyNames()
	{
		loadFileProperties(false);

		return(super.propertyNames());
	}


	//
	//	refresh()
	//
	public void refresh()
	{
		// Reloads unconditionally, ignoring both the interval and the timestamp.
		loadFileProperties(true);
	}


	//
	//	loadFileProperties()
	//
	private void loadFileProperties(boolean bForce)
	{
		// Never check the file more often than m_lCheckInterval ms
		if(false == bForce && System.currentTimeMillis() - m_lLastCheck
			< m_lCheckInterval)
		{
			return;
		}

		// Remember when we last checked
		m_lLastCheck = System.currentTimeMillis();

		// No point refreshing if no change
		if(false == bForce && m_lLastModified == m_propsFile.lastModified())
		{
			// Same timestamp as the last load means no reload, even once the interval has passed.
			return;
		}

		try
		{
			FileInputStream fis = new FileInputStream(m_propsFile);
			// load adds to the existing entries, so a key removed from the file keeps its old
			// value.
			load(fis);
			fis.close();
		}
		catch(IOException ioe)
		{
			// A missing or unreadable file is only logged and never thrown. The timestamp is still
			// recorded afterwards, so no retry happens until the file changes.
			SystemLog.i().printStackTrace(ioe);
		}

		// Reset the last modified cache
		m_lLastModified = m_propsFile.lastModified();
	}


	//
	//	main(String[])
	//
	public static void main(String[] args)
	{
		try
		{
			FileProperties props = new FileProperties(new File(args[0]));
			for(int i = 1; i < args.length; i++)
			{
				System.out.println(args[i] + " = " + props.getProperty(args[i]));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
