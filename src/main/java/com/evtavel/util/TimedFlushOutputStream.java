/*
 * Buffers bytes bound for another stream and flushes them on a timer: each constructor starts a
 * daemon FlushThread that sleeps for the set interval, then flushes this stream, and repeats until
 * stopped. stop clears that thread's run flag, and start swaps in a fresh thread.
 */
package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class TimedFlushOutputStream
extends BufferedOutputStream
implements Serializable
{
	public TimedFlushOutputStream(OutputStream os, long lFlushMillis)
	{
		super(os);
		m_lFlushMillis = lFlushMillis;
		m_flushThread = new FlushThread(this);
		// A daemon thread does not keep the JVM alive on its own.
		m_flushThread.setDaemon(true);
		m_flushThread.start();
	}

	public TimedFlushOutputStream(OutputStream os, int iSize, long lFlushMillis)
	{
		super(os, iSize);
		m_lFlushMillis = lFlushMillis;
		m_flushThread = new FlushThread(this);
		m_flushThread.setDaemon(true);
		m_flushThread.start();
	}

	public void stop()
	{
		// The thread leaves only after its current sleep and flush finish, so one more flush may
		// follow.
		m_flushThread.i_bKeepRunning = false;
	}

	public void start()
	{
		// Winds down the old thread so it does not keep running beside the new one.
		stop();
		m_flushThread = new FlushThread(this);
		m_flushThread.setDaemon(true);
		m_flushThread.start();
	}

	private long m_lFlushMillis;
	private FlushThread m_flushThread;

	private static class FlushThread
	extends Thread
	implements Serializable
	{
	    private FlushThread(TimedFlushOutputStream ownerFlush)
	    {
	    	owner = ownerFlush;
	    	i_bKeepRunning = true;
	    }
	    
	    public void run()
	    {
	        while (i_bKeepRunning)
	        {
	            try
	            {
					// An interrupt cuts the sleep short and skips that flush; the loop goes on
					// while i_bKeepRunning stays true.
					Thread.sleep(owner.m_lFlushMillis);
					owner.flush();
				}
				catch(InterruptedException ie)
				{
				}
				catch (IOException ioe)
				{
					SystemLog.i().printStackTrace(ioe);
				}
	        }
	    }

		boolean i_bKeepRunning;
		private final TimedFlushOutputStream owner;
	}
}
