package com.evtavel.ejb;

import com.evtavel.ejb.persistence.database.EjbRuntimeDatabaseConfiguration;
import com.evtavel.security.User;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Gives beans and data access objects their database connections and column names.
 */
public class DatabaseConnectionHelper
{
	/**
	 * Gets a connection from the IDatabaseConnectionFactory registered for the active application server.
	 *
	 * @param caller the user for whom the connection is made, may be <code>null</code>
	 * @return a connection to the caller's data source
	 */
	public static Connection getBeanDBConnection (User caller)
		throws SQLException, NamingException, ClassNotFoundException, InstantiationException,
			IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		// The factory is the registry's one shared instance for the active server; a null caller
		// means the default InfoStore.
		IDatabaseConnectionFactory factory = (IDatabaseConnectionFactory) EjbServiceRegistry.i().getSingletonInstance(IDatabaseConnectionFactory.class);
		return factory.createConnection(caller);
	}

	/**
	 * Formats a column name as the identifier format of the active database wants it, e.g. quoted.
	 *
	 * @param sColumn the column name
	 * @return the formatted column name
	 */
	public static String getQuotedColumn (String sColumn)
	{
		// A new configuration object is made on every call, so nothing about the database is
		// cached here.
		return new EjbRuntimeDatabaseConfiguration().getIdentifierFormat().getFormattedIdentifier(sColumn);
	}
}
