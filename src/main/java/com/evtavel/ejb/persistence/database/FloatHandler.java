/*
 * Moves float values between JDBC statements or result sets and one field of an object in a
 * persistable field graph. A node index picks both the reflected field (m_fieldGraph.m_fields) and
 * the object that owns it (m_instances). Reads either write straight into the owning object or
 * return a boxed Float. Writes bind either the live field value or a boxed Float that the caller
 * supplies.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.FloatFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class FloatHandler extends FloatFieldHandler implements IJdbcFieldHandler, Serializable {

	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		// A SQL NULL column comes back from ResultSet.getFloat as 0, so the field is set to 0.0f
		// and is not left unchanged.
		pGraph.m_fieldGraph.m_fields[iNodeIndex].setFloat(pGraph.m_instances[iNodeIndex], rs.getFloat(iParameterIndex));
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex) throws SQLException {
		return new Float(rs.getFloat(iParameterIndex));
	}

	public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName) throws SQLException {
		return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName) throws SQLException {
		String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
		String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
		// With the app-server setting "oracle9i" (any case) and a database setting that starts
		// with "oracle", the column is read by name. Any other pair reads by its one-based
		// position.
		if (sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle")) {
			return new Float(rs.getFloat(sColumnName));
		} else {
			return new Float(rs.getFloat(iParameterIndex));
		}
	}

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		Object obj = pGraph.m_instances[iNodeIndex];
		// An owning object that is null binds 0 and skips the read, since reading an instance
		// field through reflection on a null target would throw.
		pstmt.setFloat(iParameterIndex, null == obj ? 0 : pGraph.m_fieldGraph.m_fields[iNodeIndex].getFloat(obj));
	}

	public void setStatementFromObject(PreparedStatement pstmt, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IFieldMapping fieldMapping, int iNodeIndex, Object obj, int iParameterIndex) throws SQLException {
		// obj must be a Float. Any other type throws ClassCastException, and null throws
		// NullPointerException.
		pstmt.setFloat(iParameterIndex, ((Float)obj).floatValue());
	}
}
