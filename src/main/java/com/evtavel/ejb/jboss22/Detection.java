package com.evtavel.ejb.jboss22;

import com.evtavel.ejb.ClassDetection;

/**
 * Supplies ClassDetection with the JBoss Main class name and reports this module as jboss22.
 */
public class Detection
extends ClassDetection
{

	private static final String SERVER_NAME = "jboss22";

	private static final String SERVER_CLASS = "org.jboss.Main";



/**
 * Returns the symbolic name of this detection module.
 *
 * @return this module's name
 */
public String getName()
{
	return SERVER_NAME;
}

/**
 * Returns the JBoss Main class name.
 */
protected String getClassName()
{
	return SERVER_CLASS;
}

}
