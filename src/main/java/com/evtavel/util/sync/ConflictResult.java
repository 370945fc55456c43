/*
 * Holds a pair of syncables found in conflict and applies the chosen winner at most once. The pair
 * is kept until resolve is called. resolveObject turns the choice 1 or 2 into an argument order.
 * resolveConflict then either deletes the loser, when the winner is null, or pushes the winner's
 * state onto the loser.
 */
package com.evtavel.util.sync;

public class ConflictResult
{
	private ISyncable m_sync1;
	private ISyncable m_sync2;
	private boolean m_bIsResolved;

	ConflictResult( ISyncable sync1, ISyncable sync2 )
	{
		m_sync1 = sync1;
		m_sync2 = sync2;
		m_bIsResolved = false;
	}

	public ISyncable getSyncable1()
	{
		return m_sync1;
	}

	public ISyncable getSyncable2()
	{
		return m_sync2;
	}

	public boolean isResolved()
	{
		return m_bIsResolved;
	}

	/**
	 * Only a call that completes sets the flag, so later calls do nothing. If resolveObject
	 * throws, the flag stays false and the call can be retried.
	 */
	public synchronized void resolve( int iObject ) throws SyncException
	{
		if ( !m_bIsResolved )
		{
			resolveObject( m_sync1, m_sync2, iObject );
			m_bIsResolved = true;
		}
	}

	static void resolveObject( ISyncable sync1, ISyncable sync2, int iObject ) throws SyncException
	{
		// 1 = first ISyncable wins
		// 2 = second ISyncable wins

		if ( 1 == iObject )
		{
			resolveConflict( sync1, sync2 );
		}
		else if ( 2 == iObject )
		{
			// Swapping the arguments makes the second syncable the winner inside resolveConflict.
			resolveConflict( sync2, sync1 );
		}
		else
		{
			throw new IllegalArgumentException( "selected object number must be 1 or 2" );
		}
	}

	/**
	 * The first argument is the winner. A null winner means its side was deleted, so the loser is
	 * deleted too. A non-null winner is pushed onto the loser even when the loser is null.
	 */
	static void resolveConflict( ISyncable sync1, ISyncable sync2 ) throws SyncException
	{
		if ( null == sync1 )
		{
			if ( null == sync2 )
			{
				throw new SyncException( "resolveConflict was called with both arguments null" );
			}
			// delete object2
			sync2.delete();
		}
		else if ( null == sync2 )
		{
			if ( null == sync1 )
			{
				throw new SyncException( "resolveConflict was called with both arguments null" );
			}
			// object1 wins
			sync1.synchronizeTo( sync2 );
		}
		else
		{
			// object1 wins
			sync1.synchronizeTo( sync2 );
		}
	}
}
