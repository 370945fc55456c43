/*
 * Moves int values between JDBC statements or result sets and one field of an object in a
 * persistable field graph, with the node index choosing both the reflected field and its owning
 * object. A value is read either directly into that object or as an Integer. It is bound either
 * from the live field or from a caller's Integer.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.IntFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IntHandler extends IntFieldHandler implements IJdbcFieldHandler, Serializable {

	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		// A SQL NULL column comes back from getInt as 0, so the field is set to 0 and is not left
		// as it was.
		pGraph.m_fieldGraph.m_fields[iNodeIndex].setInt(pGraph.m_instances[iNodeIndex], rs.getInt(iParameterIndex));
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex) throws SQLException {
		return new Integer(rs.getInt(iParameterIndex));
	}

	public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName) throws SQLException {
		return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName) throws SQLException {
		String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
		String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
		if (sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle")) {
			// Uses the column name when the app-server setting equals "oracle9i" (any case) and
			// the database setting starts with "oracle". Otherwise it uses the one-based parameter
			// index.
			return new Integer(rs.getInt(sColumnName));
		} else {
			return new Integer(rs.getInt(iParameterIndex));
		}
	}

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		Object obj = pGraph.m_instances[iNodeIndex];
		// Binds 0 when the owning object is null, because a reflective getInt on a null target
		// would throw for an instance field.
		pstmt.setInt(iParameterIndex, null == obj ? 0 : pGraph.m_fieldGraph.m_fields[iNodeIndex].getInt(obj));
	}

	public void setStatementFromObject(PreparedStatement pstmt, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IFieldMapping fieldMapping, int iNodeIndex, Object obj, int iParameterIndex) throws SQLException {
		// obj must be an Integer, or the cast throws. A null obj throws NullPointerException.
		pstmt.setInt(iParameterIndex, ((Integer)obj).intValue());
	}
}
