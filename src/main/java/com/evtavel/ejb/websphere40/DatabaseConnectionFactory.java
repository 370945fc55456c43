/*
 * Looks up the caller's DataSource under java:comp/env, or the default InfoStore's for a null
 * caller, and returns a connection from it. A new InitialContext and lookup are made on every
 * call.
 */
package com.evtavel.ejb.websphere40;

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
 * DatabaseConnectionFactory
 */
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory {

  /**
   * Creates a connection to the database.
   */
  public Connection createConnection(final User caller) throws NamingException, SQLException {
    // Nothing is cached between calls, so each connection pays for a fresh context and lookup.
    InitialContext ic = new InitialContext();
    Context env = (Context)ic.lookup("java:comp/env");
    InfoStore infoStore = InfoStore.getDefault();
    if ( caller != null )
    {
      infoStore = caller.getInfoStore();
    }
    // The InfoStore's name is resolved relative to java:comp/env.
    DataSource ds = (DataSource)env.lookup(infoStore.getDataSource());
    return ds.getConnection();
  }
}
