package com.evtavel.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

/**
 *	<p>
 *	Creates a GUID. The identifier accounts for the computer
 *	identification, uniqueness within the machine, uniqueness
 *	with respect to time and uniqueness within a millisecond.
 *	</p>
 *
 *	<p>
 *	The first part identifies the current computer using its
 *	IP address.
 *	</p>
 *
 *	<p>
 *	The second 4 bytes are used for uniqueness within the current machine.
 *	This usually means uniqueness within the Java virtual machine. This part
 *	of the ID is obtained by taking the System.identityHashCode() of the
 *	given object.
 *	</p>
 *
 *	<p>
 *	The third 4 bytes are used for uniqueness with respect to time.
 *	</p>
 *
 *	<p>
 *	The fourth 8 bytes are used for uniqueness with respect to the
 *	same millisecond. This value is provided by a SecureRandom class.
 *	</p>
 */

public class Guid {
	/**
	 * Shared by all callers. SecureRandom is safe to use from several threads.
	 */
	private static SecureRandom m_random = new SecureRandom();

	// Use the system time to detect whether we've been run before in this millisecond
	private static long m_lLastSystemTime = 0L;

	/**
	 * Constructs a new GUID.
	 */

	public static String getGUID(Object obj)
	{
		// Result layout: address hex, "-", 8 hex digits of identity hash, "-", 8 hex digits of
		// time, "-", 16 hex digits of random.
		StringBuffer buffer = new StringBuffer();
		byte[] addressBytes;
		InetAddress address;

		// Attempt to get the IP address of the local machine
		try
		{
			address = InetAddress.getLocalHost();
			// This is a byte array in network byte order, for an
			// IPv4 address xx.xx.xx.xx one byte per part
			addressBytes = address.getAddress();
		}
		catch(UnknownHostException uhe)
		{
			uhe.printStackTrace();
			throw(new RuntimeException("unable to create GUID"));
		}

		// Convert the address into a hexadecimal string
		for(int i = 0; i < addressBytes.length; ++i)
		{
			buffer.append(Integer.toHexString((int)addressBytes[i] & (int)0xFF));
		}

		buffer.append("-");

		// Convert the calling object's identity into a hexadecimal string
		buffer.append(intAsHex(System.identityHashCode(obj)));

		buffer.append("-");

		// Get the current system time as an int right now while we can
		buffer.append(intAsHex((int)(getNextSystemTime() & 0xFFFFFFFF)));

		buffer.append("-");

		// Get a random long and convert it to a hexadecimal string
		buffer.append(longAsHex(m_random.nextLong()));

		// We now have our GUID
		return(buffer.toString());
	}

	/**
	 * Converts a 32-bit integer into a big-endian hexadecimal string.
	 *
	 * @param i
	 */

	private static String intAsHex(int i)
	{
		StringBuffer buffer = new StringBuffer();

		// Shift binds tighter than &, so this is 0xFF & (i >> 24). The output is always 8 digits,
		// e.g. 255 gives "000000ff".
		buffer.append(getHexString((byte)(0xFF &i >> 24)));
		buffer.append(getHexString((byte)(0xFF &i >> 16)));
		buffer.append(getHexString((byte)(0xFF &i >> 8)));
		buffer.append(getHexString((byte)(0xFF &i >> 0)));

		return(buffer.toString());
	}

	/**
	 * Converts a 64-bit long into a big-endian hexadecimal string.
	 *
	 * @param l
	 */

	private static String longAsHex(long l)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(getHexString((byte)(0xFFL &l >> 56)));
		buffer.append(getHexString((byte)(0xFFL &l >> 48)));
		buffer.append(getHexString((byte)(0xFFL &l >> 40)));
		buffer.append(getHexString((byte)(0xFFL &l >> 32)));

		buffer.append(getHexString((byte)(0xFFL &l >> 24)));
		buffer.append(getHexString((byte)(0xFFL &l >> 16)));
		buffer.append(getHexString((byte)(0xFFL &l >> 8)));
		buffer.append(getHexString((byte)(0xFFL &l >> 0)));

		return(buffer.toString());
	}

	/**
	 * Returns the next millisecond since Jan 1, 1970. No two calls will
	 * return the same value. To ensure unique values, we keep a record
	 * of the last used value, and increment it by one if needed.
	 *
	 * @return The next millisecond value since Jan 1, 1970.
	 */

	private static synchronized long getNextSystemTime()
	{
		// Get the current system time
		long lCurrentTime = System.currentTimeMillis();

		// Check if this value is less than or equal to the last value
		if(lCurrentTime <= m_lLastSystemTime)
		{
			// If so, then now is just 1ms after the last system time
			m_lLastSystemTime += (long) 1;
			// In a burst the value runs ahead of the clock, e.g. three calls in ms 1000 return
			// 1000, 1001 and 1002. It catches up once the clock passes it. The method is
			// synchronized so concurrent callers never share a value.
			return(m_lLastSystemTime);
		}

		// Else set the value
		else
		{
			m_lLastSystemTime = lCurrentTime;
			return(m_lLastSystemTime);
		}
	}

	/**
	 * Converts a byte to a hexadecimal string.
	 *
	 * @param ch The byte to be converted.
	 * @return The string representation of the byte.
	 */

	private static String getHexString(byte ch)
	{
		// Masking undoes sign extension, so byte -1 gives "ff" and not "ffffffff". A single digit
		// is padded, e.g. 10 gives "0a".
		String hex = Integer.toHexString((int)ch & 0xFF);

		if(hex.length() == 1)
		{
			return("0" + hex);
		}

		return(hex);
	}

	public static void main(String[] args)
	{
		try
		{
			//  Checks that multiple GUIDs aren't the same!
			System.out.println(Guid.getGUID(new Object()));
			System.out.println(Guid.getGUID(new Object()));
			System.out.println(Guid.getGUID(new Object()));
			System.out.println(Guid.getGUID(new Object()));
			System.out.println(Guid.getGUID(new Object()));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
