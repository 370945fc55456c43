package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A client that searches the local network for servers.
 *
 */
public class MulticastDiscoveryClient
{
  /**
   * Bound to m_iPort, the same port the probes are addressed to, and never joined to the group;
   * this class only sends on it.
   */
  private MulticastSocket m_multicastSocket;
  private InetAddress m_multicastGroup;
  private int m_iPort;
  private int m_iMagicNumber;
  private static final int RECEIVE_BUFFER_SIZE = 256;
  private static final int DEFAULT_TIMEOUT = 1000;
  private static final int DEFAULT_TIME_TO_LIVE = 1;
  private static final int DEFAULT_RETRIES = 2;


  /**
   * Constructs a MulticastDiscoveryClient on the specified multicast group, port and with
   * the specified timeToLive.
   */
  public MulticastDiscoveryClient(
    InetAddress multicastGroup,
    int iPort,
    int iMagicNumber,
    int iTimeToLive
  ) throws IOException
  {
    m_iPort = iPort;
    m_iMagicNumber = iMagicNumber;
    m_multicastGroup = multicastGroup;
    m_multicastSocket =  new MulticastSocket(m_iPort);
    // With the default time-to-live of 1, probes do not cross a router and only reach the local
    // subnet.
    m_multicastSocket.setTimeToLive(iTimeToLive);
  }

  
  public MulticastDiscoveryClient(
    InetAddress multicastGroup,
    int iPort,
    int iMagicNumber
  ) throws IOException
  {
    this(multicastGroup, iPort, iMagicNumber, DEFAULT_TIME_TO_LIVE);
  }


  /**
   * Looks for servers using the default timeout and retry values.
   */
  public Collection discover() throws IOException
  {
    return discover(DEFAULT_TIMEOUT);
  }


  /**
   * Looks for servers using the default retry values.
   */
  public Collection discover(int iTimeout) throws IOException
  {
    return discover(iTimeout, DEFAULT_RETRIES);
  }


  /**
   * Sends the probe iRetries times. After each send it collects replies until iTimeout ms pass
   * with none, so a round lasts at least iTimeout ms. The defaults give two rounds, at least 2000
   * ms. An iRetries of 0 sends nothing and returns an empty set.
   */
  public Collection discover(int iTimeout, int iRetries) throws IOException
  {
    // Replies arrive on this separate socket with an ephemeral port, not on the multicast socket;
    // the port is written into the probe so servers know where to answer.
    DatagramSocket serverSocket = new DatagramSocket();
    serverSocket.setSoTimeout(iTimeout);

    // Probe layout is stream header, magic number, then reply port. The server reads the two ints
    // in this order.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bos);
    oos.writeInt(m_iMagicNumber);
    oos.writeInt(serverSocket.getLocalPort());
    oos.flush();
    oos.close();

    byte[] packetData = bos.toByteArray();
    DatagramPacket sendPacket =
      new DatagramPacket(packetData, packetData.length, m_multicastGroup, m_iPort);

    // A reply longer than 256 bytes is cut to fit. A reply is a stream header, a UTF host name and
    // an int, so only the host name length matters.
    byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
    // Reused for every reply; each receive overwrites the same buffer.
    DatagramPacket datagramPacket = new DatagramPacket(buffer, RECEIVE_BUFFER_SIZE);

    // Servers are equal on address and port, so one answering in every round is kept once.
    HashSet servers = new HashSet();

    for (int i = 0; i < iRetries; ++i)
    {
      m_multicastSocket.send(sendPacket);

      try
      {
        while (true)
        {
          // Waits at most iTimeout ms. The timeout arrives as SocketTimeoutException, a subclass
          // of InterruptedIOException, and ends this round.
          serverSocket.receive(datagramPacket);
    
          ObjectInputStream ois =
            new ObjectInputStream(new ByteArrayInputStream(datagramPacket.getData()));
    
          try
          {
            // Read in the order the server writes: UTF host name, then port.
            String sServerAddress = ois.readUTF();
            InetAddress serverAddress = InetAddress.getByName(sServerAddress);
            int iServerPort = ois.readInt();
            ois.close();

            // add is false for a server already found, so each is logged only once.
            if (servers.add(new Server(serverAddress, iServerPort)))
            {
              SystemLog.i().println(
                "discovered server " + serverAddress.getHostAddress() + ":" + iServerPort);
            }
          }
          catch (UnknownHostException uhe)
          {
            // A reply naming a host that cannot be resolved is skipped, and waiting continues.
            uhe.printStackTrace();
          }
        }
      }
      catch (InterruptedIOException ie)
      {
        // don't care, we just use this to catch the timeout
      }
    }

    serverSocket.close();
    return servers;
  }


  /**
   * A server descriptor.
   */
  public class Server
  {
    private InetAddress i_inetAddress;
    private int i_iPort;


    /**
     * Creates a Server.
     *
     * @param inetAddress The address.
     * @param iPort The port.
     */
    public Server(InetAddress inetAddress, int iPort)
    {
      i_inetAddress = inetAddress;
      i_iPort = iPort;
    }


    /**
     * Returns the InetAddress of this server.
     */
    public InetAddress getInetAddress()
    {
      return i_inetAddress;
    }


    /**
     * Returns the port number of this server.
     */
    public int getPort()
    {
      return i_iPort;
    }


    /**
     * Returns a hash code.
     */
    public int hashCode()
    {
      return i_inetAddress.hashCode() & i_iPort;
    }


    /**
     * Returns whether this object has the same address and port as the specified parameter.
     */
    public boolean equals(Object obj)
    {
      if (null != obj && obj instanceof Server)
      {
        Server server = (Server) obj;
        return i_inetAddress.equals(server.i_inetAddress) && i_iPort == server.i_iPort;
      }
      return false;
    }


    /**
     * Returns a string representation of this object.
     */
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("{");

      buf.append("i_inetAddress=");
      buf.append(i_inetAddress);
      buf.append(";i_iPort=");
      buf.append(i_iPort);

      buf.append("}");

      return buf.toString();
    }
  }


  /**
   * Ensures the multicast port is closed correctly.
   */
  protected void finalize() throws Throwable
  {
    // Nothing else in this class closes the multicast socket.
    m_multicastSocket.close();
  }


  /**
   * Given a multicast address and a port number, displays all available servers.
   */
  public static void main(String[] args)
  {
    try
    {
      if (args.length != 3)
      {
        System.out.println(
          "usage: MulticastDiscoveryClient <multicast address> <port> <magic number>");
        System.out.println();
        System.out.println("<multicast address> = 224.0.0.1-239.255.255.255");
        System.out.println("<port> = server port");
        System.out.println("<magic number> = magic number to present to server");
        System.out.println();
        System.out.println("example: MulticastDiscoveryClient 224.0.0.1 40823 2112");

        System.exit(-1);
      }

      InetAddress serverAddress = InetAddress.getByName(args[0]);
      int iPort = Integer.parseInt(args[1]);
      int iMagicNumber = Integer.parseInt(args[2]);

      MulticastDiscoveryClient client =
        new MulticastDiscoveryClient(serverAddress, iPort, iMagicNumber);

      // Uses the default timeout and retries, so this takes at least two seconds.
      Collection servers = client.discover();
      Iterator serversIt = servers.iterator();

      while (serversIt.hasNext())
      {
        System.out.println(serversIt.next());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
