package com.evtavel.util.loadtest;

import com.evtavel.util.log.SystemLog;

import java.util.Random;

/**
 * This thread spawns a single test client. It wraps an IScript object so that it can
 * be spawned by the loadtest controller.
 */
public class ScriptWrapperThread extends Thread
{
    private IScript  m_script;
    private ILogger  m_logger;
    private int      m_iDelay;
    private int      m_iMaxDelay;
    private int      m_iIterations;
    private int      m_iClientNumber;
    private int      m_iProcessNumber;
    
    /**
     * java.util.Random is thread-safe, so all wrapper threads share one instance.
     */
    private static Random s_random = new Random();

    public ScriptWrapperThread(
            IScript  script,
            ILogger  logger,
            int      iMaxDelay,
            int      iDelay,
            int      iIterations,
            int      iClientNumber,
            int      iProcessNumber)
    {
        m_script          = script;
        m_logger          = logger;
        m_iMaxDelay       = iMaxDelay;
        m_iDelay          = iDelay;
        m_iIterations     = iIterations;
        m_iClientNumber   = iClientNumber;
        m_iProcessNumber  = iProcessNumber;
    }

    public void run()
    {
        // Failed and successful runs both advance iRun, so runs are numbered 1..m_iIterations.
        int iRun = 1; // run number is human readable (!= 0)
        for (int i = 0; i < m_iIterations; i++)
        {
            long lStart = System.currentTimeMillis();
            boolean bFailed = false;
            try
            {
                m_script.run();
            }
            catch (Exception e)
            {
                SystemLog.i().printStackTrace(e);
                // try to log the exception as a failure
                try { m_logger.logResult(this, System.currentTimeMillis() - lStart, iRun++, e); } catch (Exception ne) { }
                bFailed = true;
            }

            // log the run
            if (!bFailed) try
            {
                // log the results of the run, need to be thread-safe
                long lElapsed = System.currentTimeMillis() - lStart;
                System.out.print(".");
                System.out.flush();
                m_logger.logResult(this, lElapsed, iRun++, null);
            }
            catch (Exception e)
            {
                SystemLog.i().println("could not send logs to server, aborting test");
                break;
            }

            // wait, either for a constant delay, a random delay, or both
            if (m_iDelay > 0)
            {
                try { Thread.sleep(m_iDelay); } catch (InterruptedException ie) { }
            }

            if (m_iMaxDelay > 0)
            {
                // nextInt() % max lies in (-max, max), so abs gives 0..max-1 ms. Example: max 100
                // and nextInt -250 give -50, and so a sleep of 50.
                try { Thread.sleep(Math.abs(s_random.nextInt() % m_iMaxDelay)); } catch (InterruptedException ie) { }
            }
        }
    }

    public int getClientNumber() {
        return m_iClientNumber;
    }
    
    public int getProcessNumber() {
        return m_iProcessNumber;
    }
}
