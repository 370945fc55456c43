package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.PersistenceException;

/**
 * Callback used to walk a DatabaseFieldGraph one node at a time.
 */
public interface IDatabaseFieldNodeVisitor {

	/*
	 * @return true if visitation should continue
	 */
	public boolean visitNode(DatabaseFieldGraph graph, int iNodeIndex) throws PersistenceException;
}
