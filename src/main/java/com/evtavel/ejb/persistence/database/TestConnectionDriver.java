/*
 * Replaces execution with console output. Each statement is printed with the database columns it
 * would bind as parameters and, for queries, the columns it would read back. The caller and
 * persistable graph are not used.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;
import com.evtavel.security.User;

import java.io.Serializable;

public class TestConnectionDriver extends AbstractConnectionDriver implements Serializable
{

	/**
	 * Prints the statement and its parameter columns instead of executing it.
	 */
	public void executeSqlUpdate(
		User caller,
		String sSqlStatement,
		DatabaseFieldGraph dbGraph,
		PersistableFieldGraph pGraph,
		int[] setNodeIndices,
		String sDebugPrefix)
		throws PersistenceException
	{
		System.out.println( sDebugPrefix + " SQL: " + sSqlStatement);
		// Each entry is a node index into dbGraph.m_columns, printed in array order; an empty
		// array prints only the SQL line.
		for( int i = 0; i < setNodeIndices.length; i++)
			System.out.println( "set prepared statement parameter on " +
				dbGraph.m_columns[setNodeIndices[i]]);
	}

	/**
	 * Prints the query, its parameter columns and its result columns instead of executing it.
	 */
	public void executeSqlQuery(
		User caller,
		String sSqlStatement,
		DatabaseFieldGraph dbGraph,
		PersistableFieldGraph pGraph,
		int[] setNodeIndices,
		int[] getNodeIndices,
		String sDebugPrefix)
		throws PersistenceException
	{
		System.out.println( sDebugPrefix + " SQL: " + sSqlStatement);
		for( int i = 0; i < setNodeIndices.length; i++)
			System.out.println( "set prepared statement parameter on " +
				dbGraph.m_columns[setNodeIndices[i]]);
		// Result columns are listed after all the parameter columns.
		for( int i = 0; i < getNodeIndices.length; i++)
			System.out.println( "set field from result set on " +
				dbGraph.m_columns[getNodeIndices[i]]);

	}
}
