package com.evtavel.security.test;

import com.evtavel.security.AccessManager;
import com.evtavel.security.AccessManagerException;
import com.evtavel.security.User;

import java.io.Serializable;

/**
	* A class for defining resources
	* 
	* */
public class Resource implements Serializable
	{
	/**
	 * Every resource's access manager is created under this one name, so only the id tells
	 * resources apart.
	 */
	private static final String TEST = "Test";
	public static final Resource ONE = new Resource(1);
	public static final Resource TWO = new Resource(2);
	public static final Resource THREE = new Resource(3);
	
	private long m_id;

	/**
	 * Create a new Resource id
	 * @param newId the id of the new resource
	 */
	private Resource(long newId)
		{
		m_id = newId;
		}

	/**
	 * retrieve the resource id
	 * @return <code>long</code>
	 */
	public long getID()
		{
		return m_id;
		}

	/** return an AccessManager for this resource */
	public AccessManager getAccessManager(User caller) throws AccessManagerException
		{
		// Each call creates a new manager for the caller.
		return new ResourceAccessManager(caller, TEST, m_id);
		}

	/**
	 * Any id other than 1, 2 or 3 returns null.
	 */
	public static Resource getResource(int id)
		{
		switch (id)
			{
			case 1 :
				return ONE;
			case 2 :
				return TWO;
			case 3 :
				return THREE;
			default :
				return null;
			}
		}
	}
