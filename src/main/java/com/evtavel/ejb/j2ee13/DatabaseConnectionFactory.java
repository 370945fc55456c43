/*
 * Caches the DataSource from the most recent lookup along with its name. The cache is reused while
 * each caller's info store names the same data source; a different name, or an empty cache,
 * triggers a fresh lookup under java:comp/env. Connections are then opened outside the lock from
 * the chosen source.
 */
package com.evtavel.ejb.j2ee13;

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
public class DatabaseConnectionFactory implements IDatabaseConnectionFactory
{
    /**
     * The last data source looked up and the name it was found under. Both are set together in
     * initDataSource and read under the instance lock.
     */
    private DataSource m_ds;
    private String m_sDataSourceName;

    public java.sql.Connection createConnection(User user) throws NamingException, SQLException
    {
        String sDataSourceName = (null != user ? user.getInfoStore() : InfoStore.getDefault()).getDataSource();
        DataSource ds;
        synchronized (this)
        {
            // Example: calls whose info stores name A, A, then B do lookups on the first and third
            // calls only. A later call naming A looks it up again, because only one source is
            // cached.
            if(null == m_ds || !sDataSourceName.equals(m_sDataSourceName))
            {
                initDataSource(user);
            }
            // The source is copied to a local inside the lock, so getConnection runs without
            // holding the lock and still uses the source chosen here.
            ds = m_ds;
        }

        return ds.getConnection();
    }

    /**
     * Finds the same info store as createConnection, looks its data source up in the environment
     * subcontext, and stores the result and its name.
     */
    private void initDataSource(User user) throws NamingException
    {
        InitialContext ctx = new InitialContextFactory().getInitialContext();

        Context env = (Context) ctx.lookup("java:comp/env");

        InfoStore infostore = InfoStore.getDefault();
        if (null != user) infostore = user.getInfoStore();

        m_ds = (DataSource)env.lookup(infostore.getDataSource());
        m_sDataSourceName = infostore.getDataSource();
    }
}
