package com.evtavel.util.webdav;

import com.evtavel.util.LruCache;
import com.evtavel.util.http.HttpConnection;
import com.evtavel.util.http.HttpException;
import com.evtavel.util.http.HttpResponse;
import com.evtavel.util.http.ICredentials;
import com.evtavel.util.http.UsernamePasswordCredentials;
import com.evtavel.util.xml.XmlPrinter;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * The WebdavConnection is the interface for interacting with a WebDAV server.  It holds state information about a single
 * WebDAV server.
 */
public class WebdavConnection extends HttpConnection implements Serializable
{
	public static final int WEBDAV_PROCESSING = 102;
	public static final int WEBDAV_MULTI_STATUS = 207;
	public static final int WEBDAV_UNPROCESSABLE_ENTITY = 422;
	public static final int WEBDAV_LOCKED = 423;
	public static final int WEBDAV_FAILED_DEPENDENCY = 424;
	public static final int WEBDAV_INSUFFICIENT_STORAGE = 507;

	private static final int CACHE_SIZE = 100;

	/**
	 * Name space prefix for the WebDAV XML elements
	 */
	private static String s_DAVNameSpace = "DAV";

	/**
	 * The base URL for the webdav server.
	 */
	private URL m_url;

	/**
	 * Whether parser instances may be pooled.  Default is true.
	 */
	private boolean m_bPoolParsers = true;

	/**
	 * Whether parser factory instances may be pooled.  Default is true.
	 */
	private boolean m_bPoolParserFactories = true;

	/**
	 * Cache of WebdavConnection instances
	 */
	private static final LruCache s_connCache = new LruCache(CACHE_SIZE);

	protected WebdavConnection(String sProtocol, String sServerName, InetAddress[] server, int iPort,
							   ICredentials credentials, String sAuthenticationProtocol)
	{
		super(sProtocol, sServerName, server, iPort, credentials, sAuthenticationProtocol);
	}

	protected WebdavConnection(String sProtocol, String sServerName, InetAddress[] server, int iPort, String sUsername,
							   String sPassword)
	{
		super(sProtocol, sServerName, server, iPort, sUsername, sPassword);
	}

	/**
	 * Create an instance of WebdavConnection with protocol, server name/IP, port and authentication credentials
	 *
	 * @param sProtocol A protocol specifier string.  Normally either "http" or "https".
	 * @param sServer Server name or IP address
	 * @param iPort The TCP port to connect to for the specified protocol
	 * @param sUsername username sent in authentication credentials
	 * @param sPassword password sent in authentication credentials
	 *
	 * @throws UnknownHostException under the same conditions and for the same reasons as
	 * java.net.InetAddress.getAllByName()
	 */
	public static WebdavConnection getWebdavInstance(String sProtocol, String sServer, int iPort, String sUsername,
													 String sPassword) throws UnknownHostException
	{
		return getWebdavInstance(sProtocol, sServer, iPort, new UsernamePasswordCredentials(sUsername, sPassword), "Basic");
	}

	/**
	 * Create an instance of WebdavConnection with protocol, server name/IP, port and authentication credentials.
	 * Instances with username/password credentials are cached per protocol, server, port and credentials.
	 *
	 * @param sProtocol A protocol specifier string.  Normally either "http" or "https".
	 * @param sServer Server name or IP address
	 * @param iPort The TCP port to connect to for the specified protocol
	 * @param credentials credentials to send for authentication
	 * @param sAuthenticationProtocol the authentication scheme, e.g. "Basic"
	 *
	 * @throws UnknownHostException under the same conditions and for the same reasons as
	 * java.net.InetAddress.getAllByName()
	 */
	public static WebdavConnection getWebdavInstance(String sProtocol, String sServer, int iPort,
													 ICredentials credentials, String sAuthenticationProtocol) throws UnknownHostException
	{
		// Only username/password credentials are cached. Any other credential type gets a new
		// connection and a fresh DNS lookup on every call.
		if (!(credentials instanceof UsernamePasswordCredentials))
		{
			return new WebdavConnection(sProtocol, sServer, InetAddress.getAllByName(sServer), iPort, credentials,
										sAuthenticationProtocol);
		}

		ConnCacheKey key = new ConnCacheKey(sProtocol, sServer, iPort, ((UsernamePasswordCredentials) credentials).getUserName(),
											((UsernamePasswordCredentials) credentials).getPassword());
		// The cache is static and shared, so every caller with the same key gets the same
		// instance. Settings such as setPoolParsers made by one caller therefore apply to all of
		// them.
		WebdavConnection cachedConn = (WebdavConnection) s_connCache.get(key);

		if (null != cachedConn)
		{
			return cachedConn;
		}

		// DNS is resolved only on a cache miss, so a cached instance keeps the addresses it
		// resolved when it was created.
		InetAddress[] addresses = InetAddress.getAllByName(sServer);
		WebdavConnection conn = new WebdavConnection(sProtocol, sServer, addresses, iPort, credentials,
													 sAuthenticationProtocol);
		s_connCache.put(key, conn);
		s_connCache.flush();

		return conn;
	}

	/**
	 * Create an instance of WebdavConnection with complete URL string and authentication credentials.
	 *
	 * @param sProtocolServerAndPort a URL of the format <protocol>://<server>:port.  The port is optional and if omitted
	 *  port 80 is used.
	 * @param sUsername username sent in authentication credentials
	 * @param sPassword password sent in authentication credentials
	 */
	public static WebdavConnection getWebdavInstance(String sProtocolServerAndPort, String sUsername, String sPassword)
	throws UnknownHostException
	{
		return getWebdavInstance(sProtocolServerAndPort, new UsernamePasswordCredentials(sUsername, sPassword), "Basic");
	}

	/**
	 * Create an instance of WebdavConnection with complete URL string and authentication credentials.
	 *
	 * @param sProtocolServerAndPort a URL of the format <protocol>://<server>:port.  The port is optional and if omitted
	 *  port 80 is used.
	 * @param credentials credentials to send for authentication
	 * @param sAuthenticationProtocol the authentication scheme, e.g. "Basic"
	 */
	public static WebdavConnection getWebdavInstance(String sProtocolServerAndPort, ICredentials credentials,
													 String sAuthenticationProtocol) throws UnknownHostException
	{
		String sPort = null;
		int iProtoEnd = sProtocolServerAndPort.indexOf("://");
		if (-1 == iProtoEnd)
		{
			throw new IllegalArgumentException(new StringBuffer().append("missing protocol: ").append(sProtocolServerAndPort).toString());
		}
		String sProto = sProtocolServerAndPort.substring(0, iProtoEnd);

		// The search starts after "://", so the scheme's own colon is not taken as the port
		// separator.
		int iServerEnd = sProtocolServerAndPort.indexOf(":", iProtoEnd + 3);
		String sServer;
		if (-1 != iServerEnd)
		{
			sServer = sProtocolServerAndPort.substring(iProtoEnd + 3, iServerEnd);
			int iPortEnd = sProtocolServerAndPort.indexOf("/", iServerEnd + 1);
			if (-1 == iPortEnd)
			{
				sPort = sProtocolServerAndPort.substring(iServerEnd + 1);
			}
			else
			{
				sPort = sProtocolServerAndPort.substring(iServerEnd + 1, iPortEnd);
			}
		}
		else
		{
			iServerEnd = sProtocolServerAndPort.indexOf("/", iProtoEnd + 3);

			if (-1 == iServerEnd)
			{
				sServer = sProtocolServerAndPort.substring(iProtoEnd + 3);
			}
			else
			{
				sServer = sProtocolServerAndPort.substring(iProtoEnd + 3, iServerEnd);
			}
		}

		// With no port given, 80 is used for every protocol, https included. A non-numeric port
		// throws NumberFormatException.
		int iPort = (sPort == null) ? 80 : Integer.parseInt(sPort);

		if ((null != sProto) && (null != sServer))
		{
			return getWebdavInstance(sProto, sServer, iPort, credentials, sAuthenticationProtocol);
		}
		else
		{
			throw new IllegalArgumentException(new StringBuffer().append("bad url: ").append(sProtocolServerAndPort).toString());
		}
	}

	/**
	 * Sets whether WebdavConnection is allowed to reuse parser instances.
	 *
	 * @param bPool true if reuse of parsers is prefered
	 */
	public void setPoolParsers(boolean bPool)
	{
		m_bPoolParsers = bPool;
	}

	/**
	 * Sets whether WebdavConnection is allowed to reuse parser factory instances.  Note: Setting this to false also
	 * sets poolParsers to false.
	 *
	 * @param bPool true if reuse of parser factories is prefered
	 */
	public void setPoolParserFactories(boolean bPool)
	{
		// Turning factory pooling off also turns parser pooling off. Turning it back on does not
		// restore parser pooling.
		m_bPoolParserFactories = bPool;
		if (!m_bPoolParserFactories)
		{
			m_bPoolParsers = false;
		}
	}

	/**
	 * Perform a WebDAV PROPFIND operation on the specified resource.  The Depth header is omitted.  This requests the
	 * values of all properties including their namespace URI's
	 *
	 * @param sFile path of the resource or collection
	 */
	public WebdavResponse propfindAll(String sFile) throws WebdavException
	{
		try
		{
			// Wrapped here, unlike the overload that takes a depth.
			return propfind(sFile, "allprop", -1);
		}
		catch (Exception e)
		{
			throw new WebdavException(e);
		}
	}

	/**
	 * Perform a WebDAV PROPFIND operation on the specified resource.  This requests the values of all properties
	 * including their namespace URI's
	 *
	 * @param sFile path of the resource or collection
	 * @param iDepth value for the Depth header.  If -1 the Depth header is omitted.
	 */
	public WebdavResponse propfindAll(String sFile, int iDepth) throws WebdavException
	{
		return propfind(sFile, "allprop", iDepth);
	}

	/**
	 * Perform a WebDAV PROPFIND operation on the specified resource.  The Depth header is omitted.  This requests the
	 * names of all properties on the resource or collection including their namespace URI's
	 *
	 * @param sFile path of the resource or collection
	 */
	public WebdavResponse propfindNames(String sFile) throws WebdavException
	{
		return propfind(sFile, "propname", -1);
	}

	/**
	 * Perform a WebDAV PROPFIND operation on the specified resource.  This requests the names of all properties on the
	 * resource or collection including their namespace URI's
	 *
	 * @param sFile path of the resource or collection
	 * @param iDepth value for the Depth header.  If -1 the Depth header is omitted.
	 */
	public WebdavResponse propfindNames(String sFile, int iDepth) throws WebdavException
	{
		return propfind(sFile, "propname", iDepth);
	}

	/**
	 * Perform a WebDAV PROPFIND operation with a single command element such as "allprop" or "propname".
	 */
	public WebdavResponse propfind(String sFile, String sCommand, int iDepth) throws WebdavException
	{
		XmlPrinter printer = new XmlPrinter();
		HashMap attributes = formatNamespaces(null);

		// Produces a propfind element holding a single empty command element, for example allprop,
		// with only the DAV prefix declared.
		printer.writeElement(s_DAVNameSpace, attributes, "propfind", 0);
		printer.writeProperty(s_DAVNameSpace, sCommand);
		printer.writeElement(s_DAVNameSpace, "propfind", 1);

		// A depth of -1 leaves out the Depth header. Any other value is sent as its decimal text,
		// so 1 becomes "1".
		return sendRequest(sFile, "PROPFIND",
						   (-1 == iDepth) ? null : new String[][] {{"Depth", new Integer(iDepth).toString()}},
						   printer.toString());
	}

	/**
	 * Perform a WebDAV PROPFIND operation on the specified resource. This requests the values of the properties
	 * identified by the parameter values.
	 *
	 * @param sFile path of the resource
	 * @param sNamespace the namespace identifier of the property that we're using in our PROPFIND. This namespace
	 *                   identifier will be associated with the specified namespace URI.
	 * @param sURI the namespace URI of the property we're using in our PROPFIND
	 * @param sProp the property name we're using in our PROPFIND
	 * @param iDepth the depth setting
	 */
	public WebdavResponse propfind(String sFile, String sNamespace, String sURI, String sProp, int iDepth) throws
	WebdavException
	{
		HashMap namespaces = new HashMap();
		// The namespace prefix is only declared when a URI is given. Otherwise the prefix must
		// already be declared, as DAV always is.
		if (sURI != null && sURI.length() != 0)
		{
			namespaces.put(sNamespace, sURI);
		}
		LinkedList props = new LinkedList();
		// The empty value is never written, because a PROPFIND body names properties only.
		Property prop = new Property(sNamespace, sProp, "");
		props.add(prop);

		return propfind(sFile, namespaces, props, iDepth);
	}

	/**
	 * Perform a WebDAV PROPFIND operation on the specified resource. This requests the values of the properties
	 * identified by the parameter values.
	 *
	 * @param sFile path of the resource
	 * @param namespaces The namespaces identifier of the property that we're using in our PROPFIND. Maps of namespaces
	 *                   identifiers with their URIs.
	 * @param properties The properties we're using PROPFIND on.
	 * @param iDepth the depth setting
	 */
	public WebdavResponse propfind(String sFile, Map namespaces, Collection properties, int iDepth) throws
	WebdavException
	{
		XmlPrinter printer = new XmlPrinter();

		HashMap attributes = formatNamespaces(namespaces);

		printer.writeElement("DAV", attributes, "propfind", 0);
		printer.writeElement("DAV", "prop", 0);
		// Null or empty properties produce an empty prop element.
		if (properties != null && !properties.isEmpty())
		{
			for (Iterator propertiesIt = properties.iterator(); propertiesIt.hasNext();)
			{
				Property prop = (Property) propertiesIt.next();
				printer.writeProperty(prop.getNamespace(), prop.getName());
			}
		}

		printer.writeElement("DAV", "prop", 1);
		printer.writeElement("DAV", "propfind", 1);

		return sendRequest(sFile, "PROPFIND",
						   (-1 == iDepth) ? null : new String[][] {{"Depth", new Integer(iDepth).toString()}},
						   printer.toString());
	}

	/**
	 * Copy a collection without overwriting an existing destination.
	 *
	 * @param sSourceFile path of the resource or collection
	 * @param sDestinationFile the new destination of the collection
	 */
	public WebdavResponse copy(String sSourceFile, String sDestinationFile) throws WebdavException
	{
		return copy(sSourceFile, sDestinationFile, false);
	}

	/**
	 * Copy a collection.
	 *
	 * @param sSourceFile path of the resource or collection
	 * @param sDestinationFile the new destination of the collection
	 * @param bOverwrite Whether or not the destination file can be overwritten if it exists.
	 */
	public WebdavResponse copy(String sSourceFile, String sDestinationFile, boolean bOverwrite) throws WebdavException
	{
		// Overwrite "F" asks the server not to replace an existing destination. The destination is
		// sent exactly as given.
		String[][] headers =
		new String[][] {{"Destination", sDestinationFile}, {"Overwrite", (bOverwrite) ? "T" : "F"}};

		return copy(sSourceFile, headers);
	}

	/**
	 * Perform a WebDAV COPY operation on the specified resource.
	 *
	 * @param sSourceFile path of the source resource or collection
	 * @param headers The headers to send
	 */
	public WebdavResponse copy(String sSourceFile, String[][] headers) throws WebdavException
	{
		return sendRequest(sSourceFile, "COPY", headers);
	}

	/**
	 * Moves a resource.
	 *
	 * @param sSourceFile path of the source resource or collection
	 * @param sDestinationFile the new destination of the collection
	 */
	public WebdavResponse move(String sSourceFile, String sDestinationFile) throws WebdavException
	{
		return move(sSourceFile, sDestinationFile, false);
	}

	/**
	 * Moves a resource.
	 *
	 * @param sSourceFile path of the source resource or collection
	 * @param sDestinationFile the new destination of the collection
	 * @param bOverwrite Whether or not the destination file can be overwritten if it exists.
	 */
	public WebdavResponse move(String sSourceFile, String sDestinationFile, boolean bOverwrite) throws WebdavException
	{
		String[][] headers =
		new String[][] {{"Destination", sDestinationFile}, {"Overwrite", (bOverwrite) ? "T" : "F"}};

		return move(sSourceFile, headers);
	}

	/**
	 * Perform a WebDAV MOVE operation on the specified resource.
	 *
	 * @param sSourceFile path of the source resource or collection
	 * @param headers the headers to send
	 */
	public WebdavResponse move(String sSourceFile, String[][] headers) throws WebdavException
	{
		return sendRequest(sSourceFile, "MOVE", headers);
	}

	/**
	 * This makes a WebDAV MKCOL request for a collection.
	 *
	 * @param sFile the name of the file to create
	 */
	public WebdavResponse mkcol(String sFile) throws WebdavException
	{
		return sendRequest(sFile, "MKCOL", null);
	}

	/**
	 * This makes a WebDAV MKCOL request for a collection, setting the specified properties.
	 *
	 * @param sFile the name of the file to create
	 *
	 * @param namespaces a Map containing the namespace identifier as keys and the URIs associated to the namespace
	 *                   identifier as values (one element in the Map for each namespace identifier)
	 *
	 * @param properties a Collection of Property.
	 */
	public WebdavResponse mkcol(String sFile, Map namespaces, Collection properties) throws WebdavException
	{

		XmlPrinter printer = new XmlPrinter();
		HashMap attributes = formatNamespaces(namespaces);

		printer.writeElement(s_DAVNameSpace, attributes, "propertyupdate", 0);
		printer.writeElement(s_DAVNameSpace, "set", 0);

		// properties must not be null. Each property gets its own prop element inside a single set
		// element.
		for (Iterator propsIt = properties.iterator(); propsIt.hasNext();)
		{
			printer.writeElement(s_DAVNameSpace, "prop", 0);
			Property prop = (Property) propsIt.next();
			printer.writeProperty(prop.getNamespacePrefix(), prop.getName(), prop.getAttributes(), prop.getValue());
			printer.writeElement(s_DAVNameSpace, "prop", 1);
		}

		printer.writeElement(s_DAVNameSpace, "set", 1);
		printer.writeElement(s_DAVNameSpace, "propertyupdate", 1);

		return sendRequest(sFile, "MKCOL", null, printer.toString());
	}

	/**
	 * This will make a WebDAV PROPPATCH request to set or remove the specified properties.
	 *
	 * @param sFile the file whose properties are to be modified
	 *
	 * @param namespaces a Map containing the namespace identifier as keys and the URIs associated to the namespace
	 *                   identifier as values (one element in the Map for each namespace identifier)
	 *
	 * @param properties a Collection of Property.
	 */
	public WebdavResponse proppatch(String sFile, Map namespaces, Collection properties) throws WebdavException
	{
		return proppatch(sFile, namespaces, properties, null);
	}

	/**
	 * This will make a WebDAV PROPPATCH request to set or remove the specified properties.
	 *
	 * @param sFile the file whose properties are to be modified
	 *
	 * @param namespaces a Map containing the namespace identifier as keys and the URIs associated to the namespace
	 *                   identifier as values (one element in the Map for each namespace identifier)
	 *
	 * @param properties a Collection of Property.
	 */
	public WebdavResponse proppatch(String sFile, Map namespaces, Collection properties, String[][] headers) throws
	WebdavException
	{

		XmlPrinter printer = new XmlPrinter();
		HashMap attributes = formatNamespaces(namespaces);

		printer.writeElement(s_DAVNameSpace, attributes, "propertyupdate", 0);

		for (Iterator propsIt = properties.iterator(); propsIt.hasNext();)
		{
			Property prop = (Property) propsIt.next();

			// A null value counts as a removal even when isRemove is false.
			if (prop.isRemove() || (prop.getValue() == null))
			{
				printer.writeElement(s_DAVNameSpace, "remove", 0);
				printer.writeElement(s_DAVNameSpace, "prop", 0);
				printer.writeProperty(prop.getNamespacePrefix(), prop.getName());
				printer.writeElement(s_DAVNameSpace, "prop", 1);
				printer.writeElement(s_DAVNameSpace, "remove", 1);
			}
			else
			{
				// Each property gets its own set or remove block, in the collection's iteration
				// order, and the server applies them in document order.
				printer.writeElement(s_DAVNameSpace, "set", 0);
				printer.writeElement(s_DAVNameSpace, "prop", 0);
				printer.writeProperty(prop.getNamespacePrefix(), prop.getName(), prop.getAttributes(), prop.getValue());
				printer.writeElement(s_DAVNameSpace, "prop", 1);
				printer.writeElement(s_DAVNameSpace, "set", 1);
			}
		}

		printer.writeElement(s_DAVNameSpace, "propertyupdate", 1);

		return sendRequest(sFile, "PROPPATCH", headers, printer.toString());
	}

	/**
	 * Delete the specified resource or collection.
	 *
	 * @param sFile resource or collection path
	 */
	public WebdavResponse delete(String sFile) throws WebdavException
	{
		return sendRequest(sFile, "DELETE", null);
	}

	/**
	 * Tests to see if the resource or collection exists at the specified path
	 *
	 * @param sFile resource or collection path
	 *
	 * @return true if the resource or collection exists, false if it does not exists
	 */
	public boolean fileExists(String sFile) throws WebdavException
	{
		try
		{
			HttpResponse response = executeMethod("HEAD", sFile, null, null, null, null);
			// Only 404 means absent. Every other status, including auth or server errors, reports
			// the resource as existing.
			return (response.getStatusCode() != 404);
		}
		catch (Exception e)
		{
			throw new WebdavException(e);
		}
	}

	protected WebdavResponse sendRequest(String sFile, String sMethod, String[][] headers) throws WebdavException
	{
		return sendRequest(sFile, sMethod, headers, "");
	}

	/**
	 * Sends the request with the given headers plus an XML Content-type header and the body encoded as UTF-8.
	 */
	protected WebdavResponse sendRequest(String sFile, String sMethod, String[][] headers, String sBody) throws
	WebdavException
	{
		// Room for one extra row. The caller's rows are copied by reference into the new array,
		// and the caller's own array is not changed.
		String[][] finalHeaders = new String[((null == headers) ? 0 : headers.length) + 1][2];
		if (null != headers)
		{
			System.arraycopy(headers, 0, finalHeaders, 0, headers.length);
		}

		// Content-type is always added last, even when the body is empty.
		finalHeaders[finalHeaders.length - 1][0] = "Content-type";
		finalHeaders[finalHeaders.length - 1][1] = "text/xml; charset=utf-8";

		try
		{
			// The cast relies on executeMethod below supplying a WebdavResponse as the response
			// object. UTF-8 is a charset every JVM must support.
			return (WebdavResponse) executeMethod(sMethod, sFile, finalHeaders, null, sBody.getBytes("UTF8"), null);
		}
		catch (HttpException e)
		{
			throw new WebdavException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new WebdavException(e);
		}
	}

	public HttpResponse executeMethod(String sMethod, String sPath, String[][] headers, InputStream body,
									  byte[] bodyData, String[][] formData) throws
	HttpException
	{
		// A new WebdavResponse is made per call, so responses are never shared between requests.
		return super.executeMethod(sMethod, sPath, headers, body, bodyData, formData, new WebdavResponse());
	}

	protected HashMap formatNamespaces(Map namespaces)
	{
		HashMap attributes = new HashMap();

		// {"Z": "urn:x"} becomes {"xmlns:Z": "urn:x", "xmlns:DAV": "DAV:"}.
		if (namespaces != null && !namespaces.isEmpty())
		{
			Set namespacesSet = namespaces.entrySet();
			Iterator itNamespaces = namespacesSet.iterator();
			while (itNamespaces.hasNext())
			{
				Map.Entry nsEntry = (Map.Entry) itNamespaces.next();
				StringBuffer buffer = new StringBuffer();
				buffer.append("xmlns:");
				buffer.append((String) nsEntry.getKey());
				attributes.put(buffer.toString(), (String) nsEntry.getValue());

			}

			// A caller's own mapping for the DAV prefix is kept rather than overwritten.
			if (!attributes.containsKey("xmlns:DAV"))
			{
				attributes.put("xmlns:DAV", "DAV:");
			}
			return attributes;
		}
		else
		{
			attributes.put("xmlns:DAV", "DAV:");
			return attributes;
		}
	}

}
