/*
 * Opens a JDBC connection for a user by looking up a DataSource in the shared initial context. The
 * data source name comes from the user's info store, or from the default store when no user is
 * given.
 */
package com.evtavel.ejb.hpas80;

import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.security.InfoStore;
import com.evtavel.security.User;

import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Establishes the database connection
 */
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory
{
    public java.sql.Connection createConnection(User user) throws NamingException, SQLException
    {
        InitialContext ctx = new InitialContextFactory().getInitialContext();

        // Start from the default store so that a null user still gets a connection instead of
        // failing.
        InfoStore infostore = InfoStore.getDefault();
        if (null != user)
        {
            infostore = user.getInfoStore();
        }

        String sDataSource = infostore.getDataSource();

        // The stored name is appended to java:comp/env/, so a name such as jdbc/Main is looked up
        // as java:comp/env/jdbc/Main.
        DataSource ds = (DataSource) ctx.lookup("java:comp/env/" + sDataSource);


        return ds.getConnection();
    }

}
