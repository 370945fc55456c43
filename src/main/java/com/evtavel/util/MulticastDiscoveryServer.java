package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;

/**
 * Waits for requests on a multicast group/port, and whenever it gets one, it replies directly
 * back to the requester with its address and receive port.
 */
public class MulticastDiscoveryServer extends Thread
{
  private InetAddress m_multicastGroup;
  private MulticastSocket m_multicastSocket;
  private byte[] m_responseData;
  private volatile boolean m_bKeepRunning = true;
  private int m_iMagicNumber;
  private int m_iListenPort;
  private DatagramSocket m_sendSocket;

  /**
   * A probe is 14 bytes: a 4-byte stream header, a 2-byte block-data header and two 4-byte ints.
   */
  private static final int RECEIVE_BUFFER_SIZE = 32;


  /**
   * Binds to the specified multicast address and responds with the local host's address.
   */
  public MulticastDiscoveryServer(
    InetAddress multicastGroup,
    int iListenPort,
    int iRespondPort,
    int iMagicNumber) throws UnknownHostException, IOException
  {
    // The local host's name is what clients get back and must resolve on their side.
    this(
      multicastGroup,
      iListenPort,
      InetAddress.getLocalHost(),
      iRespondPort,
      iMagicNumber
    );
  }


  /**
   * Build an MulticastDiscoveryServer to respond to packets on the specified multicast group.
   *
   * @param multicastGroup The multicast group to talk on.
   * @param iListenPort The port number to listen on.
   * @param respondAddress The address to tell the respondant.
   * @param iRespondPort The port number to tell the respondant.
   * @param iMagicNumber The magic number to check packets against.
   */
  public MulticastDiscoveryServer(
    InetAddress multicastGroup,
    int iListenPort,
    InetAddress respondAddress,
    int iRespondPort,
    int iMagicNumber
  ) throws IOException
  {
    m_iListenPort = iListenPort;
    m_iMagicNumber = iMagicNumber;
    m_multicastGroup = multicastGroup;
    m_multicastSocket =  new MulticastSocket(iListenPort);
    // Joining the group is what makes probes sent to the group address arrive on this socket.
    m_multicastSocket.joinGroup(m_multicastGroup);

    // Reply bytes are built once and sent unchanged to every client. Layout is UTF host name then
    // int port, which is the order the client reads.
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(bos));
    oos.writeUTF(respondAddress.getHostName());
    oos.writeInt(iRespondPort);
    oos.flush();
    oos.close();
    m_responseData = bos.toByteArray();
    // Replies go out on this unicast socket, not on the multicast one.
    m_sendSocket = new DatagramSocket();
  }


  /**
   * Just loops listening for requests on the multicast group and replying to the sender.
   */
  public void run()
  {
    while (m_bKeepRunning)
    {
      try
      {
        byte[] receiveBuffer = new byte[RECEIVE_BUFFER_SIZE];
        DatagramPacket receivePacket =
          new DatagramPacket(receiveBuffer, receiveBuffer.length);

        // Blocks until a probe arrives. stopThread closes the socket, which makes this throw so
        // the loop re-checks the flag.
        m_multicastSocket.receive(receivePacket);
        SystemLog.i().println(
          "discovery packet from " +
          receivePacket.getAddress().getHostAddress() +
          ":" +
          receivePacket.getPort()
        );

        ObjectInputStream ois =
          new ObjectInputStream(new ByteArrayInputStream(receivePacket.getData()));

        // Must match the client's write order: magic number, then reply port.
        int iMagicNumber = ois.readInt();
        int iReturnPort = ois.readInt();
        ois.close();
        // Probes with another magic number get no reply. Short or malformed packets throw above
        // and are only logged.
        if (m_iMagicNumber == iMagicNumber)
        {
          // Answers the sender's address but the port named inside the probe, not the packet's
          // source port.
          DatagramPacket responsePacket = new DatagramPacket(
            m_responseData,
            m_responseData.length,
            receivePacket.getAddress(),
            iReturnPort
          );

          m_sendSocket.send(responsePacket);
        }
      }
      catch (Exception e)
      {
        // Any failure on one packet is logged and the loop goes on to the next.
        SystemLog.i().printStackTrace(e);
      }
    }

    try
    {
      // If stopThread already closed the socket this throws. It is logged, and finally still
      // closes both sockets.
      m_multicastSocket.leaveGroup(m_multicastGroup);
    }
    catch (IOException ioe)
    {
      SystemLog.i().printStackTrace(ioe);
    }
    finally
    {
      m_multicastSocket.close();
      m_sendSocket.close();
    }
  }


  /**
   * Tells the server to terminate (not the JVM, of course, only the thread).
   */
  public void stopThread()
  {
    // The flag is set before the close, so the receive woken by the close sees false and the loop
    // exits.
    m_bKeepRunning = false;
    m_multicastSocket.close();
  }


  /**
   * Usage:
   *
   *   MulticastDiscoveryServer <multicast address> <listen port> <response address>
   *     <response port> <magic number>
   *
   * <multicast address> - one of the multicast address class d addresses, 224.0.0.0 through
   *   239.255.255.255.
   * <listen port> - the port to listen on.
   * <response address> - the address of the server to report to discovering clients.
   * <response port> - the port of the server to report to discovering clients.
   * <magic number> - an integer that allows the server to determine at a small level that the
   *                  packet is authentic.
   */
  public static void main(String[] args)
  {
    try
    {
      if (args.length != 5)
      {
        System.out.println("usage: MulticastDiscoveryServer <multicast address> <listen port> " +
          "<response address> <response port> <magic number>");
        System.out.println();
        System.out.println("<multicast address> = 224.0.0.1-239.255.255.255");
        System.out.println("<listen port> = multicast listen port");
        System.out.println("<response address> = address of server to respond with");
        System.out.println("<response port> = port number of server to respond with");
        System.out.println("<magic number> = receive magic number to look for");
        System.out.println();
        System.out.println(
          "example: MulticastDiscoveryServer 224.0.0.1 40822 localhost 2040 2112");

        System.exit(-1);
      }

      InetAddress multicastAddress = InetAddress.getByName(args[0]);

      int iListenPort = Integer.parseInt(args[1]);
      
      InetAddress respondAddress = InetAddress.getByName(args[2]);

      int iRespondPort = Integer.parseInt(args[3]);

      int iMagicNumber = Integer.parseInt(args[4]);

      MulticastDiscoveryServer server = new MulticastDiscoveryServer(
        multicastAddress,
        iListenPort,
        respondAddress,
        iRespondPort,
        iMagicNumber
      );
      
      // The new thread is not a daemon, so the JVM keeps running after main returns.
      server.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
