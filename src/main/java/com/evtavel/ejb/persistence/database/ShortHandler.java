/*
 * Maps a short field to and from a JDBC short column. Reads use the parameter index, or the column
 * name under one runtime configuration. Writes go through the reflected field held at the node
 * index of the persistable graph.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.ShortFieldHandler;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ShortHandler extends ShortFieldHandler implements IJdbcFieldHandler, Serializable
{

	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph,int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		// getShort returns 0 for SQL NULL, so a NULL column sets the field to 0.
		pGraph.m_fieldGraph.m_fields[iNodeIndex].setShort(pGraph.m_instances[iNodeIndex], rs.getShort( iParameterIndex));
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
		throws SQLException
	{
		return new Short(rs.getShort( iParameterIndex));
	}

	public Object getObjectFromResultSet(
		ResultSet rs,
		DatabaseFieldGraph dbGraph,
		int iNodeIndex,
		int iParameterIndex,
		String sColumnName)
		throws SQLException
	{
		return getObjectFromResultSet( rs, iParameterIndex, sColumnName);
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
		throws SQLException
	{
		String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
		String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
		// Values are looked up by name only for the checked app server and database pairing; every
		// other configuration reads by index.
		if( sAppServer.equalsIgnoreCase( "oracle9i") && sDatabase.startsWith( "oracle"))
		{
			return new Short(rs.getShort( sColumnName));
		}
		return new Short(rs.getShort( iParameterIndex));
	}

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph,
		int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		Object obj = pGraph.m_instances[iNodeIndex];
		// A null owning instance binds 0 rather than SQL NULL, so such a row reads back as 0, not
		// as NULL.
		pstmt.setShort( iParameterIndex, null == obj ? (short)0 : pGraph.m_fieldGraph.m_fields[iNodeIndex].getShort(obj));
	}

	public void setStatementFromObject(PreparedStatement pstmt,
											   DatabaseFieldGraph dbGraph,
											   PersistableFieldGraph pGraph,
											   IFieldMapping fieldMapping,
											   int iNodeIndex,
											   Object obj,
											   int iParameterIndex)
		throws SQLException
	{
		// obj is cast to Short and unboxed before binding.
		pstmt.setShort( iParameterIndex, (Short)obj);
	}

}
