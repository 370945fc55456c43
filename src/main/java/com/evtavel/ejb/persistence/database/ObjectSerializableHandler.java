package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.SerializableFieldHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class is able to read and write serializable objects from and to
 * JDBC prepared statements and result sets.
 */
public class ObjectSerializableHandler extends SerializableFieldHandler
                                    implements IJdbcFieldHandler
{
    /**
     * Given a result set as the first argument, this method
     * obtains an object from the result set and assigns it to
     * the field specified by the remaining arguments.
     * @param rs	     The result set containing the data (object) to store in the field.
     * @param   pGraph   The graph containing the object to assign the value to.
     * @param   iNodeIndex   The graph node containing the field to use to
     *                       assign the value.
     * @param   iParameterIndex  The 1-based parameter index of the data in the
     *                           result set ("rs").
     */
    public void setFieldFromResultSet(ResultSet rs,
                                      PersistableFieldGraph pGraph,
                                      int iNodeIndex,
                                      int iParameterIndex)
    throws IllegalAccessException, SQLException
    {
        // The driver's getObject result is assigned as is. If it does not match the field type,
        // Field.set throws IllegalArgumentException.
        pGraph.m_fieldGraph.m_fields[iNodeIndex].set(pGraph.m_instances[iNodeIndex],
                                    rs.getObject(iParameterIndex));
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the value as an object.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
                                                    throws SQLException
    {
        // No conversion is done: the result is the driver's own object for the column, or null for
        // SQL NULL.
        return rs.getObject(iParameterIndex);
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the value as an object.
     */
    public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex,int iParameterIndex,String sColumnName)
                                                    throws SQLException
    {
        // The graph and node index are ignored.
        return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the value as an object.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
                                                    throws SQLException
    {
        String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        // The oracle9i app server with an oracle* database reads by column name; all other
        // configurations read by 1-based position.
        if ((sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle")))
            return rs.getObject(sColumnName);
        else
            return rs.getObject(iParameterIndex);
    }

    /**
     * Reads the object value of the field specified by the graph
     * arguments and sets it as a parameter of the prepared statement.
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
    throws IllegalAccessException, SQLException
    {
        Object obj = pGraph.m_instances[iNodeIndex];
        // setNull requires an SQL type, and LONGVARBINARY is the type used when the owner is null.
        if(null == obj)
        {
            pstmt.setNull(iParameterIndex,Types.LONGVARBINARY);
        }
        else
        {
            // The field value is handed to setObject, which leaves the conversion to the driver. A
            // null field value is passed as null.
            pstmt.setObject(iParameterIndex,
                            null == obj ?
                            null :
                            pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj));
        }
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
        // The value goes straight to the driver with no type hint, including when it is null.
        pstmt.setObject(iParameterIndex, obj);
    }
}
