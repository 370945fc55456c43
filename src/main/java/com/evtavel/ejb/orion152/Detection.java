/*
 * Reports whether the running container is version 1.5.2. It loads a container class by name and
 * scans that class's public fields for a static String value ending in "1.5.2". getName supplies
 * the fixed identifier, and main prints the detection result for a quick manual check.
 */
package com.evtavel.ejb.orion152;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.Field;

/**
 * EJB container specific implementation of an {@link com.evtavel.ejb.IDetection} instance.
 */
public class Detection implements IDetection
{

	private static final String SERVER_NAME = "orion152";

	private static final String VERSION_CLASS = "com.evermind.server.ApplicationServer";

	/**
	 * Check for the Orion 1.5.2 EJB container.
	 */
	public boolean isDetected()
	{
		try
		{
			// If the class is not on the classpath, the ClassNotFoundException caught below means
			// "not detected".
			Class versionClass = Class.forName(VERSION_CLASS);
			
			Field[] fields = versionClass.getFields();
			
			for ( int i = 0; i < fields.length; i++ )
			{
				try
				{
					// get(null) reads a static field; an instance field throws
					// NullPointerException, which is swallowed so the scan moves on.
					Object o = fields[ i ].get(null);
					
					if (o != null && o instanceof String)
					{
						// The first matching String field wins, e.g. a value ending "1.5.2"
						// returns true at once.
						if (((String)o).endsWith("1.5.2"))
						{
							return true;
						}
					}
				}
				catch (NullPointerException npe) {}
			}
			
			return false;
		}
		catch (IllegalAccessException iae)
		{
			// A field that cannot be read ends the whole scan as not detected.
			SystemLog.i().printStackTrace(iae);
			
			return false;
		}
		catch (ClassNotFoundException cnf)
		{
			return false;
		}
	}
	
	public String getName()
	{
		return SERVER_NAME;
	}

    public static void main(String args[])
    {
        try
        {
            Detection detection = new Detection();
            System.out.println(detection.isDetected());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
