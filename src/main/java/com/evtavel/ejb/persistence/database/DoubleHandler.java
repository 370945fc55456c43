/*
 * Maps a double field or a boxed Double to a single column through JDBC getDouble and setDouble.
 * The field methods reach their target through the PersistableFieldGraph field and instance arrays
 * at iNodeIndex. The object methods work on Double values directly. Both read paths follow the
 * JDBC rule that a SQL NULL comes back as 0.0.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.DoubleFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DoubleHandler extends DoubleFieldHandler
                           implements IJdbcFieldHandler,
			                          Serializable {
	public  void setFieldFromResultSet(ResultSet rs,
                                       PersistableFieldGraph pGraph,
                                       int iNodeIndex,
                                       int iParameterIndex) throws IllegalAccessException,
                                                                   SQLException {
        // A NULL column arrives as 0.0, so NULL and zero cannot be told apart after loading.
        pGraph.m_fieldGraph.m_fields[iNodeIndex].setDouble(pGraph.m_instances[iNodeIndex],
                                                           rs.getDouble(iParameterIndex));
	}

    /**
      ** @see com.evtavel.ejb.persistence.database.IJdbcFieldHandler#getObjectFromResultSet(java.sql.ResultSet, int)
     */
    public Object getObjectFromResultSet(ResultSet rs,
                                         int iParameterIndex) throws SQLException {
    	return new Double(rs.getDouble(iParameterIndex));
    }
    
    /**
     * dbGraph and iNodeIndex are ignored, and the column is chosen by the same rule as the
     * three-argument overload.
     */
    public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName) throws SQLException
   {
      return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
   }
    
    public Object getObjectFromResultSet(ResultSet rs,
                                         int iParameterIndex,
                                         String sColumnName) throws SQLException {
        String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        // The column is read by name only when the app server config equals oracle9i ignoring case
        // and the database config starts with "oracle". Every other setup reads it by position.
        if (sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle"))
        	return new Double(rs.getDouble(sColumnName));
        else
        	return new Double(rs.getDouble(iParameterIndex));
    }

    public void setStatementParameter(PreparedStatement pstmt,
                                      PersistableFieldGraph pGraph,
                                      int iNodeIndex,
                                      int iParameterIndex) throws IllegalAccessException,
                                                                  SQLException {
        Object obj = pGraph.m_instances[iNodeIndex];
        // With no owning instance, 0.0 is bound rather than SQL NULL.
        pstmt.setDouble(iParameterIndex,
                        null == obj ? 0.0 : pGraph.m_fieldGraph.m_fields[iNodeIndex].getDouble(obj));
	}


	/**
	 * @see com.evtavel.ejb.persistence.database.IJdbcFieldHandler#setStatementFromObject(java.sql.PreparedStatement, com.evtavel.ejb.persistence.database.DatabaseFieldGraph, com.evtavel.ejb.persistence.PersistableFieldGraph, IFieldMapping, int, java.lang.Object, int)
	 */
    public void setStatementFromObject(PreparedStatement pstmt,
                                       DatabaseFieldGraph dbGraph,
                                       PersistableFieldGraph pGraph,
                                       IFieldMapping fieldMapping,
                                       int iNodeIndex,
                                       Object obj,
                                       int iParameterIndex) throws SQLException {
        // obj must be a non-null Double. Anything else fails on the cast or unboxing before the
        // statement is touched.
        pstmt.setDouble(iParameterIndex, ((Double)obj).doubleValue());
	}

}
