/*
 * Opens a JDBC connection for a user. It takes the data source name from the user's info store, or
 * from the default store for a null user, looks it up under java:comp/env/ in this package's
 * cached initial context, and returns a new connection from it.
 */
package com.evtavel.ejb.iplanet60;

import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.security.InfoStore;
import com.evtavel.security.User;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Establishes the database connection
 *
 */
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory
{
    private static final String INITIAL_CONTEXT_FACTORY = "com.netscape.server.jndi.RootContextFactory";

    /** Creates new DatabaseConnectionFactory */
    public DatabaseConnectionFactory()
    {
    }

    public java.sql.Connection createConnection(User user) throws NamingException, SQLException
    {
        // This package's factory builds the context with an explicit initial context factory
        // class.
        InitialContext ctx = new InitialContextFactory().getInitialContext();
        InfoStore infoStore = InfoStore.getDefault();
        // A null user means the default info store is used.
        if (null != user) infoStore = user.getInfoStore();
        DataSource ds = (DataSource) ctx.lookup("java:comp/env/" + infoStore.getDataSource());

        // Each call returns a fresh connection from the data source, and the caller is responsible
        // for closing it.
        return ds.getConnection();
    }
}
