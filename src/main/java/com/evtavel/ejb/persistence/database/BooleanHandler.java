package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.BooleanFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Field handler for boolean fields.
 */

public class BooleanHandler
	extends BooleanFieldHandler
	implements IJdbcFieldHandler, Serializable
{
	/**
	 * Stores the field value into the proper array entry of
	 * <code>stored</code>, based on the column offset of the
	 * array.
	 * 
	 * @param rs the <code>ResultSet</code> to retrieve
	 *   from.
	 * @param pGraph the <code>PersistableFieldGraph</code> to work on. 
	 *   Must be the same structure as the 
	 *   <code>RawFieldGraph</code> used to create the <code>stored</code> array
	 * @param iNodeIndex the node position in the <code>PersistableFieldGraph</code>
	 *   and associated <code>RawFieldGraph</code> to work on. 
	 * @param iParameterIndex the column offset for the <code>ResultSet</code> for 
	 *   this parameter
	 * @throws IllegalAccessException if access denied
	 * @throws SQLException if the results could not be read.
	 */
	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		// A SQL NULL column is read by JDBC getBoolean as false.
		pGraph.m_fieldGraph.m_fields[iNodeIndex].setBoolean(pGraph.m_instances[iNodeIndex], rs.getBoolean(iParameterIndex));
	}

	/* (non-Javadoc)
	 * @see com.evtavel.ejb.persistence.database.IJdbcFieldHandler#getObjectFromResultSet(java.sql.ResultSet, int)
	 */
	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
	    throws SQLException
	{
		// Reuses the Boolean constants instead of allocating new objects.
		return rs.getBoolean(iParameterIndex) ? Boolean.TRUE : Boolean.FALSE;
	}
	
	/**
	 * Retrieves a field value from the specified <code>ResultSet</code> and 
	 * column offset into the <code>Object</code> representation of the 
	 * field. An offset index <code>iNodeIndex</code> is given
	 * for the beginning of the <code>DatabaseFieldGraph</code> used to 
	 * retrieve the <code>ResultSet</code>. This is necessary because only
	 * some parts of the <code>DatabaseFieldGraph</code> may be used to get
	 * the <code>ResultSet</code>; for example, when only a certain 
	 * subset of columns from a table are to be retrieved.
	 * 
	 * @param rs the <code>ResultSet</code> to read from
	 * @param dbGraph the <code>DatabaseFieldGraph</code> used to
	 *   retrieve the <code>ResultSet</code>
	 * @param iNodeIndex the starting index of the given <code>DatabaseFieldGraph</code> 
	 *   for the columns to be read
	 * @param iParameterIndex the column offset in the <code>ResultSet</code>
	 * @param sColumnName the column name in the <code>ResultSet</code>
	 * @return an object representing the stored information
	 * @throws SQLException if it occurs in getting the results.
	 */
	public Object getObjectFromResultSet(ResultSet rs, 
								DatabaseFieldGraph dbGraph, 
								int iNodeIndex, 
								int iParameterIndex, 
								String sColumnName)
						throws SQLException
	{
		// dbGraph and iNodeIndex are not used.
		return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
	}

	/**
	 * @see IJdbcFieldHandler#getObjectFromResultSet(ResultSet, int, String)
	 */
	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
	    throws SQLException
	{
	    String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
	    String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
	    // On an Oracle9i app server with an Oracle database, the column
	    // is read by its name instead of a ResultSet index.
	    if(sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle"))
	    {
    		// This branch reads by column name, so sColumnName must match the column as selected.
    		// Every other configuration reads by index. A null configuration value throws
    		// NullPointerException.
    		return rs.getBoolean(sColumnName) ? Boolean.TRUE : Boolean.FALSE;
	    }
	    else
	    {
    		return rs.getBoolean(iParameterIndex) ? Boolean.TRUE : Boolean.FALSE;
        }
	}

	/**
	 * Sets a query parameter using the given 
	 * <code>PreparedStatement</code>.
	 * 
	 * @param pstmt the <code>PreparedStatement</code> to set
	 * @param pGraph the <code>PersistableFieldGraph</code> to read from
	 * @param iNodeIndex the node position in the <code>PersistableFieldGraph</code> to work on. 
	 * @param iParameterIndex the parameter index for the passed-in PreparedStatement.
	 * @throws IllegalAccessException if access denied
	 * @throws SQLException if the statement could not be used
	 */
	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		Object obj = pGraph.m_instances[iNodeIndex];
		// A null instance is written as false, not as SQL NULL, so the two cannot be told apart in
		// the database.
		pstmt.setBoolean(iParameterIndex, (null == obj) ? false : pGraph.m_fieldGraph.m_fields[iNodeIndex].getBoolean(obj));
	}

	/**
	 * Sets a parameter on the statement <code>pstmt</code> using 
	 * <code>obj</code>, using either <code>iParameterIndex</code>
	 * directly, or the field mapped by 
	 * <code>fieldMapping</code>.
	 * 
	 * @param pstmt the <code>PreparedStatement</code> to set a
	 *   parameter on
	 * @param dbGraph the <code>DatabaseFieldGraph</code> to read from
	 * @param pGraph the <code>PersistableFieldGraph</code> to read from
	 * @param fieldMapping (ignored)
	 * @param iNodeIndex the node position in the <code>DatabaseFieldGraph</code>
	 * @param obj the object to compare the value of this field against
	 * @param iParameterIndex the parameter index to use with the 
	 *   passed-in PreparedStatement for this field
	 * @throws SQLException if the statement could not be used
	 */
	public void setStatementFromObject(
		PreparedStatement pstmt,
		DatabaseFieldGraph dbGraph,
		PersistableFieldGraph pGraph,
		IFieldMapping fieldMapping,
		int iNodeIndex,
		Object obj,
		int iParameterIndex)
		throws SQLException
	{
		// obj must be a Boolean. A null obj throws NullPointerException, and any other type throws
		// ClassCastException.
		pstmt.setBoolean(iParameterIndex, ((Boolean)obj).booleanValue());
	}

}
