package com.evtavel.util;

/*
 *	Callback to provide reutilization of objects. Allows
 *	to return objects in whatever way the implementing class
 *	sees fit (to i.e. reuse objects, customize objects, etc.).
 */


public interface IObjectFactory
{
	/**
	 * Callers get no promise of a fresh instance on each call.
	 */
	public Object newInstance();
}
