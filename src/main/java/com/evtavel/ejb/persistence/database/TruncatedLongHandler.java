/*
 * Stores a long field in a 32-bit integer column and treats the stored int as unsigned. Reads
 * widen it through a 0xFFFFFFFF mask, and writes keep only the low 32 bits. Name or index lookup
 * follows the same runtime configuration test as the sibling handlers.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.LongFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TruncatedLongHandler extends LongFieldHandler implements IJdbcFieldHandler
{
	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph,int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		// Example: a stored int of -1 reads back as 4294967295, while 7 stays 7. SQL NULL reads as
		// 0.
		pGraph.m_fieldGraph.m_fields[iNodeIndex].setLong(pGraph.m_instances[iNodeIndex], rs.getInt( iParameterIndex) & 0xFFFFFFFFL);
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
		throws SQLException
	{
		return new Long(rs.getInt( iParameterIndex) & 0xFFFFFFFFL);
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
		if( sAppServer.equalsIgnoreCase( "oracle9i") && sDatabase.startsWith( "oracle"))
		{
			return new Long(rs.getInt( sColumnName) & 0xFFFFFFFFL);
		}
		return new Long(rs.getInt( iParameterIndex) & 0xFFFFFFFFL);
	}

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph,
		int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		Object obj = pGraph.m_instances[iNodeIndex];
		// Example: 4294967295 binds as int -1, and 4294967301 (2^32 + 5) binds as 5 because the
		// upper bits are dropped. A null owning instance binds 0.
		pstmt.setInt( iParameterIndex, null == obj ? 0 : (int)(pGraph.m_fieldGraph.m_fields[iNodeIndex].getLong(obj) & 0xFFFFFFFFL));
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
		// This applies the same masking as setStatementParameter to the unboxed Long.
		pstmt.setInt( iParameterIndex, (int)((Long)obj & 0xFFFFFFFFL));
	}	
}
