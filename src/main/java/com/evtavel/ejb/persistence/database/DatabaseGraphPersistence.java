/*
 * Turns an object graph into SQL INSERT, SELECT, UPDATE and DELETE statements against one table,
 * and hands each statement with node filters to a configured connection driver, which binds the
 * parameters and runs it. Each operation maps the root class of the persistable graph to a
 * database field graph. It walks that graph's nodes with a filter and a visitor to emit formatted
 * column names, then ends with a primary-key WHERE clause. Statements that depend only on the
 * table layout are cached per database graph in four maps, while UPDATE statements built from
 * changed fields are rebuilt on every call. The filters passed to the driver select the same nodes
 * in the same order as those that wrote the column list, so placeholders and bound values line up.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.persistence.EjbRuntimePersistenceConfiguration;
import com.evtavel.ejb.persistence.IGraphPersistence;
import com.evtavel.ejb.persistence.IPersistenceConfiguration;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.ejb.persistence.TestClass1;
import com.evtavel.ejb.persistence.TestClass2;
import com.evtavel.security.User;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class DatabaseGraphPersistence implements IGraphPersistence, Serializable
{
    /**
     * Statement caches keyed by database field graph; each holds the SQL text built the first time
     * that graph is used for the operation and reuses it afterwards.
     */
    private HashMap m_insertSqlCache = new HashMap();
    private HashMap m_loadSqlCache = new HashMap();
    private HashMap m_storeSqlCache = new HashMap();
    private HashMap m_removeSqlCache = new HashMap();
    
    /**
     * Configuration values are read once in the constructor, so later changes to the registered
     * configuration don't reach an existing instance.
     */
    private IPersistenceConfiguration m_persistenceConfiguration;
    private IDatabaseConfiguration m_databaseConfiguration;
    private IDatabaseConnectionDriver m_connectionDriver;
    private IIdentifierFormat m_identifierFormat;
    /**
     * Initial capacity for every StringBuffer used to build SQL.
     */
    private int m_iSqlBufferSize;
    /**
     * When true, storeGraph writes only changed non-key fields and never caches its UPDATE text.
     */
    private boolean m_bFieldsChangedCheck;
    
    public DatabaseGraphPersistence() throws PersistenceException
    {
        m_persistenceConfiguration = EjbRuntimePersistenceConfiguration.getRegisteredInstance();
        m_databaseConfiguration = EjbRuntimeDatabaseConfiguration.getRegisteredInstance();
        m_connectionDriver = m_databaseConfiguration.getConnectionDriver();
        m_identifierFormat = m_databaseConfiguration.getIdentifierFormat();
        m_iSqlBufferSize = m_databaseConfiguration.getSqlBufferSize();
        m_bFieldsChangedCheck = m_databaseConfiguration.getFieldsChangedCheck();
    }
    
    public void insertGraph(User caller, PersistableFieldGraph pGraph) throws PersistenceException
    {
        // The database graph is looked up from the root class alone, and it is the key for every
        // statement cache.
        DatabaseFieldGraph dbGraph = DatabaseFieldGraph.get(pGraph.m_fieldGraph.m_rootClass);
        
        String sInsertSqlStatement = (String)m_insertSqlCache.get(dbGraph);
        if (null==sInsertSqlStatement)
        {
            StringBuffer insertBuffer = new StringBuffer(m_iSqlBufferSize);
            insertBuffer.append("INSERT INTO ");
            m_identifierFormat.appendFormattedIdentifier(insertBuffer, dbGraph.m_sTable);
            insertBuffer.append(" (");
            
            // Key columns are included here because this filter drops only lazy-loaded nodes; the
            // returned count sets the number of placeholders, e.g. three columns give VALUES
            // (?,?,?).
            int iFieldsCount = dbGraph.visit(s_nonLazyLoadFilter, new CommaSeparatedFieldsVisitor(insertBuffer, false));
            
            insertBuffer.append(") VALUES (");
            appendValuesClause(insertBuffer, iFieldsCount);
            insertBuffer.append(")");
            
            sInsertSqlStatement = insertBuffer.toString();
            
            m_insertSqlCache.put(dbGraph, sInsertSqlStatement);
        }
        
        // Passing the same filter that listed the columns lets the driver bind values in column
        // order.
        m_connectionDriver.executeSqlUpdate(caller,
                                            sInsertSqlStatement,
                                            dbGraph,
                                            pGraph,
                                            s_nonLazyLoadFilter,
                                            "insertGraph()");
    }
    
    public void loadGraph(User          caller,
                          PersistableFieldGraph pGraph) throws PersistenceException
    {
        DatabaseFieldGraph dbGraph = DatabaseFieldGraph.get(pGraph.m_fieldGraph.m_rootClass);
        
        String sLoadSqlStatement = (String)m_loadSqlCache.get(dbGraph);
        if (null==sLoadSqlStatement)
        {
            StringBuffer loadBuffer = new StringBuffer(m_iSqlBufferSize);
            loadBuffer.append("SELECT ");
            
            // Key columns are left out of the SELECT list; their values are bound into the WHERE
            // clause rather than read back.
            dbGraph.visit(s_nonPKLazyLoadFilter, new CommaSeparatedFieldsVisitor(loadBuffer, false));
            
            loadBuffer.append(" FROM ");
            m_identifierFormat.appendFormattedIdentifier(loadBuffer, dbGraph.m_sTable);
            loadBuffer.append(" WHERE ");
            appendPKQuery(loadBuffer, dbGraph);
            
            sLoadSqlStatement = loadBuffer.toString();
            
            m_loadSqlCache.put(dbGraph, sLoadSqlStatement);
        }
        
        // s_pkFilter supplies the WHERE parameters and s_nonPKLazyLoadFilter decides which result
        // columns are read back, matching the SELECT list order.
        m_connectionDriver.executeSqlQuery(caller,
                                           sLoadSqlStatement,
                                           dbGraph,
                                           pGraph,
                                           s_pkFilter,
                                           s_nonPKLazyLoadFilter,
                                           "loadGraph()");
    }
    
    public void loadFields(User          caller,
                           PersistableFieldGraph pGraph,
                           String[]      javaFieldNames) throws PersistenceException
    {
        DatabaseFieldGraph dbGraph = DatabaseFieldGraph.get(pGraph.m_fieldGraph.m_rootClass);
        
        // Built per call from caller-supplied names, so this statement is never cached.
        JavaFieldNamesNodeFilter nodeFilter = new JavaFieldNamesNodeFilter(javaFieldNames);
        
        StringBuffer loadBuffer = new StringBuffer(m_iSqlBufferSize);
        loadBuffer.append("SELECT ");
        
        int iNodeCount = dbGraph.visit(nodeFilter, new CommaSeparatedFieldsVisitor(loadBuffer, false));
        // An empty column list would leave "SELECT  FROM", so names that match no node are
        // rejected before any SQL runs.
        if (0==iNodeCount)
        {
            throw new IllegalArgumentException("loadFields(): no fields matched");
        }
        
        loadBuffer.append(" FROM ");
        m_identifierFormat.appendFormattedIdentifier(loadBuffer, dbGraph.m_sTable);
        loadBuffer.append(" WHERE ");
        appendPKQuery(loadBuffer, dbGraph);
        
        // The name filter both listed the columns and now reads them back, keeping result
        // positions aligned.
        m_connectionDriver.executeSqlQuery(caller,
                                           loadBuffer.toString(),
                                           dbGraph,
                                           pGraph,
                                           s_pkFilter,
                                           nodeFilter,
                                           "loadFields()");
    }

    public void storeGraph(User caller, PersistableFieldGraph pGraph) throws PersistenceException
    {
        // Timestamps feed the log line at the end, which splits the time into statement
        // preparation and driver execution.
        long lStart = System.currentTimeMillis();
        
        pGraph.resetRootObjects();
        
        DatabaseFieldGraph dbGraph = DatabaseFieldGraph.get(pGraph.m_fieldGraph.m_rootClass);
        IDatabaseFieldNodeFilter setFilter = null;
        String sStoreSqlStatement = null;

        // Without change checking, the non-key, non-lazy column list is fixed per graph, so a
        // cached statement can be reused.
        if (!m_bFieldsChangedCheck)
        {
            sStoreSqlStatement = (String)m_storeSqlCache.get(dbGraph);
            setFilter = s_nonPKLazyLoadFilter;
        }
        else
        {
            // The changed-field filter asks each node's handler whether its value changed, so the
            // column set can differ between calls and the SQL is built fresh.
            setFilter = new NonPKChangedFieldFilter(pGraph);
        }
        
        if (m_bFieldsChangedCheck || null==sStoreSqlStatement)
        {
            StringBuffer storeBuffer = new StringBuffer(m_iSqlBufferSize);
            storeBuffer.append("UPDATE ");
            m_identifierFormat.appendFormattedIdentifier(storeBuffer, dbGraph.m_sTable);
            storeBuffer.append(" SET ");
                
            int iSetCount = dbGraph.visit(setFilter, new CommaSeparatedFieldsVisitor(storeBuffer, true));
            // With nothing to write, for instance when no field changed since the last store, the
            // call returns without touching the database or logging timings.
            if (0==iSetCount)
            {
                return;
            }
            
            storeBuffer.append(" WHERE ");
            appendPKQuery(storeBuffer, dbGraph);
            
            sStoreSqlStatement = storeBuffer.toString();
            
            if (!m_bFieldsChangedCheck)
            {
                m_storeSqlCache.put(dbGraph, sStoreSqlStatement);
            }
        }
        
        long lPreUpdate = System.currentTimeMillis();

        // SET parameters are bound first, then key parameters, matching the "col=?" entries that
        // come before the WHERE clause.
        m_connectionDriver.executeSqlUpdate(caller,
                                            sStoreSqlStatement,
                                            dbGraph,
                                            pGraph,
                                            new IDatabaseFieldNodeFilter[] { setFilter, s_pkFilter },
                                            "storeGraph()");

        // After the update, the written values become the new snapshot, so a following storeGraph
        // with no edits finds zero changed columns.
        if (m_bFieldsChangedCheck)
        {
            dbGraph.visit(setFilter, new FieldStoredVisitor(pGraph));
        }
        
        long lFinished = System.currentTimeMillis();
        EjbLog.i().println("storeGraph() prep=" + (lPreUpdate-lStart) + ", db=" + (lFinished-lPreUpdate));
    }
    
    public void storeFields(User caller, PersistableFieldGraph pGraph, String[] javaFieldNames) throws PersistenceException
    {
        DatabaseFieldGraph dbGraph = DatabaseFieldGraph.get(pGraph.m_fieldGraph.m_rootClass);
        
        StringBuffer storeBuffer = new StringBuffer(m_iSqlBufferSize);
        // The same name filter selects the SET columns and, first in the filter array, their bound
        // values; key values follow for the WHERE clause.
        JavaFieldNamesNodeFilter nodeFilter = new JavaFieldNamesNodeFilter(javaFieldNames);
        storeBuffer.append("UPDATE ");
        m_identifierFormat.appendFormattedIdentifier(storeBuffer, dbGraph.m_sTable);
        storeBuffer.append(" SET ");
            
        dbGraph.visit(nodeFilter, new CommaSeparatedFieldsVisitor(storeBuffer, true));
        
        storeBuffer.append(" WHERE ");
        appendPKQuery(storeBuffer, dbGraph);
        
        m_connectionDriver.executeSqlUpdate(caller,
                                            storeBuffer.toString(),
                                            dbGraph,
                                            pGraph,
                                            new IDatabaseFieldNodeFilter[] { nodeFilter, s_pkFilter },
                                            "storeGraph()");
    }

    /*
     * Set the given field values into the Java fields, and use resulting graph
     *  to persist the given fields with the database through an UPDATE
     *  statement.
     */
    public void storeFields(User caller, PersistableFieldGraph pGraph, String[] javaFieldNames, Object[] fields) throws PersistenceException
    {
        try
        {
            // Collects the given names plus the non-lazy descendants of any node that has
            // children, so fields below a set reference are written too.
            LinkedList javaFieldNamesList = new LinkedList();
            
            for (int i = 0; i < javaFieldNames.length; i++)
            {
                // fields must hold at least as many entries as javaFieldNames; each value goes to
                // the field named at the same position.
                pGraph.setFieldByName(javaFieldNames[i], fields[i]);
                
                // Add the field name to our list
                javaFieldNamesList.add(javaFieldNames[i]);
                
                // Recurse down the graph from this node and add any persistable children
                Integer index = (Integer) pGraph.m_fieldGraph.m_nodeNameMap.get(javaFieldNames[i]);
                // The node index comes from the name map; a non-null children entry marks a node
                // with nested nodes to add.
                if (pGraph.m_fieldGraph.m_children[(index.intValue())] != null)
                {
                    buildPersistableJavaFieldNamesList(pGraph, index, javaFieldNamesList);
                }
            }
            
            // The list becomes an array because the three-argument storeFields takes names as an
            // array.
            javaFieldNames = new String[javaFieldNamesList.size()];
            javaFieldNamesList.toArray(javaFieldNames);

            pGraph.resetRootObjects();

            storeFields(caller, pGraph, javaFieldNames);
        }
        catch (Exception e)
        {
            // Any failure, including a name absent from the node map, is logged and rethrown
            // wrapped in a PersistenceException.
            EjbLog.i().printStackTrace(e);
            throw new PersistenceException(e);
        }
    }
    
    public void storeFields(User caller, PersistableFieldGraph pGraph, Map map) throws PersistenceException
    {
        // Keys must be Strings; keys and values are filled in one pass, so each value sits at its
        // key's position, e.g. {"a"->1,"b"->2} gives ["a","b"] and [1,2] in the map's iteration
        // order.
        String[] keys = new String[map.size()];
        Object[] values = new Object[map.size()];
        
        Set keySet = map.keySet();
        Iterator keyIterator = keySet.iterator();
        
        int i = 0;
        while (keyIterator.hasNext())
        {
            keys[i] = (String) keyIterator.next();
            values[i] = map.get(keys[i]);
            i++;
        }
        
        this.storeFields(caller, pGraph, keys, values);
    }

    public void removeGraph(User caller, PersistableFieldGraph pGraph) throws PersistenceException
    {
        DatabaseFieldGraph dbGraph = DatabaseFieldGraph.get(pGraph.m_fieldGraph.m_rootClass);
        
        // DELETE needs only the key columns, so the statement depends only on the table and is
        // cached.
        String sRemoveSqlStatement = (String)m_removeSqlCache.get(dbGraph);
        if (null==sRemoveSqlStatement)
        {
            StringBuffer removeBuffer = new StringBuffer(m_iSqlBufferSize);
            removeBuffer.append("DELETE FROM ");
            m_identifierFormat.appendFormattedIdentifier(removeBuffer, dbGraph.m_sTable);
            
            removeBuffer.append(" WHERE ");
            appendPKQuery(removeBuffer, dbGraph);
            
            sRemoveSqlStatement = removeBuffer.toString();
            
            m_removeSqlCache.put(dbGraph, sRemoveSqlStatement);
        }
        
        // Only key values are bound, one per placeholder in the WHERE clause.
        m_connectionDriver.executeSqlUpdate(caller,
                                            sRemoveSqlStatement,
                                            dbGraph,
                                            pGraph,
                                            s_pkFilter,
                                            "removeGraph()");
    }
    
    /**
     * Writes iLength comma-separated placeholders: for 3, iLength drops to 2, the loop adds "?,?,"
     * and the last step adds "?", giving "?,?,?"; for 0 or less nothing is appended.
     */
    protected void appendValuesClause(StringBuffer buffer, int iLength)
    {
        iLength--;
        for (int i=0; i<iLength; i++)
        {
            buffer.append("?,");
        }
        
        if (iLength>=0)
        {
            buffer.append('?');
        }
    }

    /**
     * Emits one "col=?" per key column joined by AND, e.g. keys ID and VER give ID=? AND VER=?
     * with identifiers in the configured format; a graph without key columns leaves the clause
     * empty.
     */
    protected void appendPKQuery(StringBuffer buffer, DatabaseFieldGraph dbGraph)
    {
        for (int i=0; i<dbGraph.m_pkColumns.length; i++)
        {
            if (0!=i)
            {
                buffer.append(" AND ");
            }
            
            m_identifierFormat.appendFormattedIdentifier(buffer, dbGraph.m_pkColumns[i]);
            buffer.append("=?");
        }
    }
    
    /**
     * Each filter below reads only the per-node key and lazy-load flags, so its answer is fixed
     * per graph and it reports itself cacheable.
     */
    private static final IDatabaseFieldNodeFilter s_nonPKFilter = new IDatabaseFieldNodeFilter()
    {
        public boolean acceptsNode(DatabaseFieldGraph dbGraph, int iNodeIndex)
        {
            return !dbGraph.m_fieldGraph.m_isPKField[iNodeIndex];
        }
        
        public boolean isCacheable()
        {
            return true;
        }
    };
    
    private static final IDatabaseFieldNodeFilter s_pkFilter = new IDatabaseFieldNodeFilter()
    {
        public boolean acceptsNode(DatabaseFieldGraph dbGraph, int iNodeIndex)
        {
            return dbGraph.m_fieldGraph.m_isPKField[iNodeIndex];
        }
        
        public boolean isCacheable()
        {
            return true;
        }
    };
    
    /**
     * Selects ordinary stored columns, those that are neither key nor lazily loaded.
     */
    private static final IDatabaseFieldNodeFilter s_nonPKLazyLoadFilter = new IDatabaseFieldNodeFilter()
    {
        public boolean acceptsNode(DatabaseFieldGraph dbGraph, int iNodeIndex)
        {
            return (!dbGraph.m_fieldGraph.m_isPKField[iNodeIndex]) && (!dbGraph.m_fieldGraph.m_lazyLoad[iNodeIndex]);
        }
        
        public boolean isCacheable()
        {
            return true;
        }
    };
    
    /**
     * Used for INSERT, so key columns are kept and only lazy-loaded nodes are dropped.
     */
    private static final IDatabaseFieldNodeFilter s_nonLazyLoadFilter = new IDatabaseFieldNodeFilter()
    {
        public boolean acceptsNode(DatabaseFieldGraph dbGraph, int iNodeIndex)
        {
            return (!dbGraph.m_fieldGraph.m_lazyLoad[iNodeIndex]);
        }
        
        public boolean isCacheable()
        {
            return true;
        }
    };
    
    private static final IDatabaseFieldNodeFilter[] s_storeFilters = new IDatabaseFieldNodeFilter[] { s_nonPKLazyLoadFilter, s_pkFilter };
    
    /**
     * Appends the accepted nodes' column names separated by commas, and in set mode adds "=?" to
     * each, e.g. columns A and B give "A=?,B=?". It is an inner class because it uses the
     * enclosing instance's identifier format.
     */
    public class CommaSeparatedFieldsVisitor implements IDatabaseFieldNodeVisitor, Serializable
    {
        private StringBuffer i_buffer;
        private boolean      i_bSetStatement;
        private boolean      i_bFirstField;
        
        public CommaSeparatedFieldsVisitor(StringBuffer buffer, boolean bSetStatement)
        {
            i_buffer = buffer;
            i_bSetStatement = bSetStatement;
            i_bFirstField = true;
        }
        
        public boolean visitNode(DatabaseFieldGraph dbGraph, int iNodeIndex)
        {
            if (!i_bFirstField)
            {
                i_buffer.append(",");
            }
            else
            {
                i_bFirstField = false;
            }
            
            m_identifierFormat.appendFormattedIdentifier(i_buffer, dbGraph.m_columns[iNodeIndex]);
            
            if (i_bSetStatement)
            {
                i_buffer.append("=?");
            }
            
            return true;
        }
    };
    
    /**
     * Records, for each visited node, the value just written, so later change checks can compare
     * against it.
     */
    public class FieldStoredVisitor implements IDatabaseFieldNodeVisitor, Serializable
    {
        private PersistableFieldGraph i_pGraph;
        
        public FieldStoredVisitor(PersistableFieldGraph pGraph)
        {
            i_pGraph = pGraph;
        }
        
        public boolean visitNode(DatabaseFieldGraph dbGraph, int iNodeIndex) throws PersistenceException
        {
            try
            {
                Object obj = i_pGraph.m_instances[iNodeIndex];
                
                // For nodes handled as persistable references, only whether the reference was null
                // is kept, as Boolean.FALSE for null and TRUE otherwise; other nodes keep the
                // field value itself, and a missing owning instance stores null.
                if (dbGraph.m_fieldHandlers[iNodeIndex] instanceof PersistableHandler)
                {
                    i_pGraph.m_lastStored[iNodeIndex] = (null==obj ? null : (null==i_pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj) ? Boolean.FALSE : Boolean.TRUE));
                }
                else
                {
                    i_pGraph.m_lastStored[iNodeIndex] = (null==obj ? null : i_pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj));
                }
                
                // Marks this node's snapshot entry as filled in.
                i_pGraph.m_lastStoredValid[iNodeIndex] = true;
                
                return true;
            }
            catch(IllegalAccessException iae)
            {
                throw new PersistenceException(iae);
            }
        }
    };
    
    /**
     * Accepts a node only when it is neither key nor lazy-loaded and its handler reports a change
     * for this graph; the answer depends on current values, so the filter reports itself not
     * cacheable.
     */
    public class NonPKChangedFieldFilter implements IDatabaseFieldNodeFilter
    {
        private PersistableFieldGraph i_pGraph;
        
        public NonPKChangedFieldFilter(PersistableFieldGraph pGraph)
        {
            i_pGraph = pGraph;
        }
        
        public boolean acceptsNode(DatabaseFieldGraph dbGraph, int iNodeIndex)
        {
            try
            {
                return (!dbGraph.m_fieldGraph.m_isPKField[iNodeIndex]) &&
                       (!dbGraph.m_fieldGraph.m_lazyLoad[iNodeIndex]) &&
                       dbGraph.m_fieldHandlers[iNodeIndex].hasChanged(i_pGraph, iNodeIndex);
            }
            catch(IllegalAccessException iae)
            {
                // If the field can't be read, the error is logged and the node counts as changed,
                // so its column is still written.
                EjbLog.i().printStackTrace(iae);
                return true;
            }
        }
        
        public boolean isCacheable()
        {
            return false;
        }
    };
    
    /**
     * Runs the full cycle against the configured database with sample TestClass1 and TestClass2
     * objects: insert, load, then several stores. Between stores it changes a plain field, clears
     * and replaces the nested object, and restores a byte array. With a second argument, that
     * field is also loaded and stored on its own, and the row is deleted at the end.
     */
    public static void main(String[] args)
    {
        try
        {
            // At least one argument is required; otherwise usage is printed and the program exits.
            if (1>args.length)
            {
                System.out.println("usage: DatabaseGraphPersistence <class> [field name]");
                System.exit(0);
            }
            
            DatabaseGraphPersistence graphPersistence = new DatabaseGraphPersistence();
            
            byte[] byteArray = new byte[4];
            byteArray[0] = 1;
            byteArray[1] = 1;
            byteArray[2] = 2;
            byteArray[3] = 3;
            User caller = new User();
            
            TestClass1 testClass1 = new TestClass1("string", 32, true, new TestClass2(new Date(), 64L, byteArray));
            PersistableFieldGraph pGraph = PersistableFieldGraph.get(testClass1);
            
            graphPersistence.insertGraph(caller, pGraph);
            System.out.println();
            
            graphPersistence.loadGraph(caller, pGraph);
            System.out.println();
            
            graphPersistence.storeGraph(caller, pGraph);
            System.out.println();
            
            System.out.println("changed m_iIntField to 48");
            testClass1.m_iIntField = 48;
            graphPersistence.storeGraph(caller, pGraph);
            System.out.println();
            
            System.out.println("changed m_testClass2 to null");
            testClass1.m_testClass2 = null;
            graphPersistence.storeGraph(caller, pGraph);
            System.out.println();
            
            System.out.println("changed m_testClass2 to new object with null byte array");
            testClass1.m_testClass2 = new TestClass2(new Date(), 128L, null);
            graphPersistence.storeGraph(caller, pGraph);
            System.out.println();
            
            System.out.println("changed m_byteArray back to byte array");
            testClass1.m_testClass2.m_byteArray = byteArray;
            graphPersistence.storeGraph(caller, pGraph);
            System.out.println();
            
            if (args.length>1)
            {
                graphPersistence.loadFields(caller, pGraph, new String[] { args[1] });
                System.out.println();
                
                graphPersistence.storeFields(caller, pGraph, new String[] { args[1] });
                System.out.println();
            }
            
            graphPersistence.removeGraph(caller, pGraph);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Walks depth-first from a parent node, adding each non-lazy child's name and then that
     * child's own descendants; a lazy-loaded child is skipped with its whole subtree. Errors are
     * logged and wrapped in a PersistenceException.
     */
    private void buildPersistableJavaFieldNamesList(PersistableFieldGraph pGraph, int iParentIndex, LinkedList javaFieldNamesList) throws PersistenceException
    {
        try
        {
            for (int i = 0; i < pGraph.m_fieldGraph.m_children[(iParentIndex)].length; i++)
            {
                int iChildIndex = pGraph.m_fieldGraph.m_children[(iParentIndex)][i];
                if (!pGraph.m_fieldGraph.m_lazyLoad[iChildIndex])
                {
                    String sJavaFieldName = pGraph.m_fieldGraph.m_nodeNames[iChildIndex];
                    javaFieldNamesList.add(sJavaFieldName);
                    
                    if (pGraph.m_fieldGraph.m_children[iChildIndex] != null)
                    {
                        buildPersistableJavaFieldNamesList(pGraph, iChildIndex, javaFieldNamesList);
                    }
                }
            }
        }
        catch (Exception e)
        {
            EjbLog.i().printStackTrace(e);
            throw new PersistenceException(e);
        }
    }

}
