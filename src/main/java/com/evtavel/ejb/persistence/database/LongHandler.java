package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.LongFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is able to read and write long objects from and to
 * JDBC prepared statements and result sets.
 */
public class LongHandler extends LongFieldHandler
                                    implements IJdbcFieldHandler,
                                                Serializable
{
    /**
     * Given a result set as the first argument, this method
     * obtains a long from the result set and assigns it to
     * the field specified by the remaining arguments.
     * @param rs	     The result set containing the data (long) to store in the field.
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
        // getLong reads a SQL NULL column as 0, so the field receives 0 and never null.
        pGraph.m_fieldGraph.m_fields[iNodeIndex].
                setLong(pGraph.m_instances[iNodeIndex],
                rs.getLong(iParameterIndex));
    }

    /**
     * Returns the object value of a column in the current row of a result set.
     *
     * @return the value as a long object.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
                                                    throws SQLException
    {
        // The same rule applies here: a NULL column yields a Long of 0 rather than null.
        return new Long(rs.getLong(iParameterIndex));
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the value as a long object.
     */
    public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex,int iParameterIndex,String sColumnName)
                                                    throws SQLException
    {
        // The graph and node index are ignored; only the position and the column name matter.
        return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the value as a long object.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
                                                    throws SQLException
    {
        String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        // The column is read by name only for the oracle9i app server with an oracle* database.
        // Every other configuration uses the 1-based position.
        if ((sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle")))
            return new Long(rs.getLong(sColumnName));
        else
            return new Long(rs.getLong(iParameterIndex));
    }

    /**
     * Reads the long value of the field specified by the graph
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
        // The owning object of the node may be null when an enclosing nested object is absent.
        Object obj = pGraph.m_instances[iNodeIndex];
        // A null owner binds 0 rather than SQL NULL, so the stored value cannot be told apart from
        // a real 0.
        pstmt.setLong(iParameterIndex,
                        null == obj ?
                        0 :
                        pGraph.m_fieldGraph.m_fields[iNodeIndex].getLong(obj));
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
        // obj must be a non-null Long. A null throws NullPointerException, and any other type
        // throws ClassCastException.
        pstmt.setLong(iParameterIndex, ((Long)obj).longValue());
    }
}
