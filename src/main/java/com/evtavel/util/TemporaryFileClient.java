package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TemporaryFileClient {
	/**
	 * This is both the write chunk limit and the read buffer size, so each received chunk must fit
	 * in it.
	 */
	private static final int WRITE_BUFFER_SIZE = 4096;
	
	/**
	 * This is the header string that must be the first thing
	 * sent from the server to the client.
	 */
	private static final String HEADER = "+ Evtavel Temporary File Server/1.1";
		
	/**
	 * The IP address this client will connect to.
	 */
	private InetAddress m_address;
	
	/**
	 * The port number this client will connect to.
	 */
	private int m_iPort;
	
	/**
	 * The currently selected command.
	 */
	private int m_iCommand;
	
	/**
	 * The digest of the password configured for this client.
	 */
	private byte[] m_pwDigest;
	
	/**
	 * The filename this client was configured to write data to.
	 */
	private String m_sRequestedFilename;
	
	/**
	 * If true, use SSLSockets to connect to the server.
	 */
	private boolean m_bSSL;
	
	/**
	 * The socket that will be used to communicate with the
	 * server.
	 */
	private Socket m_socket;
	
	/**
	 * The ObjectInputStream used to read server instructions
	 * and returned data.
	 */
	private ObjectInputStream m_ois;
	
	/**
	 * The ObjectOutputStream used to send data
	 * and instructions to the server.
	 */
	private ObjectOutputStream m_oos;
	
	public static final int COMMAND_TEMPFILE = 1;
	public static final int COMMAND_ACCOUNTTOSID = 2;
	public static final int COMMAND_SIDTOACCOUNT = 3;
		
    /**
     * The placeholder starts with "+ " like the protocol's other control strings.
     */
    public TemporaryFileClient(InetAddress address, int iPort, String sPassword, boolean bSSL) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    	this(address, iPort, sPassword, "+ <no requested filename>", bSSL);
    }
    
    public TemporaryFileClient(InetAddress address, int iPort, String sPassword, String sRequestedFilename, boolean bSSL) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    	m_address = address;
    	m_iPort = iPort;
    	m_pwDigest = getStringDigest(sPassword);
    	m_sRequestedFilename = sRequestedFilename;
    	m_bSSL = bSSL;        
    }
	
	public void connect() throws IOException, NoSuchAlgorithmException, ClassNotFoundException {
		connect(COMMAND_TEMPFILE, null);
	}
	
	/**
	 * Connects to the server.
	 * @throws IOException 
	 * @throws NoSuchAlgorithmException 
	 * @throws ClassNotFoundException 
	 */
	public void connect(int iCommand, String sArgument) throws IOException, NoSuchAlgorithmException, ClassNotFoundException {
		// The command is kept because dataComplete depends on it.
		m_iCommand = iCommand;
		
		// SSL classes are reached by reflection. Any failure, including a missing class or method,
		// surfaces as a RuntimeException rather than an IOException.
		if(m_bSSL) {
			try {
				Class socketFactory = Class.forName("javax.net.ssl.SSLSocketFactory");

				// If the JSSE isn't available, the exception is logged
				// and rethrown below.
				Method getDefaultMethod = socketFactory.getMethod("getDefault", null);
				Method createSocketMethod = socketFactory.getMethod("createSocket", new Class[] {InetAddress.class, int.class});
				
				Object default_ = getDefaultMethod.invoke(null, null);
				
				m_socket = (Socket) createSocketMethod.invoke(default_, new Object[] {m_address, new Integer(m_iPort)});
				
				// Check the server certificate against the server's name.
				Class sslSocketClass = Class.forName("javax.net.ssl.SSLSocket");
				Class sslParametersClass = Class.forName("javax.net.ssl.SSLParameters");
				Object params = sslSocketClass.getMethod("getSSLParameters", null).invoke(m_socket, null);
				// The "HTTPS" algorithm makes the handshake check the certificate against the host
				// name.
				sslParametersClass.getMethod("setEndpointIdentificationAlgorithm", new Class[] {String.class}).invoke(params, new Object[] {"HTTPS"});
				sslSocketClass.getMethod("setSSLParameters", new Class[] {sslParametersClass}).invoke(m_socket, new Object[] {params});
			}
			catch(Exception e) {
				SystemLog.i().printStackTrace(e);
				throw new RuntimeException(e.toString());
			}
		}
		else {	
			m_socket = new Socket(m_address, m_iPort);
		}
		InputStream is = m_socket.getInputStream();
		OutputStream os = m_socket.getOutputStream();
		// The output stream is created and flushed before the input stream because the
		// ObjectInputStream constructor blocks until it reads the peer's stream header. Flushing
		// ours first lets the server's input stream start, so neither side waits on the other.
		m_oos = new ObjectOutputStream(new BufferedOutputStream(os));
		m_oos.flush();
		
		// The server only ever sends byte arrays as objects.
		m_ois = new ObjectInputStream(new BufferedInputStream(is)) {
			// Only byte[] may be deserialized from the server. Any other class in the stream is
			// rejected before it is loaded.
			protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if(!byte[].class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class in server stream");
				}
				return super.resolveClass(desc);
			}
			
			// Dynamic proxies are always rejected, whatever interfaces they list.
			protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy", "unexpected class in server stream");
			}
		};
		
		// Read one line and compare to header HEADER.
		String sHeader = m_ois.readUTF();
		// On a header mismatch the socket is closed before throwing.
		if(!sHeader.equals(HEADER)) {
			try {
				m_socket.close();
			}
			catch(IOException ioe) {
				// Swallow this exception and re-throw the other
				// one.
			}
			throw new IOException("unexpected header from server: " + sHeader);
		}
		
		// Read the first (raw) binary buffer into randChallenge. 
		byte[] randChallenge = (byte[])m_ois.readObject();
		
		// Now inspect the buffer and come up with
		// a replacement for it that mixes the password
		// with data sent from the server.
		byte[] randChallengePw = new byte[randChallenge.length + m_pwDigest.length];
		System.arraycopy(randChallenge, 0, randChallengePw, 0, randChallenge.length);
		System.arraycopy(m_pwDigest, 0, randChallengePw, randChallenge.length, m_pwDigest.length);
		
		// Now make a SHA-1 digest out of that and send it back
		// to the server.
		byte[] digest = getDigest(randChallengePw);
		// The reply is sent as a serialized byte[] object, not as raw bytes. It must be flushed
		// because the output is buffered.
		m_oos.writeObject(digest);
		m_oos.flush();
		
		// The server should now reply to us and tell us if we're
		// in or out. If we're in, the line we read back is "+ OK".
		String sResponse = m_ois.readUTF();
		if(!sResponse.equals("+ OK")) {
			try {
				m_socket.close();
			}
			catch(IOException ioe) {
				// Swallow this exception and re-throw the other
				// one.
			}
			throw new IOException("server denied connection: " + sResponse);
		}
		
		// An unrecognized command sends nothing after authentication, and dataComplete later
		// throws "command is invalid".
		switch(iCommand) {
			case COMMAND_TEMPFILE: {
				// Lastly, check the filename.
				m_oos.writeUTF(m_sRequestedFilename);
				m_oos.flush();
				
				// The server should now reply to us and tell us if we're
				// in or out. If we're in, the line we read back is "+ OK".
				sResponse = m_ois.readUTF();
				if(!sResponse.equals("+ OK")) {
					try {
						m_socket.close();
					}
					catch(IOException ioe) {
						// Swallow this exception and re-throw the other
						// one.
					}
					throw new IOException("server denied use of filename: " + m_sRequestedFilename);
				}
				break;
			}
			case COMMAND_ACCOUNTTOSID: {
				// String concatenation sends a null argument as the text "null".
				m_oos.writeUTF("+ <accounttosid> " + sArgument);
				m_oos.flush();
				break;
			}
			case COMMAND_SIDTOACCOUNT: {
				m_oos.writeUTF("+ <sidtoaccount> " + sArgument);
				m_oos.flush();
				break;
			}
		}
	}
	
	public void write(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		write(fis);
		fis.close();
	}
	
	public void write(InputStream is) throws IOException {
		byte[] buffer = new byte[WRITE_BUFFER_SIZE];
		int read;
		while(-1 != (read = is.read(buffer))) {
			write(buffer, 0, read);
		}
	}
	
	public void write(byte[] array) throws IOException {
		write(array, 0, array.length);
	}
	
	/**
	 * Send a buffer of data to the server to be written to its
	 * temporary file.
	 * @param array the array of data.
	 * @param iOffset the offset to start reading in the array.
	 * @param iLength the number of bytes to copy into the server file.
	 */
	public void write(byte[] array, int iOffset, int iLength) throws IOException {
		if(null != array) {
			// The server reads at most WRITE_BUFFER_SIZE bytes a chunk.
			while(iLength > 0) {
				int iChunk = Math.min(iLength, WRITE_BUFFER_SIZE);
				m_oos.writeInt(iChunk);
				m_oos.write(array, iOffset, iChunk);
				iOffset += iChunk;
				iLength -= iChunk;
			}
		}
	}
	
	/**
	 * Inform the server that all of the data has been transferred,
	 * and wait for its acknowledgement. This method calls flush on this
	 * object's ObjectOutputStream, which means that any pending writes
	 * will have their data transferred over. It also cannot be undone;
	 * after this method has been called successfully no more data can be
	 * written to the server.
	 * @throws IOException
	 */
	public String dataComplete() throws IOException {
		// dataComplete dispatches on the command given to connect, so it must follow a successful
		// connect.
		switch(m_iCommand) {
			case COMMAND_TEMPFILE: {
				// A length of -1 ends the chunk sequence. The server then answers with one UTF
				// string, which is returned.
				m_oos.writeInt(-1);
				m_oos.flush();
				return m_ois.readUTF();
			}
			case COMMAND_ACCOUNTTOSID:
			case COMMAND_SIDTOACCOUNT: {
				// The status and its argument are both read before the "+ OK" acknowledgement is
				// sent. The acknowledgement goes out even when the status is an error.
				String sResponse = m_ois.readUTF();
				String sResponseArgument = m_ois.readUTF();
				m_oos.writeUTF("+ OK");
				m_oos.flush();
				if(sResponse.equals("+ OK")) {
					// The server's "<INVALID>" marker is mapped to null.
					return (sResponseArgument.equals("<INVALID>")) ? null : sResponseArgument;
				}
				else {
					throw new IOException(sResponseArgument);
				}
			}
			default: {
				throw new IOException("command is invalid");
			}
		}
	}
	
	/**
	 * After "+ READ" the server sends the same framing as write uses: int lengths, data, and -1 at
	 * the end.
	 */
	public InputStream getInputStream() throws IOException {
		m_oos.writeUTF("+ READ");
		m_oos.flush();
		return new FileClientInputStream(this);
	}
	
	/**
	 * Call this method to close the ObjectInputStream,
	 * ObjectOutputStream, and Socket used to communicate
	 * with the server. Once this method is called this client
	 * shouldn't be used again.
	 */
	public void close() {
		// "+ OK" is sent before the streams close so the server sees an orderly end. A failure
		// here is logged and closing still proceeds.
		try {
			if(null != m_oos) {
				// Tell the server we're done.
				m_oos.writeUTF("+ OK");
			}
		}
		catch(IOException ioe) {
			SystemLog.i().printStackTrace(4, ioe);
		}
		finally {
			try {
				if(null != m_oos) {
					m_oos.close();
				}
			}
			catch(IOException ioe) {
				// Don't do anything.
			}
			try {
				if(null != m_socket) {
					m_socket.close();
				}
			}
			catch(IOException ioe) {
				// Don't do anything.
			}
		}
	}
    
    /**
     * This method takes a string and runs its bytes
     * through an SHA-1 digest to get bytes back.
     * @param str the string to get the digest of.
     * @return a byte array containing the digested string.
     */
    private byte[] getStringDigest(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
    	// Encoding as UTF-8 makes the digest independent of the platform's default charset.
    	return getDigest(str.getBytes("UTF-8"));
    }
    
    private byte[] getDigest(byte[] bytes) throws NoSuchAlgorithmException {
    	// "SHA" is the standard name for SHA-1, which gives a 20-byte digest.
    	MessageDigest md = MessageDigest.getInstance("SHA");
    	return md.digest(bytes);
    }
    
    /**
     * Command line entry point. Settings are read from system
     * properties; any command line argument prints the usage.
     * @param args the command line arguments from the user.
     */
    public static void main(String[] args) {
    	try {
    		if(0 != args.length) {
    			System.out.println("usage: java -Dpassword=<password> -Dip=<server IP address> -Dport=<server port> -Dfile=<accounttosid:account|sidtoaccount:sid|file to write> -Dssl=<true/false> TemporaryFileClient");
    			System.out.println();
    			System.out.println("Required Arguments:");
    			System.out.println("password: password to present to server");
    			System.out.println("ip: server IP address");
    			System.out.println("file: file to get data from to write");
    			System.out.println();
    			System.out.println("Optional Arguments:");
    			System.out.println("port: listen port (default is 2112)");
    			System.exit(-1);
    		}
    		
    		String sPassword = System.getProperty("password");
    		if(null == sPassword) {
    			System.out.println("Password must be specified with -Dpassword=<password>. Run TemporaryFileClient -h for usage details.");
    			System.exit(-1);
    		}
    		
    		String sIpAddress = System.getProperty("ip");
    		if(null == sIpAddress) {
    			System.out.println("Server IP address must be specified with -Dip=<server IP address>. Run TemporaryFileClient -h for usage details.");
    			System.exit(-1);
    		}
    		
    		InetAddress address = (null != sIpAddress) ? InetAddress.getByName(sIpAddress) : null;    	
    		
    		String sFile = System.getProperty("file");
    		File file = null;
    		int iCommand = 0;
    		String sArgument = null;
    		if(null == sFile) {
    			System.out.println("File must be specified with -Dfile=< file to write>. Run TemporaryFileClient -h for usage details.");
    			System.exit(-1);
    		}
    		else {
    			if(sFile.startsWith("accounttosid:")) {
    				iCommand = COMMAND_ACCOUNTTOSID;
    				// 13 is the length of "accounttosid:" and also of "sidtoaccount:".
    				sArgument = sFile.substring(13);
    			}
    			else if(sFile.startsWith("sidtoaccount:")) {
    				iCommand = COMMAND_SIDTOACCOUNT;
    				sArgument = sFile.substring(13);
    			}
    			else {
    				file = new File(sFile);
    				iCommand = COMMAND_TEMPFILE;
    			}
    		}
    		
    		String sPort = System.getProperty("port");
    		int iPort = (null == sPort) ? 2112 : Integer.parseInt(sPort);
    		
    		boolean bSSL = false;
    		String sSSLFlag = System.getProperty("ssl");
    		if(null != sSSLFlag) {
    			// Any value other than "true", ignoring case, gives false.
    			bSSL = Boolean.valueOf(sSSLFlag).booleanValue();
    		}
    		
    		TemporaryFileClient client;
    		if(null != file) {
	    		// Only the file's name is sent as the requested filename, not its directory.
	    		client = new TemporaryFileClient(address, iPort, sPassword, file.getName(), bSSL);
    		}
    		else {
    			// Without a file, the constructor's placeholder filename is used.
    			client = new TemporaryFileClient(address, iPort, sPassword, bSSL);
    		}
    		client.connect(iCommand, sArgument);
    		
    		if(iCommand == COMMAND_TEMPFILE) {
    			client.write(file);
    		}
    		
    		System.out.println("Server file or response: " + client.dataComplete()); 
    		client.close();
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Serves data received after "+ READ", one server chunk at a time.
     */
    private static class FileClientInputStream extends InputStream {
    	private byte[] i_readBuffer;

    	private int i_iIndex;
    	private int i_iLength;
    	
    	private final TemporaryFileClient client;
    	
    	private FileClientInputStream(TemporaryFileClient client) {
    		this.client = client;
    		i_readBuffer = new byte[WRITE_BUFFER_SIZE];
    	}
    	
		/**
		 * Masking with 0xFF returns 0 to 255 instead of a negative byte.
		 */
		public int read() throws IOException {
			maybeReadNext();
			return (-1 == i_iLength) ? -1 : (i_readBuffer[i_iIndex++] & 0xFF);
		}
		
		/**
		 * Never copies across chunks, so a short count is normal before the end of the data.
		 */
		public int read(byte[] buf, int iOffset, int iLength) throws IOException {
			maybeReadNext();
			
			if(-1 == i_iLength) {
				// The stream is out of data.
				return -1;
			}
			
			int iBytesToReturn = i_iLength - i_iIndex;
			if(iBytesToReturn >= iLength) {
				// Return as many bytes as possible to fill iLength.
				System.arraycopy(i_readBuffer, i_iIndex, buf, iOffset, iLength);
				i_iIndex += iLength;
				return iLength;
			}
			else {
				// Give it what data we have.
				System.arraycopy(i_readBuffer, i_iIndex,	buf, iOffset, iBytesToReturn);
				i_iIndex += iBytesToReturn;
				return iBytesToReturn;
			}
		}
		
		private void maybeReadNext() throws IOException {
			// A length of -1 from the server marks the end of the data.
			if(i_iIndex >= i_iLength) {
				// Before we return, pull another payload out of the ObjectInputStream.
				i_iLength = client.m_ois.readInt();
				if(-1 != i_iLength) {
					// There is actually data. Read it.
					client.m_ois.readFully(i_readBuffer, 0, i_iLength);
					i_iIndex = 0;
				}
			}
		}
		
		/**
		 * Closing this stream also closes the whole client, including its socket.
		 */
		public void close() throws IOException {
			super.close();
			client.close();
		}
    }
}
