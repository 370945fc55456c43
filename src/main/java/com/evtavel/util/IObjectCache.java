/*
 * Contract for a serializable key-value object cache with a configurable size limit, plus lookup,
 * removal, flush and clear operations.
 */
package com.evtavel.util;

import java.io.Serializable;

interface IObjectCache extends Serializable
{
	void setCacheLimit(int i);
	
  	int getCacheLimit();

	//
	//	put(Object, Object)
	//
	void put(Object oKey, Object oValue);

	//
	//	get(Object)
	//
	Object get(Object oKey);

	//
	// flush
	//
	void flush();
	
	//
	//	clear()
	//
	void clear();
	
	void remove(Object oKey);
}
