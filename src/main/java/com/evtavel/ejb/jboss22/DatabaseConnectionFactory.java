package com.evtavel.ejb.jboss22;

import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.security.InfoStore;
import com.evtavel.security.User;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DatabaseConnectionFactory
implements IDatabaseConnectionFactory
{

/**
 * create a Connection to the database.
 *
 * @param aCaller the caller of this operation; may be <code>null</code>
 * @return a Connection
 */
public Connection createConnection(User aCaller)
throws javax.naming.NamingException,
		java.sql.SQLException
	{
	InitialContext aIC = new InitialContextFactory().getInitialContext();
	InfoStore aInfoStore = InfoStore.getDefault();
	// A caller's own InfoStore takes precedence over the default one, so the data source can
	// differ from caller to caller.
	if (aCaller != null)
		aInfoStore = aCaller.getInfoStore();
	// The data source name is looked up directly under the java:/ prefix.
	DataSource aDS = (DataSource) aIC.lookup("java:/" + aInfoStore.getDataSource());
	return aDS.getConnection();
	}
}
