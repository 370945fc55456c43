package com.evtavel.ejb;

/**
 * Holds the parameters for reaching an application server, such as its URL,
 * user and password.
 */
public interface ILocator
{
	/**
	 * @param sKey the parameter's name, e.g. "weblogic.url"
	 * @return the parameter's value, or <code>null</code> if it is not set
	 */
	public String getProperty (String sKey);
}
