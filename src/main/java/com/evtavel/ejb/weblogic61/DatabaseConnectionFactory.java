/*
 * Hands out JDBC connections from the DataSource named by the caller's info store, or by the
 * default store for a null caller, caching one DataSource with its name. A request that names
 * another source triggers a new lookup under java:comp/env. That lookup goes through the default
 * InitialContext of this package's factory and replaces the cached pair.
 */
package com.evtavel.ejb.weblogic61;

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
 *  This class is responsible for matching requests for database connections with the correct database.
 */
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory {

    private DataSource m_ds;
    private String m_sDataSourceName;
    
    public Connection createConnection(User caller) throws NamingException, SQLException {

        String sDataSourceName = (null != caller ? caller.getInfoStore() : InfoStore.getDefault()).getDataSource();
        DataSource ds;
        synchronized (this) {
            // The lookup and both fields change under one lock, so the cached name always matches
            // the cached DataSource.
            if(null == m_ds || !sDataSourceName.equals(m_sDataSourceName)) initDataSource(caller);
            ds = m_ds;
        }

        // Uses the local copy, so a concurrent switch cannot affect this call.
        return ds.getConnection();
    }

    private void initDataSource(User caller) throws NamingException {

        InfoStore infoStore = InfoStore.getDefault();

        // without a caller the default info store is used
        if (caller != null) {
            infoStore = caller.getInfoStore();
        }

        InitialContext ic = new InitialContextFactory().getInitialContext();
        Context env = (Context)ic.lookup("java:comp/env");

        m_ds = (DataSource) env.lookup(infoStore.getDataSource());
        m_sDataSourceName = infoStore.getDataSource();
    }
}
