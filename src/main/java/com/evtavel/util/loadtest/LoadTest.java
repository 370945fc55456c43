package com.evtavel.util.loadtest;

import com.evtavel.util.log.SystemLog;

import java.io.Serializable;
import java.util.Random;

/**
 * Simple high-memory-using loadtest framework 
 */
public class LoadTest
implements Serializable, Cloneable
{
	/**
	 * The identifier of this process;
	 */
	private int m_iProcessNumber;

	/**
	 * The fully-qualified name of a class implementing <code>IScript</code>.
	 */
	private String m_sScriptClass;
	/**
	 * An array of arguments passed to the script.
	 */
	private String[] m_scriptArgs;
	
	/**
	 * The loaded version of the script class.  Transient since the class is 
	 * loaded in <a href="#init">init</a> after deserialization.
	 */
	private transient Class m_scriptClass;

	/**
	 * Creates a new load test.
	 * @param iProcessNumber the process number 
	 * @param sScriptClass the fully-qualified name of the class implementing <code>IScript</code> 
	 * representing the load test script
	 * @param scriptArgs an array of arguments to the script
	 */
	public LoadTest(int iProcessNumber, String sScriptClass, String[] scriptArgs)
	{
		super();
		if(null == sScriptClass)
		{
			throw new IllegalArgumentException("script class must not be null");
		}
		m_iProcessNumber = iProcessNumber;
		m_sScriptClass = sScriptClass;
		m_scriptArgs = scriptArgs;
	}

	/**
	 * Initializes the load test subsequent to deserialization.
	 * @param loader the loader to use to load script classes.
	 * 
	 * @see java.io.Serializable
	 */
	public void init(ClassLoader loader)
	{
		try
		{
			// m_scriptClass is transient, so this must run after deserialization and before run. A
			// missing class is only logged and leaves m_scriptClass null.
			m_scriptClass = loader.loadClass(m_sScriptClass);
		}
		catch(ClassNotFoundException cnf)
		{
			SystemLog.i().printStackTrace(cnf);
		}
	}

	/**
	 * Sets the process number. 
	 * @param iProcessNumber the new process number
	 */
	public void setProcessNumber(int iProcessNumber)
	{
		m_iProcessNumber = iProcessNumber;
	}

	/**
	 * Launches <code>params.getThreads()</code> threads, optionally waiting a
	 * random time below <code>params.getThreadStartDelay()</code> milliseconds
	 * after each start, then waits for all of them to complete.
	 * @param params the load test parameters controlling client and script parameters
	 * @param logger the logger to receive notification of the completion of each
	 * script executed.
	 */
	public void run(LoadTestParameters params, ILogger logger)
	{
		ScriptWrapperThread[]   threads     = new ScriptWrapperThread[params.getThreads()];
		try
		{
			Random                  rand        = new Random();
			for(int i=0; i<params.getThreads(); i++)
			{
				// Client numbers start at 1. getMaxDelay() is passed as the random wait bound and
				// getDelay() as the fixed delay.
				threads[i] = createScriptThread(i+1, logger, params.getMaxDelay(), params.getDelay(), params.getIterations());
				threads[i].start();
				
				// A zero delay skips the wait; it also keeps the modulo below from dividing by
				// zero.
				if(0 != params.getThreadStartDelay())
				{
					// The remainder takes the sign of nextInt(), so abs folds it into 0..delay-1.
					// Example: nextInt() = -7, delay 5: -7 % 5 = -2, giving a 2 ms sleep.
					Thread.sleep(Math.abs(rand.nextInt() % params.getThreadStartDelay()));
				}
			}
			// Joining only after every thread has started lets them all run at once.
			for(int i=0; i<threads.length; i++)
			{
				threads[i].join();
			}
			System.out.println();
		}
		catch(Exception e)
		{
			// An error or interrupt while starting stops further starts; threads already started
			// keep running and are not joined.
			SystemLog.i().printStackTrace(e);
		}
	}

	/**
	 * Creates a new script thread executing an instance of the specified script 
	 * class.
	 * @param iClientNumber the client number identifying this thread and client
	 * @param logger the logger to receive notification when the script completes during
	 * execution of this script thread
	 * @param iRanWait the maximum number of milliseconds the script thread should wait
	 * between iterations.
	 * @param iWait the delay parameter passed to the script thread
	 * @param iIterations the number of times the script thread runs the script
	 * @return the new, not yet started script thread
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 */
	private ScriptWrapperThread createScriptThread(int iClientNumber, ILogger logger, int iRanWait, int iWait, int iIterations)
	throws NoSuchMethodException, IllegalAccessException
	{
		ClassScript script = new ClassScript(m_scriptClass, m_scriptArgs);
		ScriptWrapperThread thr = new ScriptWrapperThread(script, logger, iRanWait, iWait, iIterations, iClientNumber, m_iProcessNumber);
		return thr;
	}

	/**
	 * Returnes the clone of this <code>LoadTest</code>.
	 * @return the clone of this <code>LoadTest</code>
	 */
	public LoadTest getClone()
	{
		try
		{
            // Object.clone is shallow: the clone shares m_scriptArgs and the loaded class with
            // this instance.
            return (LoadTest)clone();
		}
		catch(CloneNotSupportedException cns)
		{
			// should never happen
			return null;
		}
	}

	/**
	 * @return a printable string.  Identifies the process number, script class,
     * and script arguments.
	 */
	public String toString()
	{
		StringBuffer s = new StringBuffer();
		s.append("{");
		s.append("process.number=");
		s.append(m_iProcessNumber);
		s.append(";script.class=");
		s.append(m_sScriptClass);
		s.append(";script.args=");
		if(null != m_scriptArgs)
		{
			for(int i=0; i<m_scriptArgs.length; i++)
			{	
				if(0 != i)
				{
					s.append(",");
				}
				s.append(m_scriptArgs[i]);
			}
		}
		s.append("}");
		return s.toString();
	}
}
