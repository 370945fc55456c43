/*
 * Reconciles two collections of syncables in two passes. The first pass walks system 1 and, for
 * each item synced before, compares its change flag with its peer's. From that it copies one way
 * or the other, deletes, or flags a conflict. It records the peer IDs it reached. The second pass
 * walks system 2, skips those IDs, and handles items whose peer is missing. Conflicts are either
 * returned as ConflictResult objects or resolved at once, depending on the preference.
 */
package com.evtavel.util.sync;

import com.evtavel.util.log.SystemLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SyncManager
{
	/**
	 * Set once at class load when the evtavel.sync.debug property exists, whatever its value; it
	 * only gates logging.
	 */
	private static boolean s_syncDebug;

	static
	{
		s_syncDebug = false;
		if ( null != System.getProperty( "evtavel.sync.debug" ))
		{
			s_syncDebug = true;
		}
	}

	// syncs sync1 to sync2
	// returns a list of conflicts.  The items in the list are of type com.evtavel.util.sync/ConflictResult.java.
	public static List synchronize ( Iterator syncables1It, Iterator syncables2It ) throws SyncException
	{
		// Preference 0 collects conflicts for the caller instead of resolving them.
		return synchronize( syncables1It, syncables2It, 0 );
	}

	// syncs sync1 to sync2
	// returns a list of conflicts.  The items in the list are of type com.evtavel.util.sync/ConflictResult.java.
	public static List synchronize ( Iterator syncables1It, Iterator syncables2It, int iConflictPreference ) throws SyncException
	{
		LinkedList conflicts = new LinkedList();
		// System 2 IDs already handled in pass one; contains matches them by equals.
		LinkedList handledSyncables1Ids = new LinkedList();

		while ( syncables1It.hasNext() )
		{
			ISyncable sync1 = (ISyncable) syncables1It.next();
			// the iterator may return null entries
			if ( null != sync1 && sync1.hasBeenSynced() )
			{
				// A null peer for an item synced before means its counterpart was deleted in
				// system 2.
				ISyncable sync2 = sync1.getPeer();
				if ( null != sync2 )
				{
					handledSyncables1Ids.add( sync2.getID() );
				}

				if ( sync1.hasChangedSinceLastSync() )
				{
					if ( null == sync2 )
					{
						if ( s_syncDebug )
						{
							SystemLog.i().println( "*** modified in system 1, deleted from system 2 (" +
									   sync1 + ";" + sync2 + ")" );
						}
						// 0 defers the conflict. 1 or 2 resolves it now. Any other value throws
						// IllegalArgumentException from resolveObject, and changes already made in
						// this pass stay applied.
						if ( 0 == iConflictPreference )
						{
							conflicts.add( new ConflictResult( sync1, null ) );
						}
						else
						{
							// With preference 1, sync1.synchronizeTo(null) recreates the
							// counterpart; with preference 2, resolveConflict(null, sync1) deletes
							// sync1.
							ConflictResult.resolveObject( sync1, null, iConflictPreference );
						}
					}
					else
					{
						if ( sync2.hasChangedSinceLastSync() )
						{
							if ( s_syncDebug )
							{
								SystemLog.i().println( "*** modified in both (" +
										   sync1 + ";" + sync2 + ")" );
							}
							if ( 0 == iConflictPreference )
							{
								conflicts.add( new ConflictResult( sync1, sync2 ) );
							}
							else
							{
								ConflictResult.resolveObject( sync1, sync2, iConflictPreference );
							}
						}
						else
						{
							if ( s_syncDebug )
							{
								SystemLog.i().println( "*** modified only in system 1 (" +
										   sync1 + ";" + sync2 + ")" );
							}
							sync1.synchronizeTo( sync2 );
						}
					}
				}
				else
				{
					if ( null == sync2 )
					{
						if ( s_syncDebug )
						{
							SystemLog.i().println( "*** deleted from system 2 (" +
									   sync1 + ";" + sync2 + ")" );
						}
						// Unchanged in system 1 and gone from system 2, so the deletion spreads to
						// system 1.
						sync1.delete();
					}
					else
					{
						if ( sync2.hasChangedSinceLastSync() )
						{
							if ( s_syncDebug )
							{
								SystemLog.i().println( "*** modified only in system 2 (" +
										   sync1 + ";" + sync2 + ")" );
							}
							// Only system 2 changed, so its state is copied back.
							sync2.synchronizeTo( sync1 );
						}
						else
						{
							if ( s_syncDebug )
							{
								SystemLog.i().println( "*** not modified in either (" +
										   sync1 + ";" + sync2 + ")" );
							}
						}
					}
				}
			}
			else
			{
				// object new to the first system
				if ( s_syncDebug )
				{
					SystemLog.i().println( "*** new syncable in system 1 (" +
							   sync1 + ")" );
				}
				// Null iterator entries also land in this branch and are skipped here.
				if ( null != sync1 )
				{
					// A null target asks the implementation to create the counterpart in system 2.
					sync1.synchronizeTo( null );
				}
			}
		}

		while ( syncables2It.hasNext() )
		{
			ISyncable sync2 = (ISyncable) syncables2It.next();
			// Any item with a live peer that pass one never reached falls through without action.
			if ( null != sync2 && !handledSyncables1Ids.contains( sync2.getID() ) )
			{
				ISyncable sync1 = sync2.getPeer();
				if ( null == sync1 )
				{
					// Synced before but now without a peer means it was deleted in system 1.
					if (sync2.hasBeenSynced())
					{
						if ( sync2.hasChangedSinceLastSync() )
						{
							if ( s_syncDebug )
							{
								SystemLog.i().println( "*** modified in system 2, deleted from system 1 (" +
										   sync1 + ";" + sync2 + ")" );
							}
							if ( 0 == iConflictPreference )
							{
								conflicts.add( new ConflictResult( null, sync2 ) );
							}
							else
							{
								// Preference 1 deletes sync2 via resolveConflict(null, sync2);
								// preference 2 calls sync2.synchronizeTo(null).
								ConflictResult.resolveObject( null, sync2, iConflictPreference );
							}
						}
						else
						{
							if ( s_syncDebug )
							{
								SystemLog.i().println( "*** deleted from system 1 (" +
										   sync1 + ":" + sync2 + ")" );
							}
							sync2.delete();
						}
					}
					else
					{
						if ( s_syncDebug )
						{
							SystemLog.i().println( "*** new syncable in system 2 (" +
									   sync1 + ";" + sync2 + ")" );
						}
						if ( s_syncDebug )
						{
							SystemLog.i().println( "*** new syncable in system 2" );
						}
						// sync1 is null here, so this creates the item in system 1.
						sync2.synchronizeTo( sync1 );
					}
				}
			}
		}

		// Empty when nothing conflicted or when a non-zero preference resolved every conflict.
		return conflicts;
	}
}
