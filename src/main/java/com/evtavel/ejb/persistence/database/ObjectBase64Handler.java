package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.AbstractFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.util.StringUtility;

import java.io.IOException;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is able to read and write objects as Base64 strings from and to
 * JDBC prepared statements and result sets.
 */
public abstract class ObjectBase64Handler extends AbstractFieldHandler
                                    implements IJdbcFieldHandler,
                                                Serializable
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
        Object objBase64 = null;
        String sObjBase64 = rs.getString(iParameterIndex);
        // Both SQL NULL and an empty string leave the value null; only non-empty text is decoded.
        if ( null != sObjBase64 && sObjBase64.length()>0 )
        {
            try
            {
                objBase64 = StringUtility.objectFromBase64(sObjBase64);
            }
            catch (IOException e3)
            {
                // Decode failures surface as an SQLException that carries only the message; the
                // original exception is not chained.
                throw new SQLException(e3.getMessage());
            }
            catch (ClassNotFoundException e4)
            {
                throw new SQLException(e4.getMessage());
            }
        }

        // The assignment happens even when nothing was decoded, so an earlier field value is
        // overwritten with null.
        pGraph.m_fieldGraph.
            m_fields[iNodeIndex].
                set(pGraph.m_instances[iNodeIndex],objBase64);
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the decoded object, or null if the column is null or empty.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
                                                    throws SQLException
    {
        Object obj = null;
        String sObjBase64 = rs.getString(iParameterIndex);
        if ( null != sObjBase64 && sObjBase64.length()>0 )
        {
            try
            {
                // The text is decoded with the same StringUtility Base64 object form that the
                // statement setters write.
                obj = StringUtility.objectFromBase64(sObjBase64);
            }
            catch (IOException e3)
            {
                throw new SQLException(e3.getMessage());
            }
            catch (ClassNotFoundException e4)
            {
                throw new SQLException(e4.getMessage());
            }
        }

        return obj;
    }

    /**
     * Returns an object value of a column in the current row of a result set.
     *
     * @return the decoded object, or null if the column is null or empty.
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
     * @return the decoded object, or null if the column is null or empty.
     */
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
                                                    throws SQLException
    {
        Object obj = null;
        String sObjBase64 = null;
        String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        // The column is read by name only for the oracle9i app server with an oracle* database;
        // otherwise it is read by 1-based position.
        if ((sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle")))
            sObjBase64 = rs.getString(sColumnName);
        else
            sObjBase64 = rs.getString(iParameterIndex);

        // As in the other readers, NULL or empty text returns null.
        if ( null != sObjBase64 && sObjBase64.length()>0 )
        {
            try
            {
                obj = StringUtility.objectFromBase64(sObjBase64);
            }
            catch (IOException e3)
            {
                throw new SQLException(e3.getMessage());
            }
            catch (ClassNotFoundException e4)
            {
                throw new SQLException(e4.getMessage());
            }
        }

        return obj;
    }

    /**
     * Reads the object value of the field specified by the graph
     * arguments, encodes it as Base64 and sets it as a parameter
     * of the prepared statement.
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
        // When the owning object is null, obj stays null and the parameter is bound as a null
        // string.
        if ( null != obj )
        {
            obj = pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj);
            try
            {
                // The field's value is what gets encoded, not its owner.
                obj = StringUtility.objectToBase64(obj);
            }
            catch (IOException e)
            {
                throw new SQLException(e.getMessage());
            }
        }
        // Every value is sent as text, so the column must be a string type wide enough for the
        // Base64 form.
        pstmt.setString(iParameterIndex, (String)obj);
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
        // A null value skips encoding and is bound as a null string.
        if ( null != obj )
        {
            try
            {
                obj = StringUtility.objectToBase64(obj);
            }
            catch (IOException e)
            {
                throw new SQLException(e.getMessage());
            }
        }
        pstmt.setString(iParameterIndex, (String)obj);
    }
}
