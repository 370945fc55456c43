package com.evtavel.security;

import com.evtavel.util.NestedException;

/**
 * Thrown when the access control list of a resource can't be reached.
 */
public class AccessManagerException
	extends NestedException
{
	/**
	 * For failures with no underlying exception, such as a missing list.
	 */
	public AccessManagerException(String message)
	{
		super(message);
	}

	public AccessManagerException(Throwable init)
	{
		super(init);
	}
}
