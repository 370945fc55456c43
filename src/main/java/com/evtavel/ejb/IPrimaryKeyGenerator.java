package com.evtavel.ejb;

import com.evtavel.security.User;

/**
 * Generates primary keys for the objects of an EJB class.
 */
public interface IPrimaryKeyGenerator
{
	/**
	 * @param caller the user on whose behalf the key is made
	 * @param ejbClass the class the key is for
	 * @return a new primary key
	 */
	public long getLong (User caller, Class ejbClass);
}
