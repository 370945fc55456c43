package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.security.User;

import java.io.Serializable;

/**
 *  A database connection driver that makes a JDBC connection to the
 *  database.
 */
public abstract class AbstractConnectionDriver
    implements IDatabaseConnectionDriver, Serializable
{
    /**
     * Executes a SQL statement on the database. The statement should be valid
     * QUERY for the given back-end; it is assumed that the <code>SetNodes</code>
     * have been set from a <code>PersistableFieldGraph</code>.<br><br>
     * 
     * @param caller the <code>User</code> calling the statement. May be null.
     * @param sSqlStatement the QUERY to execute
     * @param dbGraph the <code>DatabaseFieldGraph</code> associated with the
     *        class. Columns are determined from this parameter.  
     * @param pGraph the <code>PersistableFieldGraph</code> that is storing
     *        the fields. May be null if set-nodes are not extracted from this
     *        graph. This graph must ordinarily match <code>dbGraph</code>
     *        and its node indexes.
     * @param setNodeFilter an <code>IDatabaseFieldNodeFilter</code> which 
     *        specifies what nodes are updated.
     * @param sDebugPrefix a <code>String</code> to prepend to debug output,
     *        such as the name of the table or other identifier which can help
     *        developers understand what information is being updated.
     * @throws PersistenceException if the statement could not be executed.
     */
    public void executeSqlUpdate(
        User caller,
        String sSqlStatement, 
        DatabaseFieldGraph dbGraph,
        PersistableFieldGraph pGraph, 
        IDatabaseFieldNodeFilter setNodeFilter,
        String sDebugPrefix)
        throws PersistenceException
    {
        // Wraps the single filter in a one-element array so all update paths go through the same
        // overload.
        executeSqlUpdate(
            caller,
            sSqlStatement, 
            dbGraph,
            pGraph, 
            new IDatabaseFieldNodeFilter[] { setNodeFilter },
            sDebugPrefix);
    }
    
    /**
     * Executes a SQL statement on the database. The statement should be valid
     * QUERY for the given back-end; it is assumed that the <code>SetNodes</code>
     * have been set from a <code>PersistableFieldGraph</code>.<br><br>
     * 
     * @param caller the <code>User</code> calling the statement. May be null.
     * @param sSqlStatement the QUERY to execute
     * @param dbGraph the <code>DatabaseFieldGraph</code> associated with the
     *        class. Columns are determined from this parameter.  
     * @param pGraph the <code>PersistableFieldGraph</code> that is storing
     *        the fields. May be null if set-nodes are not extracted from this
     *        graph. This graph must ordinarily match <code>dbGraph</code>
     *        and its node indexes.
     * @param setNodeFilters an array of <code>IDatabaseFieldNodeFilters</code>
     *        which all specify nodes to be added to the set.
     * @param sDebugPrefix a <code>String</code> to prepend to debug output,
     *        such as the name of the table or other identifier which can help
     *        developers understand what information is being updated.
     * @throws PersistenceException if the statement could not be executed.
     */
    public void executeSqlUpdate(
        User caller,
        String sSqlStatement, 
        DatabaseFieldGraph dbGraph,
        PersistableFieldGraph pGraph, 
        IDatabaseFieldNodeFilter[] setNodeFilters,
        String sDebugPrefix)
        throws PersistenceException
    {
        // Filters are resolved into node indexes against dbGraph, so dbGraph must be non-null. The
        // abstract int[] overload does the actual work.
        executeSqlUpdate(
            caller,
            sSqlStatement, 
            dbGraph,
            pGraph, 
            dbGraph.getMatchingNodes(setNodeFilters), 
            sDebugPrefix);
    }

    /**
     * Executes a SQL statement on the database. The statement should be valid
     * QUERY for the given back-end; it is assumed that the <code>SetNodes</code>
     * have been set from a <code>PersistableFieldGraph</code>. <br><br>
     * 
     * The results from the database's resultset are then stored into
     * the fields that match the indexes of the array <code>getNodes</code>. 
     * This allows multiple fields from the columns to be properly stored
     * into different fields of the same result set.<br><br>
     * 
     * @param caller the <code>User</code> calling the statement. May be null.
     * @param sSqlStatement the QUERY to execute
     * @param dbGraph the <code>DatabaseFieldGraph</code> associated with the
     *        class. Columns are determined from this parameter.  
     * @param pGraph the <code>PersistableFieldGraph</code> that is storing
     *        the fields. May be null if set-nodes are not extracted from this
     *        graph. This graph must ordinarily match <code>dbGraph</code>
     *        and its node indexes.
     * @param setNodeFilter an <code>IDatabaseFieldNodeFilter</code> which 
     *        specifies what nodes are set as 
     *        query parameters. This is used to specify both "WHERE" and "HAVING"
     *        conditions.
     * @param getNodeFilter an <code>IDatabaseFieldNodeFilter</code> which 
     *        determines what columns the results are stored in. 
     * @param sDebugPrefix a <code>String</code> to prepend to debug output,
     *        such as the name of the table or other identifier which can help
     *        developers understand what information is being retrieved.
     * @throws PersistenceException if the statement could not be executed.
     */
    public void executeSqlQuery(
        User caller,
        String sSqlStatement, 
        DatabaseFieldGraph dbGraph,
        PersistableFieldGraph pGraph, 
        IDatabaseFieldNodeFilter setNodeFilter,
        IDatabaseFieldNodeFilter getNodeFilter,
        String sDebugPrefix)
        throws PersistenceException
    {
        // The set and get filters are both resolved against the same dbGraph. Their node indexes
        // therefore refer to one graph and must match pGraph's node indexes when pGraph is given.
        executeSqlQuery(
            caller,
            sSqlStatement,
            dbGraph,
            pGraph, 
            dbGraph.getMatchingNodes(setNodeFilter), 
            dbGraph.getMatchingNodes(getNodeFilter), 
            sDebugPrefix);
    }

    /**
     * Executes a SQL statement on the database. The statement should be valid
     * QUERY for the given back-end; it is assumed that the <code>SetNodes</code>
     * have been set from a <code>PersistableFieldGraph</code>. <br><br>
     * 
     * The results from the database's resultset are then stored into
     * the fields that match the indexes of the array <code>getNodes</code>. 
     * This allows multiple fields from the columns to be properly stored
     * into different fields of the same result set.<br><br>
     * 
     * @param caller the <code>User</code> calling the statement. May be null.
     * @param sSqlStatement the QUERY to execute
     * @param dbGraph the <code>DatabaseFieldGraph</code> associated with the
     *        class. Columns are determined from this parameter.  
     * @param pGraph the <code>PersistableFieldGraph</code> that is storing
     *        the fields. May be null if set-nodes are not extracted from this
     *        graph. This graph must ordinarily match <code>dbGraph</code>
     *        and its node indexes.
     * @param setNodeFilters an array <code>IDatabaseFieldNodeFilters</code> 
     *        which specifies what nodes are set as 
     *        query parameters. This is used to specify both "WHERE" and "HAVING"
     *        conditions.
     * @param getNodeFilter an <code>IDatabaseFieldNodeFilter</code> which 
     *        determines what columns the results are stored in. 
     * @param sDebugPrefix a <code>String</code> to prepend to debug output,
     *        such as the name of the table or other identifier which can help
     *        developers understand what information is being retrieved.
     * @throws PersistenceException if the statement could not be executed.
     */
    public void executeSqlQuery(
        User caller,
        String sSqlStatement, 
        DatabaseFieldGraph dbGraph,
        PersistableFieldGraph pGraph, 
        IDatabaseFieldNodeFilter[] setNodeFilters,
        IDatabaseFieldNodeFilter getNodeFilter,
        String sDebugPrefix)
        throws PersistenceException
    {
        // Same resolution as the single-filter form, except that nodes matching any of
        // setNodeFilters are used as query parameters.
        executeSqlQuery(
            caller,
            sSqlStatement,
            dbGraph,
            pGraph, 
            dbGraph.getMatchingNodes(setNodeFilters), 
            dbGraph.getMatchingNodes(getNodeFilter), 
            sDebugPrefix);
    }

    /**
     * Executes a SQL statement on the database. The statement should be valid
     * QUERY for the given back-end; it is assumed that the <code>SetNodes</code>
     * have been set from a <code>PersistableFieldGraph</code>. <br><br>
     * 
     * The results from the database's resultset are then stored into
     * the fields that match the indexes of the array <code>getNodes</code>. 
     * This allows multiple fields from the columns to be properly stored
     * into different fields of the same result set.<br><br>
     * 
     * @param caller the <code>User</code> calling the statement. May be null.
     * @param sSqlStatement the QUERY to execute
     * @param dbGraph the <code>DatabaseFieldGraph</code> associated with the
     *        class. Columns are determined from this parameter.  
     * @param pGraph the <code>PersistableFieldGraph</code> that is storing
     *        the fields. May be null if set-nodes are not extracted from this
     *        graph. This graph must ordinarily match <code>dbGraph</code>
     *        and its node indexes.
     * @param setNodes an array of <code>int</code>s which give the node numbers
     *        to be set as query parameters. Usually from a call to 
     *        <code>DatabaseFieldGraph.getMatchingGraphNodes()</code>. Must be  
     *        the same length as the number of '?'s specified in the 
     *        <code>QUERY</code>.
     * @param getNodes an array of <code>int</code>s which are node indices
     *        that contain the columns to be read for the result set. Usually
     *        from a call to <code>DatabaseFieldGraph.getMatchingGraphNodes()</code>. 
     *        Must be the same length as the number of columns read by
     *        the given <code>QUERY</code>.
     * @param sDebugPrefix a <code>String</code> to prepend to debug output,
     *        such as the name of the table or other identifier which can help
     *        developers understand what information is being retrieved.
     * @throws PersistenceException if the statement could not be executed.
     */
    public abstract void executeSqlQuery(
        User caller,
        String sSqlStatement, 
        DatabaseFieldGraph dbGraph,
        PersistableFieldGraph pGraph, 
        int[] setNodes, 
        int[] getNodes, 
        String sDebugPrefix)
        throws PersistenceException;    
    /**
     * Executes a SQL statement on the database. The statement should be valid
     * SQL for the given back-end; it is assumed that the <code>SetNodes</code>
     * have been set from a <code>PersistableFieldGraph</code>.<br><br>
     * 
     * @param caller the <code>User</code> calling the statement. May be null.
     * @param sSqlStatement the SQL query to execute
     * @param dbGraph the <code>DatabaseFieldGraph</code> associated with the
     *        class. Columns are determined from this parameter.  
     * @param pGraph the <code>PersistableFieldGraph</code> that is storing
     *        the fields. May be null if set-nodes are not extracted from this
     *        graph. This graph must ordinarily match <code>dbGraph</code>
     *        and its node indexes.
     * @param setNodes an array of <code>int</code>s which give the node numbers
     *        to be set as query parameters. Usually from a call to 
     *        <code>DatabaseFieldGraph.getMatchingGraphNodes()</code>. Must be  
     *        the same length as the number of '?'s specified in the 
     *        <code>QUERY</code>.
     * @param sDebugPrefix a <code>String</code> to prepend to debug output,
     *        such as the name of the table or other identifier which can help
     *        developers understand what information is being updated.
     * @throws PersistenceException if the statement could not be executed.
     */
    public abstract void executeSqlUpdate(
        User caller,
        String sSqlStatement, 
        DatabaseFieldGraph dbGraph,
        PersistableFieldGraph pGraph, 
        int[] setNodes,
        String sDebugPrefix)
        throws PersistenceException;    
}
