/*
 * Packs a long into eight big-endian bytes and unpacks eight bytes back into a long, so the two
 * methods reverse each other.
 */
package com.evtavel.util;

import java.io.Serializable;

/**
 *
 * Some useful conversion utilities.
 */

public class Convert implements Serializable
{
    public static long getLongFromBytes(byte[] byteArray)
    {
   		// Each byte is masked with 0xff before shifting so that a negative byte's sign extension
   		// cannot set higher bits. Bytes past index 7 are ignored, and fewer than eight bytes
   		// throws ArrayIndexOutOfBoundsException.
   		long lLong = ((((long) byteArray[0] & 0xff) << 56)
        	| (((long) byteArray[1] & 0xff) << 48)
            | (((long) byteArray[2] & 0xff) << 40)
            | (((long) byteArray[3] & 0xff) << 32)
            | (((long) byteArray[4] & 0xff) << 24)
            | (((long) byteArray[5] & 0xff) << 16)
            | (((long) byteArray[6] & 0xff) << 8)
            | (((long) byteArray[7] & 0xff) << 0));

    	return(lLong);
    }

    public static byte[] getBytesFromLong(long lLong)
    {
    	byte[] array = new byte[8];

		// Index 0 holds the most significant byte, so 0x0102 gives array[6] = 1, array[7] = 2 and
		// zeros elsewhere.
		array[7] = (byte)((lLong >> 0) & 0xff);
		array[6] = (byte)((lLong >> 8) & 0xff );
		array[5] = (byte)((lLong >> 16) & 0xff );
		array[4] = (byte)((lLong >> 24) & 0xff );
		array[3] = (byte)((lLong >> 32) & 0xff );
		array[2] = (byte)((lLong >> 40) & 0xff );
		array[1] = (byte)((lLong >> 48) & 0xff );
		array[0] = (byte)((lLong >> 56) & 0xff );

       return(array);
	}
}
