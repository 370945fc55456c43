/*
 * Common exception type for access-controller failures; each constructor passes its message or
 * wrapped cause unchanged to NestedException.
 */
package com.evtavel.security.acl;

import com.evtavel.util.NestedException;

/**
 * Base class for all <code>AccessController</code> exceptions.
 * 
 */
public class AccessControllerException
	extends NestedException
{
	public AccessControllerException()
	{super();}
	
	public AccessControllerException(String message)
	{
		super(message);
	}
	
	public AccessControllerException(Exception init)
	{
		super(init);
	}
	
	public AccessControllerException(Throwable init)
	{
		super(init);
	}
}
