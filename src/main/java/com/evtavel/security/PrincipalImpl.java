package com.evtavel.security;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.security.Principal;

/**
 * A named principal. Two principals are equal when they are of the same class
 * and have the same name, so a principal rebuilt from its stored class name and
 * name equals the one that was stored.
 */
public class PrincipalImpl implements Principal, Serializable
{
	private String m_sName;

	/**
	 * Leaves the name null; equals and hashCode accept a null name.
	 */
	public PrincipalImpl()
	{
	}

	/**
	 * @param sName the principal's name
	 */
	public PrincipalImpl(String sName)
	{
		m_sName = sName;
	}

	public String getName()
	{
		return m_sName;
	}

	public boolean equals(Object obj)
	{
		// getClass rather than instanceof keeps equals symmetric and tells same-named principals
		// of different classes apart.
		if (null == obj || obj.getClass() != getClass())
			return false;
		String sName = ((PrincipalImpl)obj).m_sName;
		return (null == m_sName) ? (null == sName) : m_sName.equals(sName);
	}

	public int hashCode()
	{
		return getClass().hashCode() ^ (null == m_sName ? 0 : m_sName.hashCode());
	}

	public String toString()
	{
		return m_sName;
	}

	/**
	 * Rebuilds a stored principal through the public constructor of its class
	 * that takes the name.
	 *
	 * @param sClassName the principal's class, e.g. com.evtavel.security.Group
	 * @param sName the principal's name
	 * @return the principal
	 */
	public static Principal getPrincipal(String sClassName, String sName)
		throws Exception
	{
		// The class needs a public constructor taking a single String; failures propagate, with
		// constructor errors wrapped in InvocationTargetException.
		Constructor constructor = Class.forName(sClassName).getConstructor(new Class[] {String.class});
		return (Principal)constructor.newInstance(new Object[] {sName});
	}
}
