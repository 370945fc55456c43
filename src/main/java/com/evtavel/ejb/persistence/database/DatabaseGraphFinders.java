/*
 * Implements the IGraphFinders lookups for a database-backed PersistableFieldGraph. The
 * constructor fetches the registered persistence and database configurations, then copies the
 * field mapping, connection driver, identifier format and SQL buffer size from the database
 * configuration into fields, so later calls need no further lookups. appendStandardSelectStatement
 * takes a DatabaseFieldGraph's table name and primary-key column names and writes a SELECT clause
 * over them. Every table and column name passes through the identifier format on the way. Two
 * HashMap fields are created empty with each instance.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.EjbRuntimePersistenceConfiguration;
import com.evtavel.ejb.persistence.IGraphFinders;
import com.evtavel.ejb.persistence.IPersistenceConfiguration;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class DatabaseGraphFinders implements IGraphFinders, Serializable
{
     // references to our various dependencies
    private IPersistenceConfiguration m_persistenceConfiguration;
    private IDatabaseConfiguration m_databaseConfiguration;
    private IFieldMapping m_fieldMapping;
    private IDatabaseConnectionDriver m_connectionDriver;
    /**
     * Formats each table and column name appended to the SQL text, so its rules decide how
     * identifiers appear in generated statements.
     */
    private IIdentifierFormat m_identifierFormat;
    private int m_iSqlBufferSize;

    private HashMap m_findByPrimaryKeyCache = new HashMap();
    private HashMap m_findAllCache;

    /**
     * The database configuration must be fetched before the next four fields, because each one is
     * read from it.
     */
    public DatabaseGraphFinders() throws PersistenceException
    {
        m_persistenceConfiguration = EjbRuntimePersistenceConfiguration.getRegisteredInstance();

        // get database configuration
        m_databaseConfiguration =
            EjbRuntimeDatabaseConfiguration.getRegisteredInstance();


        m_fieldMapping = m_databaseConfiguration.getFieldMapping();
        m_connectionDriver = m_databaseConfiguration.getConnectionDriver();
        m_identifierFormat = m_databaseConfiguration.getIdentifierFormat();
        m_iSqlBufferSize = m_databaseConfiguration.getSqlBufferSize();

        m_findAllCache = new HashMap();
    }

    /**
     * @exclude
     */
    public Object findByPrimaryKey(
        PersistableFieldGraph pGraph,
        Object primaryKey ) throws PersistenceException
    {
        return null;
    }

    /**
     * @exclude
     */
    public Collection findAll(PersistableFieldGraph pGraph) throws PersistenceException
    {
        return null;
    }

    /**
     * @exclude
     */
    public Collection findByField(PersistableFieldGraph pGraph, String sFieldName, Object value) throws PersistenceException
    {
        return null;
    }

    /**
     * @exclude
     */
    public Collection findByFields(PersistableFieldGraph pGraph, String[] fieldNames, Object[] desiredValues) throws PersistenceException
    {
        return null;
    }


    /**
     * @exclude
     */
    public Object findFirstByFields(PersistableFieldGraph pGraph, String[] fieldNames, Object[] desiredValues) throws PersistenceException
    {
        return null;
    }


    /**
     * @exclude
     */
    public Object findFirstByField(PersistableFieldGraph pGraph, String sFieldName, Object value) throws PersistenceException
    {
        return null;
    }

    /**
     * @exclude
     */
    public Collection findByFieldRange(
        PersistableFieldGraph pGraph,
        String sFieldName,
        Object start,
        Object end )
        throws PersistenceException
     {
        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    public Collection findByFieldAndSort(
        PersistableFieldGraph pGraph,
        String[] sFieldNames,
        Object desiredValue,
        String sSortFieldName,
        int iOrderConstant) throws PersistenceException
    {
        return null;
    }

    /**
     * @exclude
     */
    public Collection findByFieldAndKeyword(
        PersistableFieldGraph pGraph,
        String sFieldName,
        Object desiredValue,
        String[] fieldNames,
        String sKeyword) throws PersistenceException
    {
        return null;
    }

    /**
     * Not implemented; always returns null.
     */
    public Collection findAllSort(
        PersistableFieldGraph pGraph,
        String sSortFieldName,
        int iOrderConstant,
        int iIndex,
        int iRows ) throws PersistenceException
    {
        return null;
    }

    /**
     * Writes only the primary-key columns, in the order of dbGraph.m_pkColumns, followed by the
     * table name. For example, with pk columns ID and CODE and table ORDERS, the buffer gets
     * "SELECT ", formatted ID, ",", formatted CODE, " FROM ", then formatted ORDERS. With an empty
     * pk array, nothing falls between "SELECT " and " FROM ". No WHERE clause is added, so the
     * caller appends any condition to the same buffer.
     */
    private void appendStandardSelectStatement(
        StringBuffer    selectBuffer,
         DatabaseFieldGraph dbGraph)
    {
        selectBuffer.append("SELECT ");
        for( int i = 0; i < dbGraph.m_pkColumns.length; i ++ )
        {
            // A comma goes before every column except the first, so the list never starts or ends
            // with a separator.
            if( (0 != i) ){ selectBuffer.append( "," ) ; }
            m_identifierFormat.appendFormattedIdentifier(
                selectBuffer, dbGraph.m_pkColumns[ i ] ) ;
        }

        selectBuffer.append(" FROM ");
        m_identifierFormat.appendFormattedIdentifier(
            selectBuffer, dbGraph.m_sTable );
     }

}
