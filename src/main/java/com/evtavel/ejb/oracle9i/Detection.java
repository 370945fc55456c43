/*
 * Reports whether the running server is the named release. It reflectively reads the public INFO
 * field of the server's application-server class and checks whether its upper-cased text starts
 * with a fixed prefix. A missing class or field simply yields false, and so does a value that is
 * not a String.
 */
package com.evtavel.ejb.oracle9i;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.Field;

public class Detection
implements IDetection
{
	private static final String SERVER_NAME = "oracle9i";
	private static final String VERSION_CLASS = "com.evermind.server.ApplicationServer";



public boolean isDetected()
{
	try
	   {
	    Class versionClass = Class.forName(VERSION_CLASS);
	    Field field = versionClass.getField("INFO");
	    try
	       {
	        Object o = field.get(null);
	        if ((o != null) && (o instanceof String))
		   {
		    // Upper-casing makes the prefix test ignore case, so mixed-case version strings still
		    // match.
		    String sInfo = ((String)o).toUpperCase();
		    if (sInfo.startsWith("ORACLE9I"))
		       {
		        return true;
		       }
		   }
	       }
	    catch(NullPointerException npe)
	       {}
		   // the field was not static
	   }
	catch(ClassNotFoundException cnf)
	   {}
	catch(NoSuchFieldException nsfe)
	   {}
	catch(IllegalAccessException iae)
	   {
	    // Only access failures are logged; the other failures fall through quietly to false.
	    SystemLog.i().printStackTrace(iae);
	   }
	return false;
}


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
