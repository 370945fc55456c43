package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistableFieldHandler;
import com.evtavel.ejb.persistence.PersistenceException;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Provides methods for reading and writing nested Persistable
 * class objects.
 */
public class PersistableHandler extends PersistableFieldHandler
                                    implements IJdbcFieldHandler,
                                                Serializable
{
    /**
     * Boolean handler always needed to handle the null of
     * embeddable object.
     */
    private static IJdbcFieldHandler s_booleanHandler = null;

    /**
     * Recurses through the object graph to set the field values
     * in the various levels of object. Initializes nested
     * Persistable class objects.
     */
    public void setFieldFromResultSet(ResultSet rs,PersistableFieldGraph pGraph,int iNodeIndex,int iParameterIndex)
                                                    throws IllegalAccessException,
                                                            InstantiationException,
                                                            PersistenceException,
                                                            SQLException
    {
        // A nested object is stored as a boolean presence column followed by the columns of its
        // children.
        Field field = pGraph.m_fieldGraph.m_fields[iNodeIndex];
        Object obj = pGraph.m_instances[iNodeIndex];
        // The boolean handler is looked up lazily and kept in a static field shared by all
        // instances.
        if(null == s_booleanHandler)
            initBooleanHandler();

        // The presence flag decides whether the nested object exists. The boolean handler must
        // return a non-null Boolean for the unboxing to succeed.
        if((Boolean)s_booleanHandler.getObjectFromResultSet(rs,iParameterIndex))
        {
            // Initialize if class is not null
            if(null == field.get(obj))
            {
                // An existing instance is kept and only a missing one is created. Creating one
                // needs a no-arg constructor that reflection can reach.
                Class fieldType = field.getType();
                Object newInstance =  fieldType.newInstance();
                field.set(obj, newInstance);
                // Reset the child objects of the new instance
                pGraph.resetObjects(pGraph.m_fieldGraph.
                                        m_children[iNodeIndex],
                                    newInstance);
            }
        }
        else
        {
            // A false flag nulls the field and, through nullObjects, the child nodes beneath it.
            field.set(obj, null);
            pGraph.nullObjects(pGraph.m_fieldGraph.m_children[iNodeIndex]);
        }
    }

    /**
     * Not supported; always throws an IllegalArgumentException.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
                                                    throws SQLException
    {
        // Only the graph-aware overload can rebuild a nested object, because it needs the child
        // node list.
        throw new IllegalArgumentException("PersistableHandler: getObjectFromResultSet() not implemented");
    }

    /**
     * Not supported; always throws an IllegalArgumentException.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
                                                    throws SQLException
    {
        throw new IllegalArgumentException("PersistableHandler: getObjectFromResultSet() not implemented");
    }

    /**
     * Builds the nested object stored in the current row of a result set.
     *
     * @return the nested object, or null if it is not present.
     */
    public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName)
                                                    throws SQLException
    {
        try
        {
            Field field = dbGraph.m_fieldGraph.m_fields[iNodeIndex];
            Object newInstance = null;
            if(null == s_booleanHandler)
                initBooleanHandler();

            // When the flag is false, no object is built and null is returned.
            if ( (Boolean)s_booleanHandler.getObjectFromResultSet(rs,iParameterIndex,sColumnName) )
            {
                // Initialize if class is not null
                Class fieldType = field.getType();
                newInstance =  fieldType.newInstance();

                // Build the list of persistable field names
                LinkedList javaFieldNamesList = new LinkedList();
                // Lazy-load children are left out, so those fields keep the values the constructor
                // gave them.
                buildPersistableJavaFieldNamesList(iNodeIndex, dbGraph, javaFieldNamesList);

                // Loop through and set field values in object just created
                Iterator it = javaFieldNamesList.iterator();
                while ( it.hasNext() )
                {
                    // Get next column/attribute to set
                    String javaFieldName = (String)it.next();

                    // Get the result set column that stores the value
                    int iJavaFieldColumn = 0;
                    try
                    {
                        // A child whose column is missing from this result set is skipped and
                        // keeps its constructor value.
                        iJavaFieldColumn = rs.findColumn( dbGraph.getColumnByNodeName(javaFieldName) );
                    }
                    catch (SQLException se)
                    {
                        // Column not in the result set, skip it
                        continue;
                    }

                    // Get the field node index for which to get the data object
                    int iJavaFieldNodeIndex = ((Integer)dbGraph.m_fieldGraph.m_nodeNameMap.get(javaFieldName)).intValue();
                    // Column names use '$' where node names use '.', so "address.city" is read as
                    // "address$city".
                    String sFullFieldName = javaFieldName.replace( '.', '$' );
                    Object fieldValue = dbGraph.m_fieldHandlers[iJavaFieldNodeIndex].getObjectFromResultSet(rs,dbGraph,iJavaFieldNodeIndex,iJavaFieldColumn,sFullFieldName);

                    // Now set the field value based on column name
                    String fieldName = javaFieldName.substring(javaFieldName.lastIndexOf('.')+1,javaFieldName.length());
                    // Only the last path segment names the field: "address.city" gives "city".
                    // That field must be declared on the nested class itself, not inherited.
                    Field f = fieldType.getDeclaredField(fieldName);
                    try
                    {   // Make sure accessible for deep reflection
                        // If access cannot be forced, the failure is only logged, and the set
                        // below may then throw IllegalAccessException.
                        if ( !f.isAccessible() )
                        {
                            f.setAccessible(true);
                        }
                    }
                    catch (SecurityException ex)
                    {   // Permission not granted in policy?
                        EjbLog.i().println(1, ex.getMessage() );
                        EjbLog.i().println(1, "FieldGraph: unable to force accessibility for field reflection, please grant permission java.lang.reflect.ReflectPermission \"suppressAccessChecks\"");
                    }

                    try
                    {
                        f.set( newInstance, fieldValue );
                    }
                    catch (IllegalArgumentException e2)
                    {
                        // A value whose type does not fit the field is dropped, and the field
                        // keeps its constructor value.
                        ;   // Values that do not fit the field are ignored
                    }
                }
            }
            return newInstance;
        }
        catch (IllegalAccessException iae)
        {
            EjbLog.i().printStackTrace(iae);
            // Reflection failures are rethrown as SQLException to match the declared throws
            // clause.
            throw new SQLException(iae.toString());
        }
        catch (InstantiationException ie)
        {
            EjbLog.i().printStackTrace(ie);
            throw new SQLException(ie.toString());
        }
        catch (NoSuchFieldException nsfe)
        {
            EjbLog.i().printStackTrace(nsfe);
            throw new SQLException(nsfe.toString());
        }
    }

    /**
     * Adds the names of the persistable fields of a specified
     * embeddable object to the given list. Lazy load fields are skipped.
     */
    private void buildPersistableJavaFieldNamesList(int iParentIndex, DatabaseFieldGraph dbGraph, LinkedList javaFieldNamesList)
                                                    throws SQLException
    {
        try
        {
            for (int i=0; i< dbGraph.m_fieldGraph.m_children[iParentIndex].length; i++)
            {
                int iChildIndex = dbGraph.m_fieldGraph.m_children[iParentIndex][i];
                if ( !dbGraph.m_fieldGraph.m_lazyLoad[iChildIndex] )
                {
                    String sJavaFieldName = dbGraph.m_fieldGraph.m_nodeNames[iChildIndex];
                    javaFieldNamesList.add( sJavaFieldName );
                }
           }
        }
        catch (Exception e)
        {
            EjbLog.i().printStackTrace(e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * Sets a boolean parameter telling whether the nested object
     * specified by the graph arguments is present.
     * @param pstmt     The prepared statement to receive the value.
     * @param   pGraph   The graph containing the object to read the value from.
     * @param   iNodeIndex   The graph node containing the field to use to
     *                       read the value.
     * @param   iParameterIndex  The 1-based parameter index in the statement.
     */
    public void setStatementParameter(PreparedStatement pstmt,
                                      PersistableFieldGraph pGraph,
                                      int iNodeIndex,
                                      int iParameterIndex)
                                        throws IllegalAccessException,
                                                SQLException
    {
        if( s_booleanHandler == null)
            initBooleanHandler();

        Object obj = pGraph.m_instances[iNodeIndex];
        // The flag is false when either the owner or the nested object itself is null.
        if(obj == null || pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj) == null)
            obj = Boolean.FALSE;
        else
            obj = Boolean.TRUE;
        // Only the presence flag is bound here, and it takes exactly one parameter index.
        s_booleanHandler.setStatementFromObject(pstmt,
                                                null,
                                                pGraph,
                                                null,
                                                iNodeIndex,
                                                obj,
                                                iParameterIndex);
    }

    /**
     * Sets the database field corresponding to the given Java
     * field name to the value specified by the given object.
     */
    public void setStatementFromObject(PreparedStatement pstmt,
                        DatabaseFieldGraph dbGraph,
                        PersistableFieldGraph pGraph,
                        IFieldMapping fieldMapping,
                        int iNodeIndex,
                        Object obj,
                        int iParameterIndex)
                        throws SQLException
    {
        try
        {
            // The flag and each non-lazy child take consecutive indices: with the flag at 5, two
            // non-lazy children get 6 and 7. This order must match the column order of the
            // statement.
            pstmt.setBoolean(iParameterIndex++, null != obj);

            for (int i=0; i< dbGraph.m_fieldGraph.m_children[iNodeIndex].length; i++)
            {
                int iNode = dbGraph.m_fieldGraph.m_children[iNodeIndex][i];
                // Lazy-load children are skipped and take no parameter index.
                if ( !pGraph.m_fieldGraph.m_lazyLoad[iNode] )
                {
                    // For a null nested object every child is written as null, so its columns are
                    // still filled.
                    dbGraph.m_fieldHandlers[iNode].
                        setStatementFromObject(pstmt,
                                            dbGraph,
                                            pGraph,
                                            fieldMapping,
                                            iNode,
                                            null == obj ? null : dbGraph.m_fieldGraph.m_fields[iNode].get(obj),
                                            iParameterIndex++);
                }
           }
        }
        catch (Exception e)
        {
            EjbLog.i().printStackTrace(e);
            throw new SQLException(e.toString());
        }
    }

    /**
     * Initialize the boolean handler from the registered field mapping.
     */
    private void initBooleanHandler()
    {
        try
        {
            IDatabaseConfiguration databaseConfig = EjbRuntimeDatabaseConfiguration.getRegisteredInstance();
            IFieldMapping fieldMapping = databaseConfig.getFieldMapping();
            // The handler registered for Boolean in the field mapping is used, so the flag follows
            // the configured boolean handling.
            s_booleanHandler = fieldMapping.getFieldHandler(Boolean.TRUE);
        }
        catch (PersistenceException pe)
        {
            EjbLog.i().printStackTrace(pe);
            // If the field mapping cannot be obtained, a plain BooleanHandler is used instead.
            s_booleanHandler = new BooleanHandler();
        }
    }
}
