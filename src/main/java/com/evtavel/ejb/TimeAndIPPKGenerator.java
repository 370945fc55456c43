package com.evtavel.ejb;

import com.evtavel.security.User;
import com.evtavel.util.Convert;

import java.net.InetAddress;
import java.security.MessageDigest;

/**
 * Get a primary key value based on the current system time and the current
 * IP address of the host. This method does this by using an MD5 encoder from
 * the values of the current time and the IP address of the host.
 *
 * @see com.evtavel.ejb.SystemTimePKGenerator
 */
public class TimeAndIPPKGenerator
	implements
		IPrimaryKeyGenerator
{
	/**
	 * Shared by all instances; it only ever increases within one JVM.
	 */
	private static long m_lLastTime;

	/**
	 * @see com.evtavel.ejb.IPrimaryKeyGenerator#getLong
	 */
	public synchronized long getLong (
		User caller,
		Class ejbClass)
	{
		long lCurrentTime = System.currentTimeMillis ();
	
		long lTime;
		// The class lock is needed because the static field is shared across instances, while the
		// method lock covers just one.
		synchronized (TimeAndIPPKGenerator.class)
		{
		if (lCurrentTime <= m_lLastTime)
		{
			m_lLastTime++;
		}
		else
		{
			m_lLastTime = lCurrentTime;
		}
			// Copied inside the lock so the digest uses this call's unique value.
			lTime = m_lLastTime;
		}
	
		try
		{
			// Time bytes are hashed first, then the local address bytes, so equal times on
			// different hosts give different keys.
			MessageDigest digest = MessageDigest.getInstance ("MD5");
			digest.update (Convert.getBytesFromLong (lTime));
			digest.update (InetAddress.getLocalHost().getAddress());
			byte[] hash = digest.digest ();
			byte[] longHash = new byte[8];
			
			// fold the hash into an 8-byte array for generation of key; later bytes overwrite earlier ones
			for (int i = 0; i < hash.length; i++)
			{
				// The 16-byte MD5 digest ends up as its bytes 8 to 15 alone.
				longHash[i % 8] = hash[i];
			}
			
	return Convert.getLongFromBytes (longHash);
		}
		catch (Exception e)
		{
			EjbLog.i().printStackTrace (e);
		}
	
		// Fallback when MD5 or the local address is unavailable: the raw, still unique time value.
		return lTime;
	}

	/**
	 * Prints five keys from consecutive calls.
	 */
	public static void main (
		String args[])
	{
		TimeAndIPPKGenerator gen = new TimeAndIPPKGenerator ();
		System.out.println ("Five consecutive calls:");
		for (int i = 0; i < 5; i++)
		{
			long lPK = gen.getLong (null, timeAndIPPKGeneratorClass == null ? (timeAndIPPKGeneratorClass = loadClass ("com.evtavel.ejb.TimeAndIPPKGenerator")) : timeAndIPPKGeneratorClass);
			System.out.println ("PK = " + lPK);
		}
	}

	static Class timeAndIPPKGeneratorClass;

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
