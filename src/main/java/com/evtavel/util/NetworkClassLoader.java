package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

/**
 * A network class loader that connects to an NetworkClassServer on some ip and port
 * and loads a file specified as an argument.<br>
 * The program takes two arguments: The IP address or host name of the server to
 * connect to, and the fully qualified name of the class to load.
 */

public class NetworkClassLoader extends ClassLoader
{
  /**
   * One connection carries every request from this loader. Each reply is simply the next object on
   * the stream, in request order.
   */
  private InputStream m_is;
  private ObjectInputStream m_ois;
  private ObjectOutputStream m_os;

  private static final int DEFAULT_PORT = 21123;

  /**
   * Classloader constructor that connects to the server using DEFAULT_PORT.
   * @param host
   * @throws IOException
   */
  public NetworkClassLoader(
    InetAddress host) throws IOException
  {
      this(host, DEFAULT_PORT);
  }

  /**
   * Classloader constructor.
   * @param host
   * @param iPort
   * @throws IOException
   */
  public NetworkClassLoader(
    InetAddress host,
    int iPort) throws IOException
  {
    Socket socket = new Socket(host, iPort);
    // The stream header is sent now. The input stream is created only on the first request, so the
    // constructor does not wait for the server.
    m_os = new ObjectOutputStream(socket.getOutputStream());
    m_is = socket.getInputStream();
  }

  /**
   * Will load the class specified by sName.
   * @param sName
   * @throws ClassNotFoundException
   */
  public Class findClass(String sName)
    throws ClassNotFoundException
  {
    // loadClass calls this only after the parent loader has failed to find sName.
    byte[] b = null;
    try
    {
      b = loadClassData(sName);
    }
    catch(IOException ioe)
    {
      // Only the message text of the IOException is carried into the ClassNotFoundException.
      throw new ClassNotFoundException(ioe.toString());
    }
    return  defineClass(sName, b, 0, b.length);
  }

  /**
   * Finds and loads the specified resource from the network class server.
   * @param sName
   */
  public URL findResource(String sName)
  {
    try
    {
      File resourceFile = loadResourceData(sName);
      return null == resourceFile ? null : resourceFile.toURL();
    }
    catch (Exception e)
    {
      SystemLog.i().printStackTrace(e);
    }
    return null;
  }

  public InputStream getResourceAsStream (String sName)
  {
    // ClassLoader's implementation reaches findResource, so network resources are read back from
    // the temporary file.
    InputStream is = super.getResourceAsStream(sName);
    return is;
  }

  /**
   * Loads classname from network class server.
   * @param sName
   * @throws ClassNotFoundException
   * @throws IOException
   */
  private byte[] loadClassData(String sName)
    throws ClassNotFoundException, IOException
  {
    // Request format is a UTF string "class:" plus the name; the server splits it at ':'.
    m_os.writeUTF("class:" + sName);
    m_os.flush();
    if (null == m_ois)
    {
      m_ois = createObjectInputStream();
    }
    // Each request takes exactly the next object as its reply, so calls on one loader must not run
    // concurrently. Null means the server has no such class.
    byte[] classData = (byte[]) m_ois.readObject();

    if (null == classData)
    {
      throw new ClassNotFoundException(sName);
    }

    return classData;
  }

  /**
   * Loads a resource from the network class server into a temporary file.
   * @param sName
   */
  public File loadResourceData(String sName)
    throws ClassNotFoundException, IOException
  {
    m_os.writeUTF("resource:" + sName);
    m_os.flush();
    if (null == m_ois)
    {
      m_ois = createObjectInputStream();
    }
    byte[] resourceData = (byte[]) m_ois.readObject();

    if (null == resourceData)
    {
      return null;
    }

    // Written to a file so that findResource can return a URL for it.
    File tempFile = File.createTempFile("ncl", null);
    FileOutputStream fos = new FileOutputStream(tempFile);
    ByteArrayInputStream bis = new ByteArrayInputStream(resourceData);
    IoUtility.copyStream(bis, fos, -1, true, true);
    return tempFile;
  }

  /**
   * Creates the stream used to read replies; only byte arrays are accepted.
   */
  private ObjectInputStream createObjectInputStream() throws IOException
  {
    // Only byte arrays may be read. A null reply needs no class resolution, so it still passes.
    return new ObjectInputStream(m_is)
    {
      protected Class resolveClass(ObjectStreamClass desc)
        throws IOException, ClassNotFoundException
      {
        if (!byte[].class.getName().equals(desc.getName()))
        {
          throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
        }
        return super.resolveClass(desc);
      }

      protected Class resolveProxyClass(String[] interfaces)
        throws IOException, ClassNotFoundException
      {
        // Proxy descriptors are refused outright.
        throw new InvalidClassException("Unexpected proxy class in stream");
      }
    };
  }

  /**
   * Loads the class named by the second argument from the server named by the first.
   */
  public static void main(String[] args)
  {
    try
    {
      // args[0] is the server host and args[1] the class name. A missing argument throws and is
      // printed below.
      InetAddress address = InetAddress.getByName(args[0]);
      NetworkClassLoader cl = new NetworkClassLoader(address);

      Class loadedClass = cl.loadClass(args[1]);
      System.out.println(loadedClass);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

}
