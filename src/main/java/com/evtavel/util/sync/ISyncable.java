/*
 * One side of an object kept in step between two systems, linked to its counterpart on the other
 * side.
 */
package com.evtavel.util.sync;

public interface ISyncable
{
	Object getObject ();

	ISyncable getPeer () throws SyncException;

	Object getID () throws SyncException;

	void delete () throws SyncException;

	boolean hasBeenSynced () throws SyncException;

	boolean hasChangedSinceLastSync () throws SyncException;

	void synchronizeTo ( ISyncable syncable ) throws SyncException;
}
