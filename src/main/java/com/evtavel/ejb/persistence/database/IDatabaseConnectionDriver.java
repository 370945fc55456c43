package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.security.User;

/**
 * Sets and gets fields in instances using SQL statements.
 */
public interface IDatabaseConnectionDriver {

	/**
	 * Does an SQL update/insert/delete with an array of filters.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph to be set in the instance
	 * @param pGraph the instance to be updated
	 * @param fieldFilters the filters used to include a java field
	 */
	public void executeSqlUpdate(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IDatabaseFieldNodeFilter[] fieldFilters, String sDebugPrefix) throws PersistenceException;

	/**
	 * Does an SQL update/insert/delete with single filter.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph to set in the instance
	 * @param pGraph the instance to be updated
	 * @param fieldFilter the filter used to include a java field
	 */
	public void executeSqlUpdate(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IDatabaseFieldNodeFilter fieldFilter, String sDebugPrefix) throws PersistenceException;

	/**
	 * Does an SQL query with array of setter and getter filters.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph to read from
	 * @param pGraph the instance to be read
	 * @param setterFieldFilters the filters used to determine which fields are substituted into the sql statement as parameters
	 * @param getterFieldFilter the filter used to determine which field is extracted from sql query results
	 */
	public void executeSqlQuery(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IDatabaseFieldNodeFilter[] setterFieldFilters, IDatabaseFieldNodeFilter getterFieldFilter, String sDebugPrefix) throws PersistenceException;

	/**
	 * Does an SQL query with single setter and getter filters.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph to read from
	 * @param pGraph the instance to be read
	 * @param setterFieldFilter the filter used to determine which fields are substituted into the sql statement as parameters
	 * @param getterFieldFilter the filter used to determine which field is extracted from sql query results
	 */
	public void executeSqlQuery(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IDatabaseFieldNodeFilter setterFieldFilter, IDatabaseFieldNodeFilter getterFieldFilter, String sDebugPrefix) throws PersistenceException;

	/**
	 * Does an SQL update/insert/delete with node indices of fields to substitute as parameters.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph used to get fields
	 * @param pGraph the instance to be updated
	 * @param setNodeIndices node indices to get in order to substitute the SQL parameters
	 */
	public void executeSqlUpdate(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, int[] setNodeIndices, String sDebugPrefix) throws PersistenceException;

	/**
	 * Does an SQL query with node indices of fields to substitute as parameters and of fields to extract from result set.
	 * @param caller the user performing the operation
	 * @param sSqlStatement the SQL statement
	 * @param dbGraph the field graph used to get and set fields
	 * @param pGraph the instance to be read
	 * @param setNodeIndices node indices to get in order to substitute the SQL parameters
	 * @param getNodeIndices node indices to set from the SQL result set columns
	 */
	public void executeSqlQuery(User caller, String sSqlStatement, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, int[] setNodeIndices, int[] getNodeIndices, String sDebugPrefix) throws PersistenceException;
}
