package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 * Used to limit which fields on an node graph to use
 * for a database operation.
 */
public interface IDatabaseFieldNodeFilter extends Serializable {

	/**
	 * Return true to include the node at iNodeIndex in the operation.
	 */
	public boolean acceptsNode(DatabaseFieldGraph graph, int iNodeIndex);

	public boolean isCacheable();
}
