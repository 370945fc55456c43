/*
 * Opens a connection for a user. It looks up the java:comp/env subcontext, resolves the data
 * source name within it, and calls getConnection with the database user name and password. All
 * three values come from the user's info store, or from the default store when the user is null.
 */
package com.evtavel.ejb.j2ee12;

import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.security.InfoStore;
import com.evtavel.security.User;

import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Establishes the database connection
 */
public
class DatabaseConnectionFactory
implements IDatabaseConnectionFactory
{

    public
    java.sql.Connection createConnection(User user)
    throws NamingException, SQLException
    {
        InitialContext ctx = new InitialContextFactory().getInitialContext();

        // The name is resolved relative to this subcontext rather than being joined onto
        // java:comp/env as a string.
        Context env = (Context) ctx.lookup("java:comp/env");

        InfoStore infostore = InfoStore.getDefault();
        if (null != user) infostore = user.getInfoStore();

        String sDataSource = infostore.getDataSource();

        String sUsername = infostore.getDbUser();
        String sPassword = infostore.getDbPassword();

        DataSource dataSource = (DataSource)env.lookup(sDataSource);
        // The two-argument getConnection opens the connection with the info store's database user
        // and password.
        java.sql.Connection conn = dataSource.getConnection(sUsername, sPassword);

        return conn;
    }

} // com.evtavel.ejb.j2ee12.DatabaseConnectionFactory
