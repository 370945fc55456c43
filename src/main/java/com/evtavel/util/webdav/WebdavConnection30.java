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
 * This is a Webdav connection broker.
 * This has a system of caching WebdavConnection30s, such that this is difficult to instantiate directly (use getWebdavInstance() instead)
 */
public class WebdavConnection30 extends HttpConnection implements Serializable {
	/**
	 * http response status for a request that is still being processed.
	 */
	public static final int WEBDAV_PROCESSING = 102;

	/**
	 * http response status for multi-status.
	 * This usually includes other messages in the body of the response (though there is no requirement that this be the case).
	 */
	public static final int WEBDAV_MULTI_STATUS = 207;

	// information in response body is incorrect
	public static final int WEBDAV_UNPROCESSABLE_ENTITY = 422;

	// resource was locked, could not be accessed
	public static final int WEBDAV_LOCKED = 423;

	// operation is dependent on previous operation which failed
	public static final int WEBDAV_FAILED_DEPENDENCY = 424;

	// method could not be performed out of storage space
	public static final int WEBDAV_INSUFFICIENT_STORAGE = 507;

	// the size of the LRU cache.
	private static final int CACHE_SIZE = 100;

	// this is the default namespace prefix
	private static String s_DAVNameSpace = "DAV";

	// this is the URL that was used to create the connection
	private URL m_url;

	// tells if we should pool parsers
	private boolean m_bPoolParsers = true;

	// tells if we should pool parser factories
	private boolean m_bPoolParserFactories = true;

	// this is the cache of connections
	private static final LruCache s_connCache =
			new LruCache(CACHE_SIZE);

	/**
	 * Creates a connection; callers should use getWebdavInstance() so that connections are cached.
	 *
	 * @param sProtocol               either 'http' or 'https'
	 * @param sServerName             the name of the server that we use (may be name or address)
	 * @param server                  the addresses of the webdav server
	 * @param iPort                   the port to use
	 * @param credentials             authentication information
	 * @param sAuthenticationProtocol the protocol for authentication (e.g. 'basic')
	 */
	protected WebdavConnection30(String sProtocol,
	                             String sServerName,
	                             InetAddress[] server,
	                             int iPort,
	                             ICredentials credentials,
	                             String sAuthenticationProtocol) {
		// The address array goes to HttpConnection unchanged; getWebdavInstance fills it from
		// InetAddress.getAllByName on the same server string.
		super(sProtocol, sServerName, server, iPort, credentials, sAuthenticationProtocol);
	}

	/**
	 * This is a convenience constructor for simple basic authentication
	 */
	protected WebdavConnection30(String sProtocol,
	                             String sServerName,
	                             InetAddress[] server,
	                             int iPort,
	                             String sUsername,
	                             String sPassword) {
		// getWebdavInstance does not use this constructor, so an instance built through it never
		// enters the connection cache.
		super(sProtocol, sServerName, server, iPort, sUsername, sPassword);
	}

	/**
	 * This returns a WebdavConnection30 instance
	 * If a matching connection is cached it is returned, otherwise a new one is created
	 * These are stored in a cache on first use
	 *
	 * @param sProtocol the protocol to use (e.g. http, https, etc)
	 * @param sServer   the server name or address
	 * @param iPort     the port to use
	 * @param sUsername the username for authentication
	 * @param sPassword the password for authentication
	 * @return a WebdavConnection30 that will speak to the connection
	 * @throws UnknownHostException sServer can't be resolved to an IP address
	 */
	public static WebdavConnection30 getWebdavInstance(String sProtocol,
	                                                   String sServer,
	                                                   int iPort,
	                                                   String sUsername,
	                                                   String sPassword)
			throws UnknownHostException {
		// The "Basic" scheme is always used. The password is part of the cache key, so the same
		// user with a different password gets a separate cached connection.
		return getWebdavInstance(sProtocol,
				sServer,
				iPort,
				new UsernamePasswordCredentials(sUsername, sPassword),
				"Basic");
	}

	/**
	 * This returns a WebdavConnection30 instance
	 * If a matching connection is cached it is returned, otherwise a new one is created
	 * These are stored in a cache on first use
	 *
	 * @param sServer                  the server name or address
	 * @param iPort                    the port to use
	 * @param credentials              authentication information
	 * @param sAuthenticationProtocol  the authentication protocol (e.g. Basic)
	 * @return a WebdavConnection30 that will speak to the connection
	 * @throws UnknownHostException sServer can't be resolved to an IP address
	 */
	public static WebdavConnection30 getWebdavInstance(String sProtocol,
	                                                   String sServer,
	                                                   int iPort,
	                                                   ICredentials credentials,
	                                                   String sAuthenticationProtocol)
			throws UnknownHostException {
		// Only username/password credentials can form a cache key. Any other ICredentials,
		// including null, gets a fresh connection and a fresh DNS lookup on every call.
		if (!(credentials instanceof UsernamePasswordCredentials)) {
			// other credential types are not cached
			return new WebdavConnection30(sProtocol,
					sServer,
					InetAddress.getAllByName(sServer),
					iPort,
					credentials,
					sAuthenticationProtocol);
		}
		// see if we have it in the cache
		ConnCacheKey key = new ConnCacheKey(sProtocol,
				sServer,
				iPort,
				((UsernamePasswordCredentials) credentials).getUserName(),
				((UsernamePasswordCredentials) credentials).getPassword());
		// The authentication protocol is not part of the key. A later call with the same protocol,
		// server, port, user and password but a different scheme returns the connection built with
		// the first scheme.
		WebdavConnection30 cachedConn =
				(WebdavConnection30) s_connCache.get(key);
		// A cached instance is shared by every caller with the same key, so setPoolParsers or
		// setPoolParserFactories on it affects all of them. Its addresses were resolved when it
		// was first created and are not looked up again.
		if (null != cachedConn) {
			// we had a cached connection so give it back
			return cachedConn;
		}

		// we don't have a connection so create one and add it to the cache
		InetAddress[] addresses = InetAddress.getAllByName(sServer);
		// The lookup happens only on a cache miss and before the put, so an UnknownHostException
		// leaves the cache untouched.
		WebdavConnection30 conn =
				new WebdavConnection30(sProtocol,
						sServer,
						addresses,
						iPort,
						credentials,
						sAuthenticationProtocol);
		s_connCache.put(key, conn);
		s_connCache.flush();

		return conn;
	}

	/**
	 * This returns a WebdavConnection30 instance
	 * If a matching connection is cached it is returned, otherwise a new one is created
	 * These are stored in a cache on first use
	 *
	 * @param sProtocolServerAndPort   the string that describes the protocol, server and port.  A trailing path
	 *                                 is dropped. If the port is missing 80 is assumed
	 * @param sUsername                the username for authentication
	 * @param sPassword                the password for authentication
	 * @return a WebdavConnection30 that will speak to the connection
	 * @throws UnknownHostException sServer can't be resolved to an IP address
	 */
	public static WebdavConnection30 getWebdavInstance(String sProtocolServerAndPort,
	                                                   String sUsername,
	                                                   String sPassword)
			throws UnknownHostException {
		return getWebdavInstance(sProtocolServerAndPort,
				new UsernamePasswordCredentials(sUsername, sPassword),
				"Basic");
	}

	/**
	 * This returns a WebdavConnection30 instance
	 * If a matching connection is cached it is returned, otherwise a new one is created
	 * These are stored in a cache on first use
	 *
	 * @param sProtocolServerAndPort  the string that describes the protocol, server and port.  A trailing path
	 *                                is dropped. If the port is missing 80 is assumed
	 * @param credentials             authentication information
	 * @param sAuthenticationProtocol the authentication protocol (e.g. Basic)
	 * @return a WebdavConnection30 that will speak to the connection
	 * @throws UnknownHostException sServer can't be resolved to an IP address
	 */
	public static WebdavConnection30 getWebdavInstance(String sProtocolServerAndPort,
	                                                   ICredentials credentials,
	                                                   String sAuthenticationProtocol)
			throws UnknownHostException {
		// break the string into pieces
		String sProto = null,
				sServer = null,
				sPort = null;
		int iProtoEnd = sProtocolServerAndPort.indexOf("://");
		// Without "://" the protocol cannot be told apart from the server, so the string is
		// rejected before any lookup.
		if (-1 == iProtoEnd) {
			// if there is no protocol then bail
			throw new IllegalArgumentException("missing protocol: " + sProtocolServerAndPort);
		}
		sProto = sProtocolServerAndPort.substring(0, iProtoEnd);

		// The search starts after "://" so the scheme's own colon is skipped. The first later
		// colon is taken as the start of the port.
		int iServerEnd = sProtocolServerAndPort.indexOf(":", iProtoEnd + 3);
		if (-1 != iServerEnd) {
			// we have a port, go get it
			sServer = sProtocolServerAndPort.substring(iProtoEnd + 3, iServerEnd);
			int iPortEnd = sProtocolServerAndPort.indexOf("/", iServerEnd + 1);
			if (-1 == iPortEnd) {
				sPort = sProtocolServerAndPort.substring(iServerEnd + 1);
			} else {
				sPort = sProtocolServerAndPort.substring(iServerEnd + 1, iPortEnd);
			}
		} else {
			// we don't have any port information
			iServerEnd = sProtocolServerAndPort.indexOf("/", iProtoEnd + 3);
			if (-1 == iServerEnd) {
				sServer = sProtocolServerAndPort.substring(iProtoEnd + 3);
			} else {
				sServer = sProtocolServerAndPort.substring(iProtoEnd + 3, iServerEnd);
			}
		}

		// if we didn't get any info on port then use 80
		int iPort = 80;
		// 80 is the default for every protocol, https included, so an https URL needs an explicit
		// port to reach anything else.
		if (null != sPort) {
			iPort = Integer.parseInt(sPort);
		}

		if (null != sProto && null != sServer) {
			return getWebdavInstance(sProto,
					sServer,
					iPort,
					credentials,
					sAuthenticationProtocol);
		} else {
			// we don't have enough information to continue
			throw new IllegalArgumentException("bad url: " + sProtocolServerAndPort);
		}
	}

	/**
	 * Tells this object wether it should pool parsers at the WebDavResponse level (rather than pooling, each WebDavResponse
	 * creates and discards a parser).
	 *
	 * @param bPool true/false; the default is true
	 */
	public void setPoolParsers(boolean bPool) {
		m_bPoolParsers = bPool;
	}

	/**
	 * Tells this object wether it should pool parser factories at the WebDavResponse level (rather than pooling, each WebDavResponse
	 * creates and discards a parser factory).
	 * Note that, if you make this false, you will implicitly make setPoolParsers false.
	 *
	 * @param bPool true/false; the default is true
	 */
	public void setPoolParserFactories(boolean bPool) {
		m_bPoolParserFactories = bPool;
		// Turning it back on later does not restore parser pooling; setPoolParsers(true) has to be
		// called again.
		if (false == m_bPoolParserFactories) {
			// don't allow pooled parsers with non-pooled parser factories
			m_bPoolParsers = false;
		}
	}

	/**
	 * This does a webdav propfind for all properties on the file (this is simpler than propfind()).
	 * @param sFile the file to propfind.
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 propfindAll(String sFile) throws HttpException {
		return propfind(sFile,
				"allprop",
				-1);
	}

	/**
	 * This does a webdav propfind for all properties on the file (this is simpler than propfind()).
	 * @param sFile the file to propfind.
	 * @param iDepth how deeply to follow directory structures. If the value is -1 default depth processing applies.
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 propfindAll(String sFile, int iDepth) throws HttpException {
		return propfind(sFile,
				"allprop",
				iDepth);
	}

	/**
	 * This does a webdav propfind for all property names on the file.
	 * @param sFile the file to propfind.
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 propfindNames(String sFile) throws HttpException {
		return propfind(sFile,
				"propname",
				-1);
	}

	/**
	 * This does a webdav propfind for all property names on the file.
	 * @param sFile the file to propfind.
	 * @param iDepth how deeply to follow directory structures. If the value is -1 default depth processing applies.
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 propfindNames(String sFile, int iDepth) throws HttpException {
		return propfind(sFile,
				"propname",
				iDepth);
	}

	/**
	 * This does a webdav propfind for all property names or values or all property names on the file. The type of request
	 * is given by sCommand
	 * @param sFile the file to propfind.
	 * @param sCommand what to fetch (for example, all properties, all property names, etc)
	 * @param iDepth how deeply to follow directory structures. If the value is -1 default depth processing applies.
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 propfind(String sFile, String sCommand, int iDepth) throws HttpException {
		XmlPrinter printer = new XmlPrinter();

		// format the required namespaces
		HashMap attributes = formatNamespaces(null);
		// Each writeElement with 0 is closed by a matching call with 1 in reverse order. Keep any
		// added element inside that nesting.
		printer.writeElement(s_DAVNameSpace, attributes, "propfind", 0);

		// sCommand is written as an element name in the DAV namespace, so it has to be a valid one
		// such as "allprop" or "propname".
		printer.writeProperty(s_DAVNameSpace, sCommand);

		printer.writeElement(s_DAVNameSpace, "propfind", 1);

		// -1 omits the Depth header so the server's default depth applies. Any other value, e.g. 0
		// or 1, is sent as its decimal string.
		return sendRequest(sFile,
				"PROPFIND",
				-1 == iDepth ? null : new String[][]{{"Depth", (new Integer(iDepth)).toString()}},
				printer.toString());
	}

    /**
     * This does a webdav propfind for a property on the file (this is simpler than propfind()).
     *
     * @param sFile      the file to propfind.
     * @param sNamespace the property's namespace prefix
     * @param sURI       the property's namespace URI
     * @param sProp      the property's name
     * @param iDepth     how deeply to follow directory structures. If the value is -1 default depth processing applies.
     * @return the response from the server
     * @throws HttpException if a transport error occurs for the http protocol
     */
    public WebdavResponse30 propfind(String sFile, String sNamespace, String sURI, String sProp, int iDepth) throws HttpException {
        HashMap namespaces = new HashMap();
        // With a null or empty URI only the DAV declaration is sent, so sNamespace then has to be
        // "DAV" to be declared.
        if (sURI != null && sURI.length() != 0) namespaces.put(sNamespace, sURI);
        LinkedList props = new LinkedList();
        // The value is empty because a propfind only names the properties it asks for.
        Property prop = new Property(sNamespace, sProp, "");
        props.add(prop);
        return propfind(sFile,
                namespaces,
                props,
                iDepth);
    }

    /**
     * This does a webdav propfind with the given list of properties (this is simpler than propfind()).
     *
     * @param sSource     the file to propfind.
     * @param namespaces  A map of String namspace prefixes to String namespace URIs that will be mapped to the properties to propfind.
     * @param properties  A collection of Property objects used to construct the propfind request
     * @param iDepth      how deeply to follow directory structures. If the value is -1 default depth processing applies.
     * @return the response from the server
     * @throws HttpException if a transport error occurs for the http protocol
     */
    public WebdavResponse30 propfind(String sSource, Map namespaces, Collection properties, int iDepth) throws HttpException {
        return propfind(sSource,
                namespaces,
                properties,
                (iDepth == -1 ? null : new String[][]{{"Depth", (new Integer(iDepth)).toString()}})
        );
    }


	/**
	 * This does a webdav propfind with the given list of properties (this is simpler than propfind()).
	 * @param sSource the file to propfind.
	 * @param namespaces A map of String namspace prefixes to String namespace URIs that will be mapped to the properties to propfind.
	 * @param properties A collection of Property objects used to construct the propfind request
	 * @param headers the headers to send to the server.  Each entry in the array is a two element array - the first is the name and the second is the value
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 propfind(String sSource, Map namespaces, Collection properties, String[][] headers) throws HttpException {
		XmlPrinter printer = new XmlPrinter();
		HashMap attributes = formatNamespaces(namespaces);
		// The literal "DAV" equals s_DAVNameSpace and the xmlns:DAV prefix that formatNamespaces
		// always declares.
		printer.writeElement("DAV", attributes, "propfind", 0);
		printer.writeElement("DAV", "prop", 0);
		// With null or no properties an empty prop element is still sent.
		if (properties != null && !properties.isEmpty()) {
			Iterator propertiesIt = properties.iterator();
			while (propertiesIt.hasNext()) {
				Property prop = (Property) propertiesIt.next();
				printer.writeProperty(prop.getNamespace(), prop.getName());
			}
		}
		printer.writeElement("DAV", "prop", 1);
		printer.writeElement("DAV", "propfind", 1);

		return sendRequest(sSource,
				"PROPFIND",
				headers,
				printer.toString());
	}

	/**
	 * This does a webdav copy of the given source file to the destination file.  Note that this is not a file copy but
	 * a server-copy.  The destination file will not be overwritten if it already exists.
	 * @param sSourceFile the path to the source object (file or collection).
	 * @param sDestinationFile the path to the destination - a full url.
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 copy(String sSourceFile, String sDestinationFile) throws HttpException {
		return copy(sSourceFile, sDestinationFile, false);
	}

	/**
	 * This does a webdav copy of the given source file to the destination file.  Note that this is not a file copy but
	 * a server-copy.
	 * @param sSourceFile the path to the source object (file or collection).
	 * @param sDestinationFile the path to the destination - a full url.
	 * @param bOverwrite wether to overwrite the destination if it exists
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 copy(String sSourceFile, String sDestinationFile, boolean bOverwrite) throws HttpException {
		// Overwrite is sent as "T" or "F" as WebDAV defines it. "F" asks the server to fail rather
		// than replace an existing destination.
		String[][] headers = new String[][]{{"Destination", sDestinationFile},
				{"Overwrite", bOverwrite ? "T" : "F"}};
		return copy(sSourceFile, headers);
	}

	/**
	 * This does a webdav copy on the given source file using the given headers.  Note that this is not a file copy but
	 * a server-copy.
	 * @param sSourceFile the path to the source object (file or collection).
	 * @param headers the headers to send to the server.  Each entry in the array is a two element array - the first is the name and the second is the value
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 copy(String sSourceFile, String[][] headers) throws HttpException {
		// A caller passing its own headers must include Destination itself; only the content type
		// is ever added.
		return sendRequest(sSourceFile, "COPY", headers);
	}

	/**
	 * This does a webdav move of the given source file to the destination file.  The destination file will not be
	 * overwritten if it already exists.
	 * @param sSourceFile the path to the source object (file or collection).
	 * @param sDestinationFile the path to the destination - a full url.
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 move(String sSourceFile, String sDestinationFile) throws HttpException {
		return move(sSourceFile, sDestinationFile, false);
	}

	/**
	 * This does a webdav move of the given source file to the destination file.
	 * @param sSourceFile the path to the source object (file or collection).
	 * @param sDestinationFile the path to the destination - a full url.
	 * @param bOverwrite wether to overwrite the destination if it exists
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 move(String sSourceFile, String sDestinationFile, boolean bOverwrite) throws HttpException {
		// sDestinationFile is sent as given in the Destination header, so it must be a full URL,
		// not a path.
		String[][] headers = new String[][]{{"Destination", sDestinationFile},
				{"Overwrite", bOverwrite ? "T" : "F"}};
		return move(sSourceFile, headers);
	}

	/**
	 * This does a webdav move on the given source file using the given headers.
	 * @param sSourceFile the path to the source object (file or collection).
	 * @param headers the headers to send to the server.  Each entry in the array is a two element array - the first is the name and the second is the value
	 * @return the response from the server
	 *
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 move(String sSourceFile, String[][] headers) throws HttpException {
		return sendRequest(sSourceFile, "MOVE", headers);
	}

    /**
     * This creates the given collection (a.k.a. directory)
     *
     * @param sFile name of the collection
     * @return the response from the server
     * @throws HttpException if a transport error occurs for the http protocol
     */
    public WebdavResponse30 mkcol(String sFile) throws HttpException {
        // The empty body becomes zero bytes, but the XML content type header is still added.
        return sendRequest(sFile, "MKCOL", null);
    }

    /**
     * This creates the given collection (a.k.a. directory) and sets properties in the same request
     *
     * @param sFile       name of the collection
     * @param namespaces  A map of String namspace prefixes to String namespace URIs that will be mapped to the properties
     * @param properties  A collection of Property objects used to construct the mkcol request
     * @return the response from the server
     * @throws HttpException if a transport error occurs for the http protocol
     */
    public WebdavResponse30 mkcol(String sFile, Map namespaces, Collection properties) throws HttpException {
        XmlPrinter printer = new XmlPrinter();

        HashMap attributes = formatNamespaces(namespaces);
        printer.writeElement(s_DAVNameSpace, attributes, "propertyupdate", 0);
        printer.writeElement(s_DAVNameSpace, "set", 0);

        // properties must not be null. Each property gets its own prop element, all inside one
        // set.
        for (Iterator propsIt = properties.iterator(); propsIt.hasNext();) {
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
	 * This does a webdav propertyupdate for the given properties
	 * @param sFile name of the collection
	 * @param namespaces A map of String namspace prefixes to String namespace URIs that will be mapped to the properties to propfind.
	 * @param properties the properties to set
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 proppatch(String sFile,
	                                Map namespaces,
	                                Collection properties)
			throws HttpException {
		// With null headers only the added content type header is sent.
		return proppatch(sFile, namespaces, properties, null);
	}

	/**
	 * This does a webdav propertyupdate for the given properties
	 * @param sFile name of the collection
	 * @param namespaces A map of String namspace prefixes to String namespace URIs that will be mapped to the properties to propfind.
	 * @param properties the properties to set
	 * @param headers the headers to send to the server.  Each entry in the array is a two element array - the first is the name and the second is the value
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 proppatch(String sFile,
	                                Map namespaces,
	                                Collection properties,
	                                String[][] headers)
			throws HttpException {
		XmlPrinter printer = new XmlPrinter();

		HashMap attributes = formatNamespaces(namespaces);
		printer.writeElement(s_DAVNameSpace, attributes, "propertyupdate", 0);

		// properties must not be null. Each property gets its own set or remove block in iteration
		// order, and WebDAV applies them in document order, so with two changes to one property
		// the later one wins.
		for (Iterator propsIt = properties.iterator(); propsIt.hasNext();) {
			Property prop = (Property) propsIt.next();
			// properties marked for removal or without a value are removed
			if (prop.isRemove() || null == prop.getValue()) {
				// A null value means remove, so to set an empty value pass an empty string, not
				// null.
				printer.writeElement(s_DAVNameSpace, "remove", 0);
				printer.writeElement(s_DAVNameSpace, "prop", 0);
				printer.writeProperty(prop.getNamespacePrefix(), prop.getName());
				printer.writeElement(s_DAVNameSpace, "prop", 1);
				printer.writeElement(s_DAVNameSpace, "remove", 1);
			} else {
				printer.writeElement(s_DAVNameSpace, "set", 0);
				printer.writeElement(s_DAVNameSpace, "prop", 0);
				printer.writeProperty(prop.getNamespacePrefix(),
						prop.getName(),
						prop.getAttributes(),
						prop.getValue());
				printer.writeElement(s_DAVNameSpace, "prop", 1);
				printer.writeElement(s_DAVNameSpace, "set", 1);
			}
		}
		printer.writeElement(s_DAVNameSpace, "propertyupdate", 1);

		return sendRequest(sFile, "PROPPATCH", headers, printer.toString());
	}

	/**
	 * This does a webdav delete for the given collection (can be a directory or a file).
	 * @param sFile name to file/directory to delete
	 * @return the response from the server
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public WebdavResponse30 delete(String sFile) throws HttpException {
		return sendRequest(sFile, "DELETE", null);
	}

	/**
	 * Checks whether the given URL exists on the server.
	 *
	 * @param sFile the file to check
	 * @return an indication of whether the file exists or not
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public boolean fileExists(String sFile) throws HttpException {
		// do a head to see if the file exists
		HttpResponse response = executeMethod("HEAD",
				sFile,
				null,
				null,
				null,
				null);

		// examine the result
		return 404 != response.getStatusCode();
	}

	/**
	 * This sends the given information to the webdav server as an xml document.  No xml parsing is done on the output stream (although
	 * it is assumed that the stream parses).
	 * This method will add a content type to the headers if one has not been specified already.
	 * @param sFile the target of this operation
	 * @param sMethod the request to send (e.g. PROPFIND, PROPPATCH)
	 * @param headers the headers to send to the server.  Each entry in the array is a two element array - the first is the name and the second is the value
	 * @return a WebdavResponse30 object with the server information; an empty body is sent
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	protected WebdavResponse30 sendRequest(String sFile,
	                                       String sMethod,
	                                       String[][] headers)
			throws HttpException {
		// The empty body still goes through the four-argument form, so the content type header is
		// added here too.
		return sendRequest(sFile, sMethod, headers, "");
	}

	/**
	 * This sends the given information to the webdav server as an xml document.  No xml parsing is done on the output stream (although
	 * it is assumed that the stream parses).
	 * This method will add a content type to the headers if one has not been specified already.
	 * @param sFile the target of this operation
	 * @param sMethod the request to send (e.g. PROPFIND, PROPPATCH)
	 * @param headers the headers to send to the server.  Each entry in the array is a two element array - the first is the name and the second is the value
	 * @param sBody the body of the message to send.  UTF-8 encoding will be forced on the text when sent.
	 * @return a WebdavResponse30 object with the server information
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	protected WebdavResponse30 sendRequest(String sFile,
	                                       String sMethod,
	                                       String[][] headers,
	                                       String sBody)
			throws HttpException {
		// tells if we need to add a 'content type' header for the caller
		boolean bAddContentType = true;

		String[][] finalHeaders = null;
		// Each row must be a non-null two-element array with a non-null name, or the scan below
		// throws NullPointerException.
		if (null != headers) {
			// see if there is a content type header already
			for (int i = 0; i < headers.length; i++) {
				// The match ignores case, so "Content-Type" from the caller suppresses the
				// default.
				if (headers[i][0].equalsIgnoreCase("content-type")) {
					bAddContentType = false;
					break;
				}
			}
		}

		// Example: two caller headers without a content type give a three-row array whose last row
		// takes the added header.
		if (true == bAddContentType) {
			// copy the headers into the new headers and add the content type header
			finalHeaders = new String[(null == headers ? 0 : headers.length) + 1][2];
		} else {
			// copy the headers into the new headers
			finalHeaders = new String[(null == headers ? 0 : headers.length)][2];
		}

		// add any header that need to be added
		if (null != headers) {
			// Only row references are copied, so the caller's array is never modified. The added
			// content type goes into the fresh last row, which the copy does not reach.
			System.arraycopy(headers, 0, finalHeaders, 0, headers.length);
		}

		if (true == bAddContentType) {
			finalHeaders[finalHeaders.length - 1][0] = "Content-type";
			finalHeaders[finalHeaders.length - 1][1] = "text/xml; charset=utf-8";
		}

		try {
			// The cast relies on executeMethod in this class passing a new WebdavResponse30 to
			// HttpConnection. "UTF8" is Java's name for UTF-8.
			return (WebdavResponse30) executeMethod(sMethod,
					sFile,
					finalHeaders,
					null, // no input stream for the data
					sBody.getBytes("UTF8"),
					null);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only satisfies the checked exception
			// that getBytes(String) declares.
			throw new WebdavException(e);
		}
	}

	/**
	 * Executes the given HTTP method and returns the response to it.
	 * This is very low-level and should only be used for operations that are otherwise not supported by the API.
	 *
	 * @param sMethod        the method
	 * @param sPath          the url
	 * @param headers        An array size two of name/value header pairs that will formatted and sent to the server
	 * @param body           an optional request body (null if nothing)
	 * @param bodyData       optional data for request body (null if none)
	 * @param formData       optional simple form data (null if none)
	 * @return the response
	 * @throws HttpException if a transport error occurs for the http protocol
	 */
	public HttpResponse executeMethod(String sMethod,
	                                  String sPath,
	                                  String[][] headers,
	                                  InputStream body,
	                                  byte[] bodyData,
	                                  String[][] formData)
			throws HttpException {
		// A new response object per call, so two requests never share one.
		return super.executeMethod(sMethod,
				sPath,
				headers,
				body,
				bodyData,
				formData,
				new WebdavResponse30());
	}

	/**
	 * This is an internal method for formatting namespaces prefixes and uris for the XmlPrinter
	 * @param namespaces the namespaces prefixes and uris as a java.util.Map
	 * @return the namespaces formatted as required by the XmlPrinter genarator
	 */
	protected HashMap formatNamespaces(Map namespaces) {
		// Example: {"Z" -> "urn:x"} becomes {"xmlns:Z" -> "urn:x", "xmlns:DAV" -> "DAV:"}. Null or
		// empty input gives just the DAV declaration.
		HashMap attributes = new HashMap();
		if (namespaces == null || namespaces.isEmpty()) {
			attributes.put("xmlns:DAV", "DAV:");
		} else {
			Set namespacesSet = namespaces.entrySet();
			Iterator itNamespaces = namespacesSet.iterator();
			while (itNamespaces.hasNext()) {
				Map.Entry nsEntry = (Map.Entry) itNamespaces.next();
				StringBuffer buffer = new StringBuffer();
				buffer.append("xmlns:");
				buffer.append((String) nsEntry.getKey());
				// Keys and values must be Strings, or the casts throw ClassCastException.
				attributes.put(buffer.toString(), (String) nsEntry.getValue());
			}
			// A caller-supplied "DAV" prefix is kept with its own URI rather than replaced.
			if (!attributes.containsKey("xmlns:DAV")) attributes.put("xmlns:DAV", "DAV:");
		}
		return attributes;
	}
}
