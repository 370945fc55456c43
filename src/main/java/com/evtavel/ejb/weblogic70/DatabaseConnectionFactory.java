/*
 * Hands out JDBC connections from a DataSource found under java:comp/env. The DataSource and its
 * JNDI name are cached per instance and looked up again whenever the caller's InfoStore, or the
 * default one for a null caller, names a different source. The cache check and refresh run under
 * the instance lock; the connection itself is taken outside it.
 */
package com.evtavel.ejb.weblogic70;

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
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory
{
  private DataSource m_ds;
  /**
   * Name that m_ds was looked up under; compared on every call to decide whether a new lookup is
   * needed.
   */
  private String m_sDataSourceName;
  
  /**
   * Creates a connection to the database.
   */
  public Connection createConnection(final User caller) throws NamingException, SQLException
  {
    // test for the null or different ds and (re)init if necessary 
    String sDataSourceName = (null != caller ? caller.getInfoStore() : InfoStore.getDefault()).getDataSource();
    DataSource ds;
    synchronized (this)
    {
      // Example: a caller on "jdbc/a" followed by one on "jdbc/b" forces a new lookup, and
      // switching back forces another.
      if (null == m_ds || !sDataSourceName.equals(m_sDataSourceName)) initDataSource(caller);
      // Copied while locked, so the connection below comes from the source chosen here even if
      // another thread replaces m_ds afterwards.
      ds = m_ds;
    }
    // Outside the lock, so other callers are not held while a connection is obtained.
    return ds.getConnection();
  }
  
  
  /**
   * initialize the datasource field
   */
  private void initDataSource(final User caller) throws NamingException
  {
    // Reuses the WebLogic factory's shared InitialContext instead of building one per lookup.
    InitialContext ic = new InitialContextFactory().getInitialContext();
    Context env = (Context)ic.lookup("java:comp/env");
    
    InfoStore infoStore = InfoStore.getDefault();
    if ( caller != null )
    {
      infoStore = caller.getInfoStore();
    }
    m_ds = (DataSource)env.lookup(infoStore.getDataSource());
    m_sDataSourceName = infoStore.getDataSource();
  }
  
}
