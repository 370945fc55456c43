package com.evtavel.ejb;

import com.evtavel.security.User;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Creates database connections from the application server's data source
 * that the caller's InfoStore names.
 */
public interface IDatabaseConnectionFactory
{
	/**
	 * @param caller the user for whom the connection is made, or <code>null</code> for the default InfoStore
	 */
	public Connection createConnection (User caller)
		throws NamingException, SQLException;
}
