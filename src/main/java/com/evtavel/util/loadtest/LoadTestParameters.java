package com.evtavel.util.loadtest;

import java.io.Serializable;

/**
 * Controls parameters of a <code>LoadTest</code>.
 */
public class LoadTestParameters
implements Serializable
{
    /**
     * the number of threads to create
     */
    private int m_iThreads;
    /**
     * the maximum period of time (in milliseconds) clients will wait before
     * executing their next iteration
     */
    private int m_iMaxDelay;
    /**
     * the delta between the minimum time and the maximum time clients will
     * wait before executing their next iteration.
     */
    private int m_iDelay;
    /**
     * Number of times each client runs the script.
     */
    private int m_iIterations;
    /**
     * Exclusive upper bound in milliseconds for the random pause LoadTest takes after starting
     * each thread; 0 means no pause.
     */
    private int m_iThreadStartDelay;
    
    /**
     * Creates a new LoadTestParameters instance instantiating the specified
     * parameters.  The time a client waits to run its next iteration is a 
     * uniformly distributed random value bewteen 
     * <code>iDelay</code> and <code>maxDelay</code> milliseconds. 
     * @param iThreads the number of threads to use in the test
     * @param iMaxDelay the maximum time in milliseconds clients will wait between
     * script iterations
     * @param iDelay the minimum time in milliseconds clients will wait between
     * script iterations
     * @param iIterations the number of times each client will execute the script
     * during its lifetime.
     * @param iThreadStartDelay the maximum delay in milliseconds between thread starts
     */
    public LoadTestParameters(int iThreads, int iMaxDelay, int iDelay, int iIterations, int iThreadStartDelay)
    {
        // Values are stored as given with no range check. A negative thread count makes
        // LoadTest.run fail when it sizes its thread array, and a negative start delay acts like
        // its absolute value there.
        m_iThreads              = iThreads; 
        m_iMaxDelay             = iMaxDelay;
        m_iDelay                = iDelay;
        m_iIterations           = iIterations;
        m_iThreadStartDelay     = iThreadStartDelay;
    }
    
    /**
     * @return the number of threads to execute concurrently
     */
    public int getThreads()
    {
        return m_iThreads;
    }
    
    /**
     * @return the maximum amount of time a client should wait between 
     * script iterations.
     */
    public int getMaxDelay()
    {
        return m_iMaxDelay;
    }

    /**
     * @return the minimum amount of time a client should wait between
     * script iterations.
     */
    public int getDelay()
    {
        return m_iDelay;
    }
    
    /**
     * @return the number of script iterations each client should perform
     * before completing execution.
     */
    public int getIterations()
    {
        return m_iIterations;
    }
    
    /**
     * @return the maximum number of milliseconds delay that will be
     * introduced between thread starts.
     */
    public int getThreadStartDelay()
    {
    	return m_iThreadStartDelay;
    }
    
    /**
     * @return a printable string for logging, debugging, etc.
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append("m_iThreads=");
        buffer.append(m_iThreads);
        buffer.append(";m_iMaxDelay=");
        buffer.append(m_iMaxDelay);
        buffer.append(";m_iDelay=");
        buffer.append(m_iDelay);
        buffer.append(";m_iIterations=");
        buffer.append(m_iIterations);
        buffer.append(";m_iThreadStartDelay=");
        buffer.append(m_iThreadStartDelay);
        buffer.append("}");
        return buffer.toString(); 
    }
}
