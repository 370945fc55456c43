/*
 * Stores boolean fields in integer columns, writing false as 0 and true as 1. Any nonzero integer
 * reads back as true. A value is read either straight into the field of the owning object at a
 * graph node index or as a Boolean. It is bound either from that live field or from a Boolean the
 * caller supplies.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.BooleanFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class IntBooleanHandler extends BooleanFieldHandler implements IJdbcFieldHandler {

	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		// Any nonzero value is true, so a stored 5 reads as true. SQL NULL comes back from getInt
		// as 0 and so reads as false.
		pGraph.m_fieldGraph.m_fields[iNodeIndex].setBoolean(pGraph.m_instances[iNodeIndex], (0 != rs.getInt(iParameterIndex)));
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex) throws SQLException {
		// Returns the shared Boolean.TRUE and Boolean.FALSE constants, so no new object is made.
		return (0 == rs.getInt(iParameterIndex) ? Boolean.FALSE : Boolean.TRUE);
	}

	public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName) throws SQLException {
		return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName) throws SQLException {
		String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
		String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
		// Reads by column name only for the "oracle9i" app-server setting (any case) combined with
		// a database setting that starts with "oracle". Every other pair reads by one-based
		// position.
		if (sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle")) {
			return (0 == rs.getInt(sColumnName) ? Boolean.FALSE : Boolean.TRUE);
		} else {
			return (0 == rs.getInt(iParameterIndex) ? Boolean.FALSE : Boolean.TRUE);
		}
	}

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		Object obj = pGraph.m_instances[iNodeIndex];
		// An owning object that is null binds 0, the same value as false, and does not read the
		// field.
		pstmt.setInt(iParameterIndex, null == obj ? 0 : (true == pGraph.m_fieldGraph.m_fields[iNodeIndex].getBoolean(obj) ? 1 : 0));
	}

	public void setStatementFromObject(PreparedStatement pstmt, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IFieldMapping fieldMapping, int iNodeIndex, Object obj, int iParameterIndex) throws SQLException {
		// obj must be a Boolean. Any other type throws ClassCastException, and null throws
		// NullPointerException.
		pstmt.setInt(iParameterIndex, (((Boolean)obj).booleanValue() ? 1 : 0));
	}
}
