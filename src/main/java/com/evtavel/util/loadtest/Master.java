/*
 * Drives a distributed load test from a master thread: it finds slave processes by multicast,
 * starts a class server, and opens one ConnectionThread per slave, each sending its own numbered
 * copy of the load test. The master then raises the client count from the initial value toward the
 * maximum, runs a plateau round at the maximum and finally a stop round. Two monitors coordinate
 * the threads: a continue gate that the master opens with one permit per live slave each round,
 * and a completion barrier the master waits on until every live slave has reported back. Results
 * streamed back by the slaves all go to the shared logger.
 */
package com.evtavel.util.loadtest;

import com.evtavel.util.MulticastDiscoveryClient;
import com.evtavel.util.NetworkClassServer;
import com.evtavel.util.log.SystemLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Master of the loadtest mechanism. Controls slaves, collects results.
 */
public class Master extends Thread
{
    private LoadTest m_loadTest;
    private ILogger m_logger;
    /**
     * Guards m_iResponded, m_iNumThreads and m_bComplete, which together form the barrier the
     * master waits on after each round.
     */
    private Object  m_monitor;
	/**
	 * Guards m_iContinueThreads, the count of start permits still to be taken by connection
	 * threads in the current round.
	 */
	private Object  m_continueMonitor;
    /**
     * Responses counted in the current round; reset to zero whenever the barrier releases.
     */
    private int     m_iResponded;
	private int     m_iContinueThreads;
    /**
     * Slaves still taking part: starts at the discovered count and drops by one on each connection
     * failure.
     */
    private int     m_iNumThreads;

    private int     m_iMasterPort;
    private String  m_sMasterAddress;
    
    /**
     * Set when the barrier releases and cleared by the master as it wakes, so each release lets
     * one waitForCompletion call return.
     */
    private boolean m_bComplete;
    private int     m_iInitialClients;
    private int     m_iMaxClients;
    private int     m_iClientsRamp;
    private int     m_iClientsIterations;
    private int     m_iClientsRanWait;
    private int     m_iClientsWait;
    private int     m_iClientsStartDelay;
    private int     m_iClientsPlateauIterations;
    /**
     * Client count each slave runs in the current round; zero tells connection threads to close
     * their slave connection and stop.
     */
    private int     m_iCurrentThreads;
    /**
     * Iterations per client in the current round: m_iClientsIterations while ramping,
     * m_iClientsPlateauIterations at the plateau.
     */
    private int     m_iCurrentIterations;

    /**
     * Passed to the discovery client; Slave passes the same value to its discovery server.
     */
    private static final int MAGIC_NUMBER = 49344;
    
    public Master(
            LoadTest   test,
            int        iInitialClients,
            int        iMaxClients,
            int        iClientsRamp,
            int        iClientsIterations,
            int        iClientsRanWait,
            int        iClientsWait,
            int        iClientsStartDelay,
            int        iClientsPlateauIterations,
            ILogger    logger,
            int        iMasterPort,
            String     sMasterAddress) throws UnknownHostException
    {
        m_logger     = logger;
        m_loadTest   = test;
        m_monitor    = new Object();
		m_continueMonitor = new Object();
        m_bComplete  = false;
        m_iContinueThreads = 0;
        m_iInitialClients = iInitialClients;
        m_iMaxClients = iMaxClients;
        m_iClientsRamp = iClientsRamp;
        m_iClientsIterations = iClientsIterations;
        m_iClientsRanWait = iClientsRanWait;
        m_iClientsWait = iClientsWait;
        m_iClientsStartDelay = iClientsStartDelay;
        m_iClientsPlateauIterations = iClientsPlateauIterations;
        m_iMasterPort = iMasterPort;
        m_sMasterAddress = sMasterAddress;
    }

    public void run()
    {
        try
        {
            // find the slaves via multicast
            InetAddress multicastGroup = InetAddress.getByName(m_sMasterAddress);
            MulticastDiscoveryClient client = new MulticastDiscoveryClient(multicastGroup, m_iMasterPort, MAGIC_NUMBER);
            Collection servers = client.discover(500, 2);
            // With no slaves discovered the thread returns at once and no round runs.
            if (servers.size() == 0)
            {
                SystemLog.i().println("no slaves found");
                return;
            }
            // The barrier and the continue gate both size themselves from this count, so it is set
            // before any ConnectionThread starts.
            m_iNumThreads = servers.size();
            SystemLog.i().println(m_iNumThreads + " slaves found");
            
            // get a class server so the clients can grab any classes they need
            NetworkClassServer server = new NetworkClassServer();
            server.start();

            try
            {
                // Pauses half a second after starting the class server and before opening any
                // slave connection; an interrupt only logs its trace and the run goes on.
                Thread.sleep(500);
            }
            catch (InterruptedException ie)
            {
                SystemLog.i().printStackTrace(ie);
            }

            // connect to the slaves, building up the pool of connections to be reused
            int k = 1;
            for (Iterator serversIt = servers.iterator(); serversIt.hasNext();)
            {
                MulticastDiscoveryClient.Server slave =
                        (MulticastDiscoveryClient.Server) serversIt.next();
                // Each slave gets its own clone tagged with a process number counted from 1; the
                // template built in main keeps process number 0.
                LoadTest loadTest = m_loadTest.getClone();
                loadTest.setProcessNumber(k++);
                ConnectionThread thr = new ConnectionThread(this, slave.getInetAddress(), slave.getPort(), loadTest);
                // Connections open in parallel; each thread reports the slave's acknowledgement
                // through notifyCompletion, or calls notifyFailure if connecting or setup fails.
                thr.start();
            }

            // wait for all slaves to send an ACK that they received and initialized the load test,
            // and thus they're ready for us to run our tests
            waitForCompletion();
            
            // ramp up the number of clients, run x # iterations, gather results
            m_iCurrentThreads = m_iInitialClients;
            m_iCurrentIterations = m_iClientsIterations;
            
            // Ramp rounds run while the count is below the maximum, adding m_iClientsRamp each
            // time: initial 1, max 4, ramp 1 runs rounds at 1, 2 and 3 clients and the plateau at
            // 4, while initial 1, max 5, ramp 3 runs rounds at 1 and 4, then the plateau at 5. If
            // initial is not below max, only the plateau runs.
            while (m_iCurrentThreads < m_iMaxClients)
            {
                // wait a little bit to allow a breather on the slaves
                try { Thread.sleep(1*1000); } catch (InterruptedException ie) { }

                SystemLog.i().println("ramp threads=" + m_iCurrentThreads + 
                                   ", max_delay=" + m_iClientsRanWait + 
                                   ", iterations=" + m_iClientsIterations);
				// The round's thread count and iterations are set before the gate opens, so a
				// connection thread that takes a permit reads this round's values.
				notifyToContinue();
                // A marker record with the client count is logged ahead of the round's results,
                // separating rounds in the output.
                m_logger.logNumClients(m_iCurrentThreads);
                waitForCompletion();
                // Ends the line of progress dots printed as results arrive.
                System.out.println();
                m_iCurrentThreads += m_iClientsRamp;
            }

            // max out the number of clients, run the plateau iterations, gather results
            m_iCurrentThreads = m_iMaxClients;
            m_iCurrentIterations = m_iClientsPlateauIterations;
            
            // wait a little bit to allow a breather on the slaves
            try { Thread.sleep(1*1000); } catch (InterruptedException ie) { }
            SystemLog.i().println("ramp threads=" + m_iCurrentThreads + 
                               ", max_delay=" + m_iClientsRanWait + 
                               ", iterations=" + m_iClientsIterations);
			notifyToContinue();
            m_logger.logNumClients(m_iCurrentThreads);
            waitForCompletion();
            System.out.println();

            // kill the slaves
            SystemLog.i().println("stopping all threads");
            // Zero is the stop signal: a connection thread that takes a permit this round notifies
            // completion and closes its socket instead of running the test.
            m_iCurrentThreads = 0;
            notifyToContinue();
            waitForCompletion();
            SystemLog.i().println("test complete");
            
            // Closing the logger flushes the last results into the output file.
            m_logger.close();
        }
        catch (IOException ioe)
        {
            SystemLog.i().printStackTrace(ioe);
        }
    }

    /**
     * Blocks the master until the barrier flag is set, then clears it for the next round; the loop
     * re-waits on spurious wakeups, and interrupts are ignored.
     */
    private void waitForCompletion()
    {
        synchronized (m_monitor)
        {
            while (!m_bComplete)
            {
                try { m_monitor.wait(); } catch (InterruptedException ie) { }
            }
            m_bComplete = false;
        }
    }

    /**
     * Counts one response; when responses reach the live slave count it sets the flag, wakes the
     * master and resets the count, so with three slaves the third call releases the master and the
     * next round counts from zero.
     */
    private void notifyCompletion()
    {
        // tell the main thread that a child thread is done
        synchronized (m_monitor)
        {
            m_iResponded++;
            if (m_iResponded >= m_iNumThreads)
            {
                m_bComplete = true;
                m_monitor.notify();
                
                m_iResponded = 0;
            }
        }
    }

	/**
	 * Lowers the expected count instead of adding a response, so the barrier can still release:
	 * with three slaves, two responded and the third failing, the count drops to 2, 2 >= 2 holds
	 * and the master wakes. Later barriers and permit counts use the lowered count.
	 */
	private void notifyFailure() {
		// a child thread has stopped for good; stop waiting on it
		synchronized (m_monitor) {
			m_iNumThreads--;
			if (m_iResponded >= m_iNumThreads) {
				m_bComplete = true;
				m_monitor.notify();
				m_iResponded = 0;
			}
		}
	}

	/**
	 * Opens the gate for one round by setting the permit count to the number of live slaves and
	 * waking every waiting connection thread.
	 */
	public void notifyToContinue() {
		synchronized (m_continueMonitor) {
			m_iContinueThreads = m_iNumThreads;
			m_continueMonitor.notifyAll();
		}
	}

	/**
	 * Blocks a connection thread until a permit is left, then takes one; interrupts are ignored
	 * and the wait repeats.
	 */
	private void waitToContinue() {
		synchronized (m_continueMonitor) {
			while (m_iContinueThreads <= 0)
				try {
					m_continueMonitor.wait();
				} catch (InterruptedException ie) {
			}
			m_iContinueThreads--;
		}
	}

	//// multi-threaded class to communicate with each slave ////

    /**
     * Connection thread to communicate with each slave.
     */
    public static class ConnectionThread extends Thread
    {
        private InetAddress i_address;
        private int         i_iPort;
        private LoadTest    i_loadTest;
        /**
         * Owning master, whose round fields, barrier, gate and logger this thread uses directly.
         */
        private final Master master;
        
        public ConnectionThread(
                Master     master,
                InetAddress address,
                int        iPort, 
                LoadTest   test)
        {
            this.master = master;
            i_address  = address;
            i_iPort    = iPort;
            i_loadTest = test;
        }

        /**
         * Speaks the slave protocol: sends the load test, expects an int 0 as acknowledgement,
         * then for each round waits for a permit, sends parameters and relays results. A nonzero
         * reply, a rejected class or an I/O error reports a failure so the barrier stops waiting
         * on this slave, and the finally block closes the socket on each path.
         */
        public void run()
        {
            Socket socket = null;
            try
            {
                socket = new Socket(i_address, i_iPort);
                InputStream is = socket.getInputStream();
                OutputStream os = socket.getOutputStream();

                // send the load test to the slave
                ObjectOutputStream oos = new ObjectOutputStream(os);
                SystemLog.i().println("sending load test " + i_loadTest);
                oos.writeObject(i_loadTest);
                oos.flush();

                // wait for a response
                ObjectInputStream ois = new ObjectInputStream(is);
                // The slave writes its acknowledgement with ObjectOutputStream.writeInt, so it is
                // read through an ObjectInputStream rather than the raw stream.
                int iResponse = ois.readInt();

                // the script was processed
                if (0 == iResponse)
                {
                    // notify the main thread that we're ready for testing
                    master.notifyCompletion();
                    
                    // wait until the main thread gives us the go ahead to run the test
                    while (true)
                    {
                        master.waitToContinue();
                        // check for an exit condition
                        if (0 == master.m_iCurrentThreads)
                        {
                            // notify the main thread that we're done
                            master.notifyCompletion();
                            socket.close();
                            break;
                        }

                        // run the load test with the current parameters until completion
                        runLoadTest(master.m_iCurrentThreads, 
                                    master.m_iClientsRanWait, 
                                    master.m_iClientsWait, 
                                    master.m_iCurrentIterations, 
                                    master.m_iClientsStartDelay,
                                    oos,
                                    is);

                        // notify the main thread that we're done
                        master.notifyCompletion();
                    } 
                }
                else
                {
                    // bad response from server, abort
                    throw new IOException("unexpected response from slave");
                }
            }
            catch (ClassNotFoundException cnf)
            {
                SystemLog.i().printStackTrace(cnf);
                // Raised when a received result's class cannot be loaded; the slave is then
                // dropped from the barrier count.
                master.notifyFailure();
            }
            catch (IOException ioe)
            {
                SystemLog.i().printStackTrace(ioe);
                // Covers connect errors, a nonzero acknowledgement, a rejected class and a lost
                // connection.
                master.notifyFailure();
            }
            finally
            {
                // clean up
                try
                {
                    if (null != socket)
                    {
                        socket.close();
                    }
                }
                catch (IOException ioe2) { }
            }
        }

        /**
         * Runs one round on the slave: writes a LoadTestParameters object, then reads LogResult
         * objects until a null arrives, passing each to the master's logger and printing a dot.
         */
        private void runLoadTest(
                int    iNumThreads, 
                int    iClientsRanWait, 
                int    iClientsWait, 
                int    iIterations,
                int    iThreadStartDelay,
                ObjectOutputStream oos,
                InputStream  is) throws IOException, ClassNotFoundException
        {
            // send the parameters to the slave
            LoadTestParameters params = new LoadTestParameters(iNumThreads, iClientsRanWait, 
                                                               iClientsWait, iIterations, 
                                                               iThreadStartDelay);
            // Same ObjectOutputStream that carried the load test, so no new stream header is
            // written here.
            oos.writeObject(params);
            oos.flush();

            // keep receiving logResult objects from the slave until we get a null
            ObjectInputStream ois = new ObjectInputStream(is)
            {
                protected Class resolveClass(ObjectStreamClass desc)
                throws IOException, ClassNotFoundException
                {
                    // Only the LogResult class name is accepted; any other descriptor ends the
                    // read with InvalidClassException, which run handles as an IOException.
                    if (!LogResult.class.getName().equals(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(), "unexpected class from slave");
                    }
                    return super.resolveClass(desc);
                }
            };
            LogResult result;
            // A new ObjectInputStream is built each round because the slave opens a new object
            // stream, with its own header, for every parameter set; the null it writes after
            // loadTest.run returns ends the round.
            while (null != (result = (LogResult)ois.readObject()))
            {
                System.out.print(".");
                // Results from all connection threads share one logger, whose writeResult is
                // synchronized.
                master.m_logger.writeResult(result);
            }
        }
    }
    
    /**
     * Main method.
     * @param args
     */
    public static void main(String[] args)
    {
        try
        {
            String sInitialClients = System.getProperty("threads.initial");
            String sMaxClients = System.getProperty("threads.max");
            String sClientsRamp = System.getProperty("threads.ramp");
            String sClientsIterations = System.getProperty("threads.iterations");
            String sClientsRanWait = System.getProperty("threads.ranwait");
            String sClientsWait = System.getProperty("threads.wait");
            String sClientsStartDelay = System.getProperty("threads.startdelay");
            String sClientsPlateauIterations = System.getProperty("threads.plateau_iterations");

            String sScriptClass = System.getProperty("script.class");
            String sScriptArgs = System.getProperty("script.args");
            
            String sOutputFile = System.getProperty("output.file");

            String sMasterPort = System.getProperty("master.port");
            String sMasterAddress = System.getProperty("master.address");
            
			// Each property falls back to a default when unset; a non-numeric value makes parseInt
			// throw, and the catch at the end logs it without starting a test.
			if (null == sInitialClients)
				sInitialClients = "1";
			int iInitialClients = Integer.parseInt(sInitialClients);
			
			if (null == sMaxClients)
				sMaxClients = "4";
			int iMaxClients = Integer.parseInt(sMaxClients);

			if (null == sClientsRamp)
				sClientsRamp = "1";
			int iClientsRamp = Integer.parseInt(sClientsRamp);

			if (null == sClientsIterations)
				sClientsIterations = "10";
			int iClientsIterations = Integer.parseInt(sClientsIterations);

			if (null == sClientsRanWait)
				sClientsRanWait = "0";
			int iClientsRanWait = Integer.parseInt(sClientsRanWait);

			if (null == sClientsWait)
				sClientsWait = "0";
			int iClientsWait = Integer.parseInt(sClientsWait);

			if (null == sClientsStartDelay)
				sClientsStartDelay = "0";
			int iClientsStartDelay = Integer.parseInt(sClientsStartDelay);

			if (null == sClientsPlateauIterations)
				sClientsPlateauIterations = "20";
			int iClientsPlateauIterations = Integer.parseInt(sClientsPlateauIterations);

            if (null == sMasterPort)
                sMasterPort = "42248";
            int iMasterPort = Integer.parseInt(sMasterPort);

            if (null == sMasterAddress)
                sMasterAddress = "224.0.0.1";
            
            String scriptArgs[] = null;
            
            if (null != sScriptArgs)
            {
                // our args to the script could actually be a comma-delimited
                // list of values we want to pass in as a String array
                StringTokenizer tokenizer = new StringTokenizer(sScriptArgs, ",");
                scriptArgs = new String[tokenizer.countTokens()];
                int i = 0;
                while (tokenizer.hasMoreTokens())
                {
                    scriptArgs[i++] = tokenizer.nextToken();
                }
            }
            
            // verify our non-optional variables are set
            if (null == sScriptClass)
			{
                System.out.println("usage: java -Dprop=value com.evtavel.util.loadtest.Master");
                System.out.println();
                System.out.println("Required system properties:");
                System.out.println("-Dscript.class=<fqcn> name of class which implements Runnable");
                System.out.println("Optional system properties:");
                System.out.println("-Dmaster.port=<#> port to bind the Master instance (42248)");
                System.out.println("-Dmaster.address=<ip #> address to bind the Master instance (224.0.0.1)");
                System.out.println("-Dscript.args=<arg1,arg2,etc> string args to pass to script.class constructor");
				System.out.println("-Dthreads.initial=<#> number of initial clients for each slave (1)");
				System.out.println("-Dthreads.max=<#> max number of clients for each slave (5)");
				System.out.println("-Dthreads.ramp=<#> number of clients to ramp at each step (1)");
				System.out.println("-Dthreads.iterations=<#> number of iterations after which to ramp (10)");
				System.out.println("-Dthreads.ranwait=<#> max milliseconds for random wait between each run (0)");
				System.out.println("-Dthreads.wait=<#> milliseconds for wait between each run (0)");
				System.out.println("-Dthreads.startdelay=<#> max milliseconds for random wait between starting new threads (0)");
				System.out.println("-Dthreads.plateau_iterations=<#> number of iterations to run at max # clients (20)");
				System.out.println("-Doutput.file=<filename> output filename (log###.out)");
                System.exit(-1);
            }
            
            // create a logger to process our logging information
            // default to a temporary file, override via -Doutput.file
            File outputFile = File.createTempFile("log", ".out", new File("."));
            if (null != sOutputFile)
                outputFile = new File(sOutputFile);
            
            // Results are written uncompressed to the file as a stream of serialized LogResult
            // objects.
            OutputStreamLogger logger = new OutputStreamLogger(new FileOutputStream(outputFile), false);
            
            // our script to run
            LoadTest loadTest = new LoadTest(0, sScriptClass, scriptArgs);

            // start the master
            Master master = new Master(loadTest, iInitialClients, iMaxClients, iClientsRamp, 
                                       iClientsIterations, iClientsRanWait, iClientsWait, iClientsStartDelay,
                                       iClientsPlateauIterations, logger, iMasterPort, sMasterAddress);
            master.start();
            // main waits for the whole test to finish; System.exit then ends the JVM even if other
            // threads, such as the class server, are still running.
            master.join();
            
            System.exit(0);
        }
        catch (Exception e)
        {
            SystemLog.i().printStackTrace(e);
        }
    }
}
