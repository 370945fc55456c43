package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * Accepts client connections.  Uploaded files are stored in temporary
 * locations on disk and the local path is returned to the provided client.
 */
public class TemporaryFileServer
{
	////////////////////////////////////////////////////////////
	// Consts - public:

	/**
	 * Default TCP/IP port where the TemporaryFileServer listens for client connections.
	 */
	public static final int DEFAULT_PORT = 2112;

	//	Bytes that will be read or written at at time when sending files to/from the client.
	final static int READ_BUFFER_SIZE = 4096;

	////////////////////////////////////////////////////////////
	// Consts - private:

	// header written to clients upon connect.
	private static final String HEADER = "+ Evtavel Temporary File Server/1.1";

	// prefix and suffix for temporary files on disk.
	private static final String FILE_PREFIX = "tfs";
	private static final String FILE_SUFFIX = ".tmp";

	////////////////////////////////////////////////////////////
	//	Members

	// address on which to listen
	private InetAddress m_listenAddress;

	// port at which to listen
	private int m_iListenPort;

	// digest (hashed form) of the password required of the client to enable upload of files to disk
	private byte[] m_pwDigest;

	// temporary directory for uploaded files
	private File m_tempDir;

	// flag - should logging be turned on?
	private boolean m_bLogging;

	// flag - should client/server communication be over SSL?
	private boolean m_bSSL;

	/**
	 * Constructor for the application.
	 *
	 * @param listenAddress address on which to listen (null for all addresses).
	 * @param iPort TCP/IP port at which to listen for client connections.
	 * @param sPassword password the client must present to the server for it to provide file access.
	 * @param tempDir location of temporary directory to use for the communication.
	 * @param bLog flag - write log messages.
	 * @param bSSL flag - set up client/server communication over SSL/TLS.
	 */
	public TemporaryFileServer(InetAddress listenAddress, int iPort, String sPassword,
			File tempDir, boolean bLog, boolean bSSL)
	throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		m_listenAddress = listenAddress;
		m_iListenPort = iPort;
		// Only the SHA digest of the password is kept. The challenge check later uses this digest,
		// never the plain text.
		m_pwDigest = getStringDigest(sPassword);
		m_tempDir = tempDir;
		m_bLogging = bLog;
		m_bSSL = bSSL;
	}

	/**
	 * Runs the application (main call spins off a new instance to call here).
	 */
	public void run()
	throws IOException
	{
		// create the ServerSocket for this thread
		ServerSocket serverSocket;
		if (null != m_listenAddress)
		{
			if (m_bSSL)
			{
				// The default SSL factory takes its key material from the JVM's standard
				// javax.net.ssl settings.
				ServerSocketFactory ssf = SSLServerSocketFactory.getDefault();
				// The backlog is 50 pending connections. Binding to m_listenAddress limits clients
				// to that interface.
				serverSocket = ssf.createServerSocket(m_iListenPort, 50, m_listenAddress);
			}
			else
			{
				serverSocket = new ServerSocket(m_iListenPort, 50, m_listenAddress);
			}
		}
		else
		{
			if (m_bSSL)
			{
				ServerSocketFactory ssf = SSLServerSocketFactory.getDefault();
				serverSocket = ssf.createServerSocket(m_iListenPort);
			}
			else
			{
				serverSocket = new ServerSocket(m_iListenPort);
			}
		}

		if (m_bLogging)
		{
			SystemLog.i().println("listening on: " + serverSocket);
		}

		// forever, look for new connections
		while (true)
		{
			try
			{
				// create a new connection thread for this connection
				Socket socket = serverSocket.accept();
				// The protocol is a chain of small flushed request/response messages, so Nagle
				// delays are turned off.
				socket.setTcpNoDelay(true);
				ConnectionThread connectionThread = new ConnectionThread(socket);
				Thread thr = new Thread(connectionThread);
				// Each connection gets its own thread. The accept loop never exits, so the server
				// socket stays open for the life of the process.
				thr.start();
			}

			catch (IOException ioe)
			{
				// A failed accept is only printed, and the server keeps listening.
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Handles each incoming client connection.
	 */
	public class ConnectionThread implements Runnable
	{
		/**
		 * Constructor.
		 *
		 * @param s	socket representing incoming connect.
		 */
		public ConnectionThread(Socket s)
		{
			i_socket = s;
			// Each connection gets its own SecureRandom for its 64-byte challenge.
			i_random = new SecureRandom();
		}

		public void run()
		{
			File tempFile = null;
			File tempSubDir = null;
			FileOutputStream fos = null;
			try
			{
				if (m_bLogging)
				{
					SystemLog.i().println(3, "connection accepted from " + i_socket);
				}
				InputStream is = i_socket.getInputStream();
				OutputStream os = i_socket.getOutputStream();
				// The ObjectInputStream constructor blocks until the client's stream header
				// arrives. The client must therefore send its header before waiting for ours, or
				// both sides stall.
				ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(is))
				{
					// only byte arrays are expected as objects from the client
					protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException
					{
						// Only byte[] may be deserialized. Any other class is rejected before it
						// is instantiated.
						if (!byte[].class.getName().equals(desc.getName()))
						{
							throw new InvalidClassException(desc.getName(), "unexpected class");
						}
						return super.resolveClass(desc);
					}

					protected Class<?> resolveProxyClass(String[] interfaces)
					throws IOException, ClassNotFoundException
					{
						throw new InvalidClassException("unexpected proxy class");
					}
				};
				// The constructor writes the stream header into the buffer, and the next flush
				// sends it along with HEADER.
				ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(os));

				// send our header to the client
				oos.writeUTF(HEADER);
				oos.flush();

				// create a challenge request and send it to the client
				byte[] randChallenge = new byte[64];
				i_random.nextBytes(randChallenge);

				// append the password digest to the challenge request, like a password salt
				byte[] challenge = new byte[randChallenge.length + m_pwDigest.length];
				System.arraycopy(randChallenge, 0, challenge, 0, randChallenge.length);
				System.arraycopy(m_pwDigest, 0, challenge, randChallenge.length, m_pwDigest.length);

				// send the challenge
				oos.writeObject(randChallenge);
				oos.flush();

				//	Compute what we expect the digest to be from the password, then wait for and read
				//	the client's response/digest.
				byte[] expectedDigest = getDigest(challenge);
				byte[] digest = (byte[])ois.readObject();

				//	If the client reported a different digest, close the connection
				if (!MessageDigest.isEqual(digest, expectedDigest))
				{
					if (m_bLogging)
					{
						SystemLog.i().println(2, "invalid password from " + i_socket);
					}
					oos.writeUTF("- Password was invalid.");
					oos.flush();
					oos.close();
					ois.close();
				}

				//	Otherwise, proceed
				else
				{
					// let the client know it's a valid password.
					oos.writeUTF("+ OK");
					oos.flush();

					// determine the requested filename
					String sRequestedFilename = ois.readUTF();

					//	Take care of special request "+ <accounttosid>NT_USER_NAME" by returning the SID
					//	for NT_USER_NAME.
					if (sRequestedFilename.startsWith("+ <accounttosid>"))
					{
						// The prefix is 16 characters, so offset 17 also skips one separator
						// character after it. A request of exactly 16 characters throws and ends
						// the connection.
						String sAccount = sRequestedFilename.substring(17);
						if (m_bLogging)
						{
							SystemLog.i().println("SID requested for account: " + sAccount);
						}
						try
						{
							String sSID = Win32Sid.i().getSidAsString(sAccount);
							oos.writeUTF("+ OK");
							if (null != sSID)
							{
								oos.writeUTF(sSID);
							}
							else
							{
								oos.writeUTF("<INVALID>");
							}
						}
						catch (Throwable t)
						{
							oos.writeUTF("+ FAILED");
							oos.writeUTF(t.getMessage());
						}
						oos.flush();
						// The lookup creates no temp file. tempFile stays null and nothing is
						// uploaded.
						String sConfirm = ois.readUTF();
						if (!sConfirm.equals("+ OK"))
						{
							SystemLog.i().println("received invalid confirmation from client");
						}
					}

					//	Take care of special request "+ <sidtoaccount>NT_SID" by returning the account
					//	for NT_SID.
					else if (sRequestedFilename.startsWith("+ <sidtoaccount>"))
					{
						String sSID = sRequestedFilename.substring(17);
						if (m_bLogging)
						{
							SystemLog.i().println("Account requested for SID: " + sSID);
						}
						try
						{
							String sAccount = Win32Sid.i().getAccount(sSID);
							oos.writeUTF("+ OK");
							if (null != sAccount)
							{
								oos.writeUTF(sAccount);
							}
							else
							{
								oos.writeUTF("<INVALID>");
							}
						}
						catch (Throwable t)
						{
							oos.writeUTF("+ FAILED");
							oos.writeUTF(t.getMessage());
						}
						oos.flush();
						String sConfirm = ois.readUTF();
						if (!sConfirm.equals("+ OK"))
						{
							SystemLog.i().println("received invalid confirmation from client");
						}
					}

					//	Attempt to create the specified temp file and report whether it was successful.
					else if (sRequestedFilename.equals("+ <no requested filename>"))
					{
						// client did not request a specific filename.  Create a temporary file.
						if (null != m_tempDir)
						{
							// This creates an empty file with a unique name, which the upload then
							// overwrites.
							tempFile = File.createTempFile(FILE_PREFIX, FILE_SUFFIX, m_tempDir);
						}
						else
						{
							tempFile = File.createTempFile(FILE_PREFIX, FILE_SUFFIX);
						}
					}
					else
					{
						// client requested a specific filename.  Create a temporary
						// directory in which to place the file.
						if (null != m_tempDir)
						{
							// A unique name is reserved as a file, then deleted and recreated as a
							// directory. The client's chosen file name then cannot clash with
							// other uploads.
							tempSubDir = File.createTempFile(FILE_PREFIX, FILE_SUFFIX, m_tempDir);
						}
						else
						{
							tempSubDir = File.createTempFile(FILE_PREFIX, FILE_SUFFIX);
						}
						tempSubDir.delete();
						tempSubDir.mkdirs();

						// take just the filename portion of the path, and create a new
						// file in the temporary subdir with the requested name.
						File requestedFilename = new File(sRequestedFilename);
						// Only the last path element is kept; with '/' as separator, "a/b/c.txt"
						// becomes "c.txt". "." and ".." are rejected because they would name
						// tempSubDir or its parent.
						sRequestedFilename = requestedFilename.getName();
						if (sRequestedFilename.equals("..") || sRequestedFilename.equals("."))
						{
							throw new IOException("invalid requested filename");
						}
						tempFile = new File(tempSubDir, sRequestedFilename);
					}
					if (null != tempFile)
					{
						// deleteOnExit is a fallback. The finally block normally deletes the file
						// when the connection ends.
						tempFile.deleteOnExit();
						if (m_bLogging)
						{
							SystemLog.i().println("opened temp file: " + tempFile.getAbsolutePath());
						}
						// The file is opened before "+ OK" is sent, so a failure to create it ends
						// the connection before the client sends any data.
						fos = new FileOutputStream(tempFile);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						oos.writeUTF("+ OK");
						oos.flush();

						//	Loop for each chunk of input in the input stream from the client.
						long lStart = System.currentTimeMillis();
						byte[] readBuffer = new byte[READ_BUFFER_SIZE];
						int iCount = 0;
						while (true)
						{
							// Each chunk is an int length followed by that many bytes, and -1 ends
							// the upload. A length above READ_BUFFER_SIZE (4096), or another
							// negative value, throws and ends the connection.
							int readInt = ois.readInt();
							if (-1 == readInt)
							{
								break;
							}
							ois.readFully(readBuffer, 0, readInt);
							bos.write(readBuffer, 0, readInt);
							iCount += readInt;
						}
						bos.flush();
						bos.close();
						if (m_bLogging)
						{
							long lElapsed = System.currentTimeMillis() - lStart;
							String sBytesPerSecond;
							// When no time has elapsed, the rate is left out.
							if (0 == lElapsed)
							{
								sBytesPerSecond = "";
							}
							else
							{
								// For example, 8192 bytes in 500 ms gives 16384 bytes/sec.
								long lBytesPerSecond = (long)(1000.0 * iCount / lElapsed);
								sBytesPerSecond = " (" + (new Long(lBytesPerSecond)).toString() + " bytes/sec)";
							}
							SystemLog.i().println("wrote temp file of size " + iCount +
									" bytes in " + lElapsed + "ms" + sBytesPerSecond);
						}
						// The path is only valid while this connection is open. The file is
						// deleted in finally, so the client must finish with it before sending its
						// confirmation.
						oos.writeUTF(tempFile.getCanonicalPath());
						oos.flush();
						String sConfirm = ois.readUTF();

						// if the client wants to read the file back, do so.
						if (sConfirm.equals("+ READ"))
						{
							BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempFile));
							// Read-back uses the same framing as upload: a length, the bytes, and
							// a final -1.
							while (-1 != (iCount = bis.read(readBuffer, 0, readBuffer.length)))
							{
								oos.writeInt(iCount);
								oos.write(readBuffer, 0, iCount);
							}
							oos.writeInt(-1);
							oos.flush();
							try
							{
								bis.close();
							}
							catch (IOException ioe)
							{
							}
							sConfirm = ois.readUTF();
							if (!sConfirm.equals("+ OK"))
							{
								SystemLog.i().println("received invalid confirmation from client");
							}
						}

						//	If confirmation from client was fine, leave.
						else if (sConfirm.equals("+ OK"))
						{
						}

						//	If confirmation from client was not fine, leave and log warning.
						else
						{
							SystemLog.i().println("received invalid confirmation from client");
						}
					}
					// Closing the object streams also closes the socket streams beneath them.
					oos.close();
					ois.close();
				}
			}

			//	The client closed the connection early.
			catch (EOFException eofe)
			{
				if (m_bLogging)
				{
					SystemLog.i().println(i_socket + " closed connection unexpectedly");
				}
			}

			//	Someone reset the connection.
			catch (SocketException se)
			{
				if (m_bLogging)
				{
					SystemLog.i().println(i_socket + " closed connection unexpectedly");
				}
			}

			//	Unknown exception; log it.
			catch (Exception e)
			{
				SystemLog.i().println("closing connection because of exception:");
				SystemLog.i().printStackTrace(e);
			}
			finally
			{
				if (m_bLogging)
				{
					SystemLog.i().println(3, "closing connection to: " + i_socket);
				}
				try
				{
					if (null != i_socket)
					{
						i_socket.close();
					}
				}
				catch (IOException ioe)
				{
				}
				try
				{
					if (null != fos)
					{
						// This closes the file again in case an exception skipped bos.close()
						// mid-upload. Some platforms will not delete a file that is still open.
						fos.close();
					}
				}
				catch (IOException ioe)
				{
				}
				if (null != tempFile)
				{
					if (m_bLogging)
					{
						SystemLog.i().println("deleted temp file: " + tempFile.getAbsolutePath());
					}
					// The file must go first, because File.delete only removes an empty directory.
					tempFile.delete();
				}
				if (null != tempSubDir)
				{
					tempSubDir.delete();
				}
			}
		}

		//  Socket connection resource with client.
		private Socket i_socket;

		//  Random number generator for the challenge.
		private Random i_random;
	}

	/**
	 * Utility for computing the SHA digest on a given string.  Computation of digest is
	 * performed on UTF-8 string.
	 *
	 * @param str string for which to compute digest.
	 * @return byte[] digest
	 */
	private byte[] getStringDigest(String str)
	throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		// UTF-8 makes the digest independent of the platform's default charset, so the client must
		// encode the password the same way.
		return getDigest(str.getBytes("UTF-8"));
	}

	/**
	 * Utility for computing the SHA digest on a given set of bytes.
	 *
	 * @param bytes bytes for which to compute digest.
	 * @return byte[] digest
	 */
	private byte[] getDigest(byte[] bytes)
	throws NoSuchAlgorithmException
	{
		// "SHA" means SHA-1 in the standard providers, which gives a 20-byte digest.
		MessageDigest md = MessageDigest.getInstance("SHA");
		return md.digest(bytes);
	}

	/**
	 * Main method for the server.  No parameters.  All settings specified as system properties.
	 *
	 * @param args command-line arguments -- none accepted.
	 */
	public static void main(String[] args)
	{
		try
		{
			// print help if asked
			if (0 != args.length)
			{
				System.out.println("usage: java -Dpassword=<password> -Dip=<listen IP address> " +
						"-Dport=<listen port> -Dtempdir=<temp directory> -Dlog=<true/false> " +
						"-Dssl=<true/false> TemporaryFileServer");
				System.out.println();
				System.out.println("Required Arguments:");
				System.out.println("password: password client must present to connect");
				System.out.println();
				System.out.println("Optional Arguments:");
				System.out.println("ip: listen IP address (default is first local address)");
				System.out.println("port: listen port (default is 2112)");
				System.out.println("tempdir: temporary directory (default is system's temporary directory)");
				System.out.println("log: turn logging on or off (specify true/false, default is logging on)");
				// Any command-line argument at all prints usage and exits.
				System.exit(-1);
			}

			// password is required.
			String sPassword = System.getProperty("password");
			if (null == sPassword)
			{
				System.out.println("Password must be specified with -Dpassword=<password>. " +
						"Run TemporaryFileServer -h for usage details.");
				System.exit(-1);
			}

			// read the rest of the parameters
			boolean bSSL = false;
			String sSSLFlag = System.getProperty("ssl");
			if (null != sSSLFlag)
			{
				// Any value other than "true" (case-insensitive) turns SSL off.
				bSSL = Boolean.valueOf(sSSLFlag).booleanValue();
			}
			String sPort = System.getProperty("port");
			// A non-numeric port throws NumberFormatException, which is caught below.
			int iPort = (null == sPort ? DEFAULT_PORT : Integer.parseInt(sPort));
			String sIpAddress = System.getProperty("ip");
			// A null address makes run() listen on all local addresses.
			InetAddress listenAddress = (null == sIpAddress ? null : InetAddress.getByName(sIpAddress));
			String sTempDir = System.getProperty("tempdir");
			File tempDir = (null == sTempDir ? null : new File(sTempDir));
			if (null != tempDir)
			{
				tempDir.mkdirs();
			}
			String sLog = System.getProperty("log");
			// Logging is on unless -Dlog is given and is not "true".
			boolean bLog = (null == sLog ? true : Boolean.valueOf(sLog).booleanValue());

			// construct the file server
			TemporaryFileServer server = new TemporaryFileServer(listenAddress, iPort, sPassword, tempDir, bLog, bSSL);
			server.run();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
