/*
 * Binds java.util.Date fields to SQL TIMESTAMP columns: values are read with getTimestamp and
 * written as Timestamp parameters, and a null date becomes a typed SQL NULL.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.DateFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class DateHandler extends DateFieldHandler implements IJdbcFieldHandler, Serializable
{
    public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException
    {
        // The Timestamp is stored into the field directly, which works because Timestamp is a
        // subclass of Date.
        pGraph.m_fieldGraph.m_fields[iNodeIndex].set(pGraph.m_instances[iNodeIndex], rs.getTimestamp(iParameterIndex));
    }
    
    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex) throws SQLException
    {
        return rs.getTimestamp(iParameterIndex);
    }

    /**
     * Graph and node are ignored; only the position and column name matter.
     */
    public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName) throws SQLException
    {
        return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
    }

    public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName) throws SQLException
    {
        String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        
        // The column is looked up by name only when the app-server setting equals "oracle9i"
        // ignoring case and the database setting starts with lowercase "oracle"; every other setup
        // reads by position.
        if (sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle"))
        {
            return rs.getTimestamp(sColumnName);
        }
        
        return rs.getTimestamp(iParameterIndex);
    }

    public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException
    {
        Object obj = pGraph.m_instances[iNodeIndex];
        // A missing owning instance is treated like a null date, so it writes NULL.
        Date date = (null==obj ? null : (Date)pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj));
        
        if (null==date)
        {
            pstmt.setNull(iParameterIndex, Types.TIMESTAMP);
        }
        else
        {
            // Only the date's millisecond value is carried into the new Timestamp.
            pstmt.setTimestamp(iParameterIndex, new Timestamp(date.getTime()));
        }
    }
    
    public void setStatementFromObject(PreparedStatement pstmt, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IFieldMapping fieldMapping, int iNodeIndex, Object obj, int iParameterIndex) throws SQLException
    {
        // The value must be a Date or null, or the cast throws ClassCastException.
        Date date = (Date)obj;
        
        if (null==date)
        {
            pstmt.setNull(iParameterIndex, Types.TIMESTAMP);
        }
        else
        {
            pstmt.setTimestamp(iParameterIndex, new Timestamp(date.getTime()));
        }
    }
}
