package com.evtavel.util.loadtest;

import com.evtavel.util.MulticastDiscoveryServer;
import com.evtavel.util.NetworkClassLoader;
import com.evtavel.util.log.SystemLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Load test slave which waits for instructions from the Master
 * and applies any load tests which are sent to it. Load tests,
 * once they are deployed to the remote Slaves, are run according
 * to the parameters sent to them by the Master.
 */
public class Slave extends Thread
{
    private int m_iMasterPort;
    private String m_sMasterAddress;
    
    private static final int MAGIC_NUMBER = 49344;

    public Slave(String sMasterAddress, int iMasterPort)
    {
        m_iMasterPort = iMasterPort;
        m_sMasterAddress = sMasterAddress;
    }

    public void run()
    {
        try
        {
            ServerSocket serverSocket = new ServerSocket(0); // get an ephemeral port

            // start a multi-cast server to announce our port
            InetAddress multicastAddress = InetAddress.getByName(m_sMasterAddress);
            MulticastDiscoveryServer multicastServer = new MulticastDiscoveryServer(multicastAddress, m_iMasterPort,
                    serverSocket.getLocalPort(), MAGIC_NUMBER);
            multicastServer.start();
            
            SystemLog.i().println("listening on port " + serverSocket.getLocalPort());

            while(true)
            {
                Socket socket = serverSocket.accept();

                try
                {
                    InputStream is = socket.getInputStream();
                    OutputStream os = socket.getOutputStream();
                    // only the load test and its parameters are read from the master
                    ObjectInputStream ois = new ObjectInputStream(is)
                    {
                        protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException
                        {
                            if (!LoadTest.class.getName().equals(desc.getName())
                                && !LoadTestParameters.class.getName().equals(desc.getName())
                                && !String[].class.getName().equals(desc.getName()))
                            {
                                throw new InvalidClassException(desc.getName(), "unexpected class from master");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    LoadTest loadTest = (LoadTest)ois.readObject();

                    SystemLog.i().println("received load test " + loadTest);

                    // initialize the remote class loader with the IP address of the master
                    NetworkClassLoader loader = new NetworkClassLoader(socket.getInetAddress());
                    loadTest.init(loader);

                    // send an ACK back to the master
                    ObjectOutputStream oos = new ObjectOutputStream(os);
                    oos.writeInt(0);
                    oos.flush();
                
                    // we will wait for any load test parameters until the master
                    // signals us to stop running the script
                    OutputStreamLogger logger = null;

                    try
                    {
                        LoadTestParameters parameters;
                        while (null != (parameters = (LoadTestParameters)ois.readObject()))
                        {
                            SystemLog.i().println("received parameters " + parameters);
                            // run the test with the parameters we were given, clean up everything when done
                            logger = new OutputStreamLogger(os, false);
                            loadTest.run(parameters, logger);

                            // our script processed all its iterations, send a completion message
                            // back to the master
                            try
                            {
                                logger.writeObject(null);
                            }
                            catch (Exception e) 
                            {
                                // we may get an exception if the client unexpectedly dies, that's ok
                            }
                            System.gc();
                        }
                    }
                    catch (SocketException se)
                    {
                        SystemLog.i().println(se);
                    }
                    catch (EOFException eof)
                    {
                        SystemLog.i().println("test complete");
                    }
                    // clean up the logger
                    if (null != logger)
                    {
                        logger.close();
                    }
                    socket.close();
                }
                catch (Exception e)
                {
                    SystemLog.i().printStackTrace(e);
                }
            }
        }
        catch (IOException ioe)
        {
            SystemLog.i().printStackTrace(ioe);
        }
    }

    public static void main(String[] args)
    {
        int iMasterPort = 42248;
        String sMasterAddress = "224.0.0.1";
        
        if (null != System.getProperty("master.port"))
            iMasterPort = Integer.parseInt(System.getProperty("master.port"));
        
        if (null != System.getProperty("master.address"))
            sMasterAddress = System.getProperty("master.address");

        try
        {
            Slave slave = new Slave(sMasterAddress, iMasterPort);
            slave.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
