package com.evtavel.ejb.jrun30;

import com.evtavel.ejb.ClassDetection;

/**
 * Supplies ClassDetection with the class name JRun and reports this module as jrun30.
 */
public class Detection
extends ClassDetection
{

	private static final String SERVER_NAME = "jrun30";
	private static final String SERVER_CLASS = "JRun";



/**
 * Returns the symbolic name of this detection module.
 *
 * @return this module's name
 */
public String getName()
{
	return SERVER_NAME;
}


protected String getClassName()
{
	return SERVER_CLASS;
}

}
