package com.evtavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.StringTokenizer;

/**
 * The server-side of the NetworkClassLoader interface. Receives a Socket, interprets the incoming
 * data as a command, and then responds from the server's classpath.
 */

public class NetworkClassServer extends Thread
{
  private ServerSocket m_socket;
  private ClassPath m_classpath;

  /**
   * Must equal NetworkClassLoader's default port so the default constructors meet.
   */
  private static final int DEFAULT_PORT = 21123;

  /**
   * Constructor that listens on DEFAULT_PORT.
   */
  public NetworkClassServer() throws IOException
  {
    this(DEFAULT_PORT);
  }

  /**
   * Constructor.
   * @param iPort
   */
  public NetworkClassServer(int iPort) throws IOException
  {
    m_socket = new ServerSocket(iPort);
    m_classpath = new ClassPath();
  }

  /**
   * Waits for incoming connection and processes the requests.
   * see class description.
   */
  public void run()
  {
    Socket socket;
    ConnectionThread handler;

    // Never exits. An accept failure is printed and the loop waits for the next connection.
    while (true)
    {
      try
      {
        socket = m_socket.accept();
        // One thread per connection; all of them share m_classpath.
        handler = new ConnectionThread(this, socket);
        handler.start();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }


  public static class ConnectionThread extends Thread
  {
    private InputStream i_is;
    private ObjectInputStream i_ois;
    private ObjectOutputStream i_oos;
    private final NetworkClassServer i_server;

    public ConnectionThread(
      NetworkClassServer server,
      Socket socket) throws IOException
    {
      i_server = server;
      i_is = socket.getInputStream();
      // The header is written now, so the client's input stream can be created.
      i_oos = new ObjectOutputStream(socket.getOutputStream());
    }

    public void run()
    {
      String s;
      try
      {
        if (null == i_ois)
        {
          // Created here so the blocking wait for the client's header happens on this thread, not
          // in the accept loop.
          i_ois = new ObjectInputStream(i_is);
        }
        // readUTF never returns null, so the loop ends only by an exception. A clean close gives
        // EOFException, which is printed below.
        while (null != (s = i_ois.readUTF()))
        {
          StringTokenizer tokenizer = new StringTokenizer(s, ":");
          // "class:a.B" gives command "class" and resource "a.B". Any other command is served as a
          // resource.
          String sCommand = tokenizer.nextToken();
          String sResource = tokenizer.nextToken();
          if (sCommand.equals("class"))
          {
            i_oos.writeObject(i_server.m_classpath.getClassBytes(sResource));
          }
          else
          {
            i_oos.writeObject(i_server.m_classpath.getResourceBytes(sResource));
          }
          // Without a flush the client's readObject could wait on bytes still buffered here.
          i_oos.flush();
        }
      }
      catch (SocketException se)
      {
        // Ignore. Just a disconnect.
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
      }
      finally
      {
        try
        {
          // Closing the socket's output stream also closes the socket.
          i_oos.close();
        }
        catch (IOException ioe)
        {
          // Ignore. Already closed.
        }
      }
    }
  }

  public static void main(String args[])
  {
    try
    {
      NetworkClassServer server = new NetworkClassServer();
      // The server thread is not a daemon, so the JVM stays up after main returns.
      server.start();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
