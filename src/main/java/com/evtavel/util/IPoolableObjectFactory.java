/*
 * Package-private callback that builds an object from a Properties argument set.
 */
package com.evtavel.util;

import java.util.Properties;

interface IPoolableObjectFactory
{
	//
	//	create(Properties)
	//
	public Object create(Properties arguments);
}
