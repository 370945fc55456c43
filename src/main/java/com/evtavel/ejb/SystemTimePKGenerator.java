package com.evtavel.ejb;

import com.evtavel.security.User;

/**
 * Get a primary key value based on the current system time. To do this,
 * multiply the current system time by PI and return a long value from the
 * resultant double. This will normally result in a long value that does
 * not appear readily linear, as would be expected for something not as
 * robust when used for primary key generation.
 *
 * @see com.evtavel.ejb.TimeAndIPPKGenerator
 */
public class SystemTimePKGenerator
	implements
		IPrimaryKeyGenerator
{
	/**
	 * Static, so all instances share it; it holds the last time used, not the last key returned.
	 */
	private static long m_lLastPK;

	/**
	 * @see com.evtavel.ejb.IPrimaryKeyGenerator#getLong
	 */
	public synchronized long getLong (
		User caller,
		Class ejbClass)
	{
		// The method lock covers one instance only; this class lock serializes every instance
		// sharing m_lLastPK.
		synchronized (SystemTimePKGenerator.class)
		{
		long lCurrentTime = System.currentTimeMillis ();

		// Same millisecond or a clock step back: advance by one to keep keys distinct. Times 1000
		// and 1001 give 3141 and 3144.
		if (lCurrentTime <= m_lLastPK)
		{
			m_lLastPK++;
			return (long) (m_lLastPK * Math.PI);
		}

		m_lLastPK = lCurrentTime;
		return (long) (lCurrentTime * Math.PI);
		}
	}

	public static void main (
		String args[])
	{
		SystemTimePKGenerator gen = new SystemTimePKGenerator ();
		System.out.println ("Five consecutive calls:");
		for (int i = 0; i < 5; i++)
		{
			long lPK = gen.getLong (null, systemTimePKGeneratorClass == null ? (systemTimePKGeneratorClass = loadClass ("com.evtavel.ejb.SystemTimePKGenerator")) : systemTimePKGeneratorClass);
			System.out.println ("PK = " + lPK);
		}
	}

	static Class systemTimePKGeneratorClass;

	static Class loadClass (String className)
	{
		try
		{
		    return Class.forName (className);
		}
		catch (ClassNotFoundException e)
		{
		    throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
