package com.evtavel.ejb.orion138;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.Field;

/**
 * Detect whether the Orion EJB server is running.
 * This is implemented using reflection, so that there is no need for the Orion classes to be available for compilation.
 */
public class Detection
implements IDetection
{
	private static final String SERVER_NAME = "orion138";
	private static final String VERSION_CLASS = "com.evermind.server.ApplicationServer";


/**
 * test whether the ORION EJB server is running.
 *
 * @return <code>true</code> if this instance of ORION EJB server is detected
 */
public boolean isDetected()
{
try
    {
    Class versionClass = Class.forName(VERSION_CLASS);
    // Only public fields are scanned. Any static String field ending with 1.3.8 marks the server
    // as detected, and an absent class means not detected.
    Field[] fields = versionClass.getFields();
    for (int i=0; i < fields.length; i++)
       {
	   // some field in this class may be a String with a Orion version in it
	   try
	      {
              // Reading an instance field with a null target throws NullPointerException, which is
              // caught so that the field is skipped.
              Object o = fields[i].get(null);
              if ((o != null) && (o instanceof String))
                 {
		 String sInfo = (String)o;
                 if (sInfo.endsWith("1.3.8"))
                    {
                     return true;
                    }
		 }
               }
           catch(NullPointerException npe)
	      {}
	       // the field was not static
	  }
    }
catch(IllegalAccessException iae)
    {
     SystemLog.i().printStackTrace(iae);
    }
catch(ClassNotFoundException cnf)
    {}

return false;
}


/**
 * Returns the symbolic name of this detection module.
 *
 * @return this module's name
 */
public String getName()
{
	return SERVER_NAME;
}


// for testing.
public static void main(String[] args)
{
	try
	   {
	    Detection detection = new Detection();
	    System.out.println(detection.isDetected());
	   }
	catch(Exception e)
	   {
	    e.printStackTrace();
	   }
}

}
