package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbServiceRegistry;
import com.evtavel.ejb.IDatabaseConnectionFactory;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.security.User;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.ObjectNotFoundException;

/**
 * Opens a fresh connection for each call and closes it in finally.
 */
public class JdbcConnectionDriver extends AbstractConnectionDriver implements Serializable {

	private Connection getConnection(User caller) throws PersistenceException {
		try {
			IDatabaseConnectionFactory factory;
			// The factory class is loaded by name on first use and cached in a static field. The
			// service registry supplies the factory instance.
			factory = (IDatabaseConnectionFactory)EjbServiceRegistry.i().getInstance(databaseConnectionFactoryClass == null ? (databaseConnectionFactoryClass = loadClass("com.evtavel.ejb.IDatabaseConnectionFactory")) :
				databaseConnectionFactoryClass); 
			return factory.createConnection(caller);
		} catch (Exception e) {
			// Any failure in the lookup or in opening the connection surfaces as
			// PersistenceException.
			throw new PersistenceException(e);
		}
	}

	/**
	 * Does an SQL update/insert/delete with node indices of fields to substitute as parameters.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph used to get fields
	 * @param pGraph the instance to be updated
	 * @param setNodeIndices node indices to get in order to substitute the SQL parameters
	 */
	public void executeSqlUpdate(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, int[] setNodeIndices, String sDebugPrefix) throws PersistenceException {
		PreparedStatement pstmt = null;
		Connection conn = null;
		try {
			conn = getConnection(caller);

			pstmt = conn.prepareStatement(sSqlStatement);

			// Parameters are bound in setNodeIndices order, starting at 1. For example, {4, 7}
			// binds node 4 to the first ? and node 7 to the second.
			int iParameterIndex = 1;
			for (int i=0; i<setNodeIndices.length; i++) {
				// NOTE: parameter index are one-relative
				dbGraph.m_fieldHandlers[setNodeIndices[i]].setStatementParameter(pstmt, pGraph, setNodeIndices[i], iParameterIndex++);
			}

			pstmt.executeUpdate();
		} catch (Exception e) {
			throw new PersistenceException(e);
		} finally {
			// Each close has its own try, so a failing statement close still lets the connection
			// close.
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				EjbLog.i().printStackTrace(e);
			}

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				EjbLog.i().printStackTrace(e);
			}
		}
	}

	/**
	 * Does an SQL query with node indices of fields to substitute as parameters and of fields to extract from result set.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph used to get and set fields
	 * @param pGraph the instance to be read
	 * @param setNodeIndices node indices to get in order to substitute the SQL parameters
	 * @param getNodeIndices node indices to set from the SQL result set columns
	 */
	public void executeSqlQuery(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, int[] setNodeIndices, int[] getNodeIndices, String sDebugPrefix) throws PersistenceException {
		PreparedStatement pstmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnection(caller);

			// The SQL is logged with the caller's prefix before it is prepared.
			EjbLog.i().println(new StringBuffer().append(sDebugPrefix).append(" SQL: ").append(sSqlStatement).toString());
			pstmt = conn.prepareStatement(sSqlStatement);

			int iParameterIndex = 1;
			for (int i=0; i<setNodeIndices.length; i++) {
				dbGraph.m_fieldHandlers[setNodeIndices[i]].setStatementParameter(pstmt, pGraph, setNodeIndices[i], iParameterIndex++);
			}

			rs = pstmt.executeQuery();

			// No row means the object is missing. Only the first row is read, and any further rows
			// are ignored.
			if (!rs.next()) {
				throw new PersistenceException(new ObjectNotFoundException());
			}

			// Columns pair with getNodeIndices by position. The index advances even for skipped
			// nodes, so column k always belongs to getNodeIndices[k-1].
			iParameterIndex = 1;
			for (int i=0; i<getNodeIndices.length; i++) {
				EjbLog.i().println(new StringBuffer().append("set field from result set ").append(getNodeIndices[i]).append(" ").append(dbGraph.m_fieldGraph.m_fields[getNodeIndices[i]]).append(" ").append(iParameterIndex).toString()); 
				EjbLog.i().println(new StringBuffer().append("existing object instance value ").append(pGraph.m_instances[getNodeIndices[i]]).toString()); 

				// A node with no owning instance has nothing to set and is skipped.
				if (null != pGraph.m_instances[getNodeIndices[i]]) {
					EjbLog.i().println("setting field");

					dbGraph.m_fieldHandlers[getNodeIndices[i]].setFieldFromResultSet(rs, pGraph, getNodeIndices[i], iParameterIndex);
				}
				iParameterIndex++;
			}

		} catch (SQLException se) {
			// Logs the vendor error code before wrapping. Only SQL, access and instantiation
			// exceptions are wrapped here.
			EjbLog.i().println(1, new StringBuffer().append("SQL error code=").append(se.getErrorCode()).toString());
			throw new PersistenceException(se);
		} catch (IllegalAccessException iae) {
			throw new PersistenceException(iae);
		} catch (InstantiationException iae) {
			throw new PersistenceException(iae);
		} finally {
			// Closes the result set, then the statement, then the connection, each guarded so one
			// failure does not skip the rest.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
				EjbLog.i().printStackTrace(e);
			}

			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
				EjbLog.i().printStackTrace(e);
			}

			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
				EjbLog.i().printStackTrace(e);
			}
		}
	}
     /**
      * Cache for the factory class, filled by getConnection on first use.
      */
     static Class databaseConnectionFactoryClass;
     static Class loadClass(String sClassName)
     {
            try
            {
                   return Class.forName(sClassName);
            }
            catch (ClassNotFoundException e)
            {
                   throw new NoClassDefFoundError(e.getMessage());
            }
     }

}
