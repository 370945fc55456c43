/*
 * Unboxes a collection of Integer objects into a primitive int array, keeping the collection's
 * iteration order.
 */
package com.evtavel.util;

import java.util.Collection;
import java.util.Iterator;

public class CollectionUtility
{
	//
	//	getIntArray(Collection)
	//
	public static int[] getIntArray(Collection c)
	{
		Iterator it = c.iterator();

		// Allocate array
		int iArray[] = new int[c.size()];

		int i = 0;
		while(it.hasNext())
		{
			// Every element must be an Integer; any other type throws ClassCastException and a
			// null element throws NullPointerException.
			Integer intObj = (Integer)it.next();
			iArray[i++] = intObj.intValue();
		}

		return(iArray);
	}
}
