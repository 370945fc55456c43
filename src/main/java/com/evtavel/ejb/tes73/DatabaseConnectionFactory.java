package com.evtavel.ejb.tes73;

import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.security.InfoStore;
import com.evtavel.security.User;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * <p>This object is responsible for creating database connections to the
 * data source specified in the <code>InfoStore</code> object.</p>
 *
 * <p>Implementations of this interface must know how to create a
 * database connection using the following method:</p>
 * <pre><code>
 *     public Connection createConnection(User caller) throws NamingException, SQLException;
 * </code></pre>
 */
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory
{
  /**
   * Create a database connection.
   * @param  caller  The caller (may be <code>null</code>)
   * @return Connection  A database connection
   * @exception NamingException  A naming problem occurred
   * @exception SQLException  A database access error occurred
   */
  public Connection createConnection(User caller) throws NamingException, SQLException
  {
    InitialContext  ic          = new InitialContext();
    Context         env         = (Context)ic.lookup("java:comp/env");

    // The default InfoStore is used only when there is no caller. A non-null caller's own
    // InfoStore replaces it, so the caller decides which data source is used.
    InfoStore       infoStore   = InfoStore.getDefault();
    if (caller != null)
      infoStore = caller.getInfoStore();

    // The data source name is looked up relative to java:comp/env. It must be bound in this
    // component's environment; a global JNDI name will not resolve here.
    DataSource ds = (DataSource)env.lookup(infoStore.getDataSource());
    return ds.getConnection();
  }
}
