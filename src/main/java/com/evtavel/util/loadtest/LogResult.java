package com.evtavel.util.loadtest;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Represents a single log entry in the load test log.
 */
public class LogResult
implements Serializable
{
	/**
	 * Set only for thread-change entries; result entries leave it 0. Likewise thread-change
	 * entries leave process, client, run, elapsed and memory at 0 and the stack null.
	 */
	private int m_iThreadCount;
	private int m_iProcessNumber;
	private int m_iClientNumber;
	private int m_iType;
	private long m_lElapsed;
	private long m_lCurrentTime;
	private int m_iRunNumber;
	private String m_sStack;
	private long m_lTotalMemory;

	/**
	 * These values are stored in the serialized log and printed as the first column of the text
	 * output, so changing them would make existing logs be misread.
	 */
	public static final int TYPE_RESULT = 1;
	public static final int TYPE_THREAD_CHANGE = 2;

    /**
     * Creates a new LogResult instance for the load test log.
     * @param thr the originating script thread
     * @param lElapsed the time elapsed while executing the script
     * @param iRun the iteration number of the script
     * @param e the exception thrown, if any, while executing the script
     */
	public LogResult(ScriptWrapperThread thr, long lElapsed, int iRun, Exception e)
	{
		m_iProcessNumber = thr.getProcessNumber();
		m_iClientNumber = thr.getClientNumber();
		m_lElapsed = lElapsed;
		m_lCurrentTime = System.currentTimeMillis();
		m_iRunNumber = iRun;
		if(null != e)
		{
			// The exception is kept only as its printed stack trace, so a serialized entry holds
			// just primitives and a String; LogProcessor relies on that when it accepts no class
			// but LogResult.
			StringWriter strWriter = new StringWriter();
			PrintWriter pWriter = new PrintWriter(strWriter);
			e.printStackTrace(pWriter);
			pWriter.flush();
			m_sStack = strWriter.toString();
		}
		// totalMemory is the heap the JVM has reserved at this moment, not the heap in use.
		m_lTotalMemory = Runtime.getRuntime().totalMemory();
		m_iType = TYPE_RESULT;
	}

	/**
	 * Creates a new LogResult instance indicating a change in the number
     * of threads executing the load test script.
	 */
	public LogResult(int iThreadCount)
	{
		m_lCurrentTime = System.currentTimeMillis();
		m_iThreadCount = iThreadCount;
		m_iType = TYPE_THREAD_CHANGE;
	}
    
    /**
     * @return the log entry type.
     */
	public int getType()
	{
		return m_iType;
	}

    /**
     * @return the number of threads executing the load test script.
     */
	public int getThreadCount()
	{
		return m_iThreadCount;
	}

	/**
	 * @return the client number of this load test entry log.
	 */
	public int getClientNumber()
	{
		return m_iClientNumber;
	}
    
	/**
	 * @return the process number of this load test entry log.
	 */
	public int getProcessNumber()
	{
		return m_iProcessNumber;
	}
	
	/**
	 * @return the total time elapsed while executing the load
     * test script.
	 */
	public long getElapsed()
	{
		return m_lElapsed;
	}
	
    /**
     * @return the timestamp of this log entry.
     */
	public long getTime()
	{
		return m_lCurrentTime;
	}

    /**
     * Updates the timestamp of this log entry to the current
     * time.
     */
	public void touch()
	{
		m_lCurrentTime = System.currentTimeMillis();
	}
	
    /**
     * @return the run number of the currently executing
     * load test script. 
     */
	public int getRunNumber()
	{
		return m_iRunNumber;
	}
	
    /**
     * @return the stack trace of the thrown exception or
     * <code>null</code> if no exception thrown. 
     */
	public String getStack()
	{
		return m_sStack;
	}
	
    /**
     * @return the total memory of the JVM at the time this entry was created.
     */
	public long getTotalMemory()
	{
		return m_lTotalMemory;
	}
	
    /**
     * @return a printable string of this log entry.
     */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("m_iProcessNumber=");
		buf.append(m_iProcessNumber);
		buf.append(";m_iClientNumber=");
		buf.append(m_iClientNumber);
		buf.append(";m_iType=");
		buf.append(m_iType);
		buf.append(";m_iThreadCount=");
		buf.append(m_iThreadCount);
		buf.append(";m_lElapsed=");
		buf.append(m_lElapsed);
		buf.append(";m_lCurrentTime=");
		buf.append(m_lCurrentTime);
		buf.append(";m_iRunNumber=");
		buf.append(m_iRunNumber);
		buf.append(";m_sStack=");
		buf.append(m_sStack);
		buf.append(";m_lTotalMemory=");
		buf.append(m_lTotalMemory);
		buf.append("}");
		return buf.toString();
	}
}
