/*
 * Builds HTTP/1.1 requests by hand over plain or SSL sockets to one server, optionally through a
 * proxy, adds Basic or NTLM Authorization headers, and reads each reply into an HttpResponse
 * created by reflection. The static getInstance overloads normalise the port, look up a shared LRU
 * cache keyed by protocol, server, port, username and password, and resolve the host only on a
 * miss. executeMethod runs an outer loop of redirect passes, each opening a socket through
 * getSocket, and an inner loop that writes the request and reads the response. handleRedirect
 * rewrites the per-call HttpConnParams in place, and isOriginalServer checks it before any
 * Authorization header is written. In NTLM mode the same socket carries a second round built from
 * the challenge that processAuthenticationResponse takes from the 401 reply.
 */
package com.evtavel.util.http;

import com.evtavel.util.IoUtility;
import com.evtavel.util.LruCache;
import com.evtavel.util.StringUtility;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.HttpConstants;
import org.apache.commons.httpclient.util.Base64;

/**
 * Sends HTTP requests to a single server, optionally through a proxy, with
 * Basic or NTLM authentication. A "Host" header is always written.
 */
public class HttpConnection implements Serializable
  {
  /**
   * Capacity handed to the LruCache that holds connections returned by getInstance.
   */
  private static final int CACHE_SIZE = 100;
  private static final int DEFAULT_PORT = 80;
  private static final int DEFAULT_SSL_PORT = 443;
  /**
   * Appended to every request line that executeMethod writes.
   */
  protected static final String HTTP_VERSION = "HTTP/1.1";

  private static final String WWW_AUTHENTICATE_HEADER = "WWW-Authenticate";
  private static final String WWW_AUTHORIZATION_HEADER = "Authorization";
  private static final String PROXY_AUTHENTICATE_HEADER = "Proxy-Authenticate";
  private static final String PROXY_AUTHORIZATION_HEADER = "Proxy-Authorization";

  /**
   * Number of connect attempts per address that getSocket makes while each attempt fails with
   * BindException.
   */
  private static final int MAX_SOCKET_BIND_RETRIES = 3;
  /**
   * The inner loop of executeMethod stops once iRetries reaches this value, so with 2 an NTLM
   * request goes out at most twice per redirect pass: first without a challenge, then answering
   * one.
   */
  private static final int MAX_NTLM_RETRIES = 2;
  /**
   * Bounds the outer loop of executeMethod to five passes, the original request plus up to four
   * redirected ones; a redirect on the last pass ends the loop and raises the exception at its
   * end.
   */
  private static final int MAX_REDIRECTS = 5;

  /**
   * executeMethod compares m_sAuthenticationProtocol with the NTLM value ignoring case, and any
   * other value produces a Basic header.
   */
  public static final String AUTHENTICATION_PROTOCOL_BASIC = "Basic";
  public static final String AUTHENTICATION_PROTOCOL_NTML = "NTLM";
  public static final String AUTHENTICATION_PROTOCOL_NTLM = "NTLM";

  /**
   * Either "http" or "https", as enforced by the public constructor; isOriginalServer compares it
   * with the current request target.
   */
  protected String m_sProtocol;
  /**
   * Resolved addresses of the server; each call copies this reference into its HttpConnParams, and
   * getSocket tries them in order.
   */
  protected InetAddress[] m_addresses;

  protected String m_sServerName;
  protected int m_iPort;
  /**
   * Stays null unless both username and password were non-blank at construction; while null, no
   * Authorization header is written.
   */
  protected ICredentials m_credentials;
  protected String m_sAuthenticationProtocol = AUTHENTICATION_PROTOCOL_BASIC;
  protected boolean m_bSSL;

  /**
   * Held as Object but only ever set to a SocketFactory: setSocketFactory rejects anything else,
   * including null, and getSocket installs the default SSL factory on the first https connect, so
   * that factory is reused afterwards.
   */
  private Object m_socketFactory;

  /**
   * Shared by all callers of getInstance and keyed by ConnCacheKey, so equal keys return the same
   * connection object.
   */
  private static final LruCache s_connCache = new LruCache(CACHE_SIZE);

  /**
   * Leaves every field at its default, so the protocol, addresses and port are unset.
   */
  protected HttpConnection()
    {
    }


  /**
   * Credentials are read through a cast to UsernamePasswordCredentials, so they must be of that
   * type or a subtype; a null value fails on the first getUserName call.
   */
  public HttpConnection(
    String sProtocol,
    String sServerName,
    InetAddress[] server,
    int iPort,
    ICredentials credentials,
    String sAuthenticationProtocol)
    {
    // The test is case-sensitive, so "HTTPS" is rejected here even though getInstance accepts it
    // when choosing the port.
    if(
         (!sProtocol.equals("http"))
      && (!sProtocol.equals("https"))
    )
      {
      throw new IllegalArgumentException("protocol " + sProtocol + " not supported");
      }
    m_sServerName = sServerName;
    m_sProtocol = sProtocol;
    m_addresses = server;
    if(sProtocol.equals("https"))
      {
      m_bSSL = true;
      }
    else
      {
      m_bSSL = false;
      }
    if(m_bSSL)
      {
      // A port of -1 means "use the default": https with -1 gives 443, http with -1 gives 80, and
      // an explicit 8443 is kept unchanged.
      m_iPort = iPort==-1
                  ? DEFAULT_SSL_PORT
                  : iPort
                  ;
      }
    else
      {
      m_iPort = iPort==-1
                  ? DEFAULT_PORT
                  : iPort
                  ;
      }
    // Blank username or password leaves m_credentials null, which later suppresses the
    // Authorization header entirely rather than sending empty values.
    if(
         !StringUtility.isBlank(((UsernamePasswordCredentials)credentials).getUserName())
      && !StringUtility.isBlank(((UsernamePasswordCredentials)credentials).getPassword())
    )
      {
      m_credentials = credentials;
      }

    m_sAuthenticationProtocol = sAuthenticationProtocol;
    }


  public HttpConnection(
    String sProtocol,
    String sServerName,
    InetAddress[] server,
    int iPort,
    String sUsername,
    String sPassword)
    {
    // Shortcut that wraps the username and password in UsernamePasswordCredentials and selects
    // Basic authentication.
    this(sProtocol, sServerName, server, iPort, new UsernamePasswordCredentials(sUsername, sPassword), AUTHENTICATION_PROTOCOL_BASIC);
    }


  /**
   * Returns the cached connection for the given protocol, server, port and
   * credentials, creating and caching a new one if none exists.
   */
  public static HttpConnection getInstance(
    String sProtocol,
    String sServer,
    int iPort,
    ICredentials credentials,
    String sAuthenticationProtocol) throws UnknownHostException
    {
    // Unlike the constructor, this protocol test ignores case.
    boolean bSSL = false;
    if(sProtocol.equalsIgnoreCase("https"))
      {
      bSSL = true;
      }
    else
      {
      bSSL = false;
      }

    if(bSSL)
      {
      // The port is normalised before the key is built, so a request for http with -1 and one for
      // http with 80 share a single cache entry.
      iPort = iPort==-1
        ? HttpConnection.DEFAULT_SSL_PORT
        : iPort;
      }
    else
      {
      iPort = iPort==-1
        ? HttpConnection.DEFAULT_PORT
        : iPort;
      }

    // The key keeps the protocol string exactly as given, together with the server, the normalised
    // port and the plain username and password.
    ConnCacheKey key = new ConnCacheKey(sProtocol, sServer, iPort, ((UsernamePasswordCredentials)credentials).getUserName( ), ((UsernamePasswordCredentials)credentials).getPassword( ));
    HttpConnection cachedConn = (HttpConnection)s_connCache.get(key);
    if(null != cachedConn)
      {
      return cachedConn;
      }
    // DNS lookup happens only on a cache miss; an UnknownHostException propagates before anything
    // is cached.
    InetAddress[] addresses = InetAddress.getAllByName(sServer);
    HttpConnection conn = new HttpConnection(sProtocol, sServer, addresses, iPort, credentials, sAuthenticationProtocol);
    s_connCache.put(key, conn);
    s_connCache.flush();
    return conn;
    }


  /**
   * Shortcut for Basic authentication with plain username and password.
   */
  public static HttpConnection getInstance(
    String sProtocol,
    String sServer,
    int iPort,
    String sUsername,
    String sPassword) throws UnknownHostException
    {
    return getInstance(sProtocol, sServer, iPort, new UsernamePasswordCredentials(sUsername, sPassword), AUTHENTICATION_PROTOCOL_BASIC);
    }


  public static HttpConnection getInstance(String sProtocolServerAndPort, String sUsername, String sPassword) throws UnknownHostException
    {
    return getInstance(sProtocolServerAndPort, new UsernamePasswordCredentials(sUsername, sPassword), AUTHENTICATION_PROTOCOL_BASIC);
    }


  public static HttpConnection getInstance(String sProtocolServerAndPort, ICredentials credentials, String sAuthenticationProtocol) throws UnknownHostException
    {
    String[] responses = parseProtoServerAndPort(sProtocolServerAndPort);
    int iPort = (responses[2]==null)
                  ? -1
                  : Integer.parseInt(responses[2])
                  ;
    return getInstance(responses[0], responses[1], iPort, credentials, sAuthenticationProtocol);
    }


  public String getProtocol()
    {
    return m_sProtocol;
    }


  public String getServer()
    {
    return m_sServerName;
    }


  public int getPort()
    {
    return m_iPort;
    }


  public boolean isSecure()
    {
    return m_bSSL;
    }


  public Object getSocketFactory()
    {
    return m_socketFactory;
    }


  /**
   * A null argument also fails the instanceof test, so the factory can never be reset to null
   * through this method.
   */
  public void setSocketFactory(Object socketFactory) throws HttpException
    {
    if(!(socketFactory instanceof javax.net.SocketFactory))
      {
      throw new HttpException("Invalid instance of javax.net.SocketFactory");
      }
    m_socketFactory = socketFactory;
    }


  // ----------------
  // executeMethod
  // ----------------

  public HttpResponse executeMethod(
    String sMethod,
    String sPath,
    String[][] headers,
    InputStream body,
    byte[] bodyData,
    String[][] formData) throws HttpException
    {
    // The overloads below fill in defaults: a fresh HttpResponse, redirect following turned on,
    // and no proxy.
    return executeMethod(sMethod, sPath, headers, body, bodyData, formData, new HttpResponse(), true);
    }


  public HttpResponse executeMethod(
    String sMethod,
    String sPath,
    String[][] headers,
    InputStream body,
    byte[] bodyData,
    String[][] formData,
    boolean bFollowRedirects) throws HttpException
    {
    return executeMethod(sMethod, sPath, headers, body, bodyData, formData, new HttpResponse(), bFollowRedirects);
    }


  public HttpResponse executeMethod(
    String sMethod,
    String sPath,
    String[][] headers,
    InputStream body,
    byte[] bodyData,
    String[][] formData,
    HttpResponse response) throws HttpException
    {
    return executeMethod(sMethod, sPath, headers, body, bodyData, formData, response, true);
    }


  public HttpResponse executeMethod(
    String sMethod,
    String sPath,
    String[][] headers,
    InputStream body,
    byte[] bodyData,
    String[][] formData,
    HttpResponse response,
    boolean bFollowRedirects) throws HttpException
    {
    // A null proxyParams makes executeMethod connect straight to the server.
    return executeMethod(sMethod, sPath, null, headers, body, bodyData, formData, response, bFollowRedirects);
    }


  public HttpResponse executeMethod(
    String sMethod,
    String sPath,
    ProxyParams proxyParams,
    String[][] headers,
    InputStream body,
    byte[] bodyData,
    String[][] formData) throws HttpException
    {
    return executeMethod(sMethod, sPath, proxyParams, headers, body, bodyData, formData, new HttpResponse(), true);
    }


  public HttpResponse executeMethod(
    String sMethod,
    String sPath,
    ProxyParams proxyParams,
    String[][] headers,
    InputStream body,
    byte[] bodyData,
    String[][] formData,
    HttpResponse response,
    boolean bFollowRedirects) throws HttpException
    {
    // Counts how many body sources were supplied; more than one is rejected, while none sends a
    // request that ends after the headers.
    int k = 0;
    if(null != body) { k++; }
    if(null != bodyData) { k++; }
    if(null != formData) { k++; }
    if(1 < k)
      {
      throw new IllegalArgumentException("specify only one of body, sBody or formData");
      }

    // ---- connection parameters that we'll use later to send the request
    boolean bIsProxied = proxyParams != null;
    // Starts as this connection's own target; handleRedirect mutates this object, so later passes
    // go to the redirect target while the fields of this connection stay unchanged.
    HttpConnParams connParams = new HttpConnParams(m_sProtocol, m_addresses, m_sServerName, m_iPort, m_bSSL);

    // ---- each pass of this loop sends the request once; a redirect breaks
    // ---- out of the inner loop and starts the next pass, anything else
    // ---- returns the response.
    int j;
    // j also appears in the error message, reporting how many redirect passes ran before a
    // failure.
    for(j = 0; j < MAX_REDIRECTS; j++)
      {
      Socket socket = null;
      try
        {
        // ---- open the socket and streams now so that we can communicate with
        // ---- the server with them.
        if(bIsProxied)
          {
          // With a proxy the socket goes to the proxy, and the request line then carries the
          // absolute target taken from connParams.
          socket = getSocket(proxyParams);
          }
        else
          {
          socket = getSocket(connParams);
          }
        OutputStream os = socket.getOutputStream( );
        socket.getInputStream( );
        // Buffered so the request line and headers leave in few writes; every point that waits for
        // a reply flushes first.
        DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(os));
        // Holds the NTLM challenge from a 401 reply; it is null in the first round and is passed
        // to the NTLM builder as is.
        String sChallenge = null;
        // Counts NTLM rounds on the current socket and starts again at zero on each redirect pass.
        int iRetries = 0;
        boolean bPut = false;
        // The method name is matched case-sensitively, so only "PUT" gets the hold-back-the-body
        // handling.
        if(sMethod.equals("PUT"))
          bPut = true;
        boolean bUseNTLM = m_sAuthenticationProtocol.equalsIgnoreCase(AUTHENTICATION_PROTOCOL_NTLM);

        int iQuestionIndex;
        // Each iteration writes one complete request on the same socket; continue sends the next
        // NTLM round, break moves on to the next redirect pass, and return hands the response to
        // the caller.
        while(true)
          {
          // the path may contain spaces and other characters that need
          // escaping. escape the part before any '?' and leave the query
          // string as it is...
          if(-1 != (iQuestionIndex = sPath.indexOf("?")))
            {
            // For "/my dir/f?q=a b" only "/my dir/f" is escaped with Codecs.escape, and "?q=a b"
            // is appended unchanged.
            String sFile = sPath.substring(0, iQuestionIndex);
            String sEscapedFile = new String(Codecs.escape(sFile.toCharArray( ), Codecs.escpdPathChar, true));
            String sRemaining = sPath.substring(iQuestionIndex);
            dos.writeBytes(sMethod + " " + (bIsProxied ? connParams.toString( ) : "") + sEscapedFile + sRemaining + " " + HTTP_VERSION + "\r\n");
            }
          else
            {
            dos.writeBytes(sMethod + " " + (bIsProxied ? connParams.toString( ) : "") + new String(Codecs.escape(sPath.toCharArray( ), Codecs.escpdPathChar, true)) + " " + HTTP_VERSION + "\r\n");
            }

          // write the host
          dos.writeBytes("Host: " + connParams.i_sServerName + ":" + connParams.i_iPort + "\r\n");

          // write the user agent
          dos.writeBytes(USER_AGENT_HEADER[0] + ": " + USER_AGENT_HEADER[1]);
          // Ends the User-Agent line, which is written without its own line break.
          dos.writeBytes("\r\n");

          // write Connection: close header
          if(!bUseNTLM || iRetries == 1)
            {
            // Sent for every non-NTLM request and for the second NTLM round; the first NTLM round
            // omits it so the server keeps the socket open for the challenge-response exchange.
            dos.writeBytes(CONNECTION_HEADER_CLOSE[0] + ": " + CONNECTION_HEADER_CLOSE[1]);
            dos.writeBytes("\r\n");
            }

          // write any headers; a PUT holds its body back for an interim
          // response only when the server is told to send one first
          boolean bWaitBeforeBody = bUseNTLM && iRetries < 1;
          if(null != headers)
            {
            for(int i = 0; i < headers.length; i++)
              {
              // A caller-supplied Expect header, matched ignoring case, also makes a PUT wait for
              // an interim reply before its body.
              if(headers[i][0].equalsIgnoreCase("Expect"))
                bWaitBeforeBody = true;
              // Only the first round of an NTLM PUT that carries a body rewrites a caller
              // Content-Length header to 0; all other headers pass through unchanged.
              if(bUseNTLM && bPut && iRetries < 1 && (body != null || bodyData != null || formData != null))
                {
                // When sending a Content-Length > 0 the first time for NTLM,
                // the server will read the Content-Length before issuing
                // a challenge. So, on the first attempt make Content-Length = 0.
                if(headers[i][0].equalsIgnoreCase("Content-Length"))
                  dos.writeBytes(headers[i][0] + ": " + 0 + "\r\n");
                else
                  dos.writeBytes(headers[i][0] + ": " + headers[i][1] + "\r\n");
                }
              else
                {
                dos.writeBytes(headers[i][0] + ": " + headers[i][1] + "\r\n");
                }
              }
            }

          // write an authorization header
          if(m_credentials != null && isOriginalServer(connParams) && !StringUtility.isBlank(m_credentials.getUserName( )) && !StringUtility.isBlank(m_credentials.getPassword( )))
            {
            // The header is written only while connParams still matches this connection's
            // protocol, server and port, so after a redirect to another host none is sent. In the
            // second NTLM round, response is the 401 from the first; if it holds no NTLM
            // challenge, that 401 goes back to the caller.
            if(bUseNTLM && response != null && response.getStatusCode( ) == 401)
              {
              sChallenge = processAuthenticationResponse(response);
              if(StringUtility.isBlank(sChallenge))
                {
                return response;
                }
              }

            // NTLM mode requires NTCredentials; any other type throws IllegalArgumentException,
            // which the catch below wraps in HttpException.
            if(bUseNTLM)
              dos.writeBytes(WWW_AUTHORIZATION_HEADER + ": " + authenticateUsingNTLMScheme(sChallenge, m_credentials));
            else
              dos.writeBytes(WWW_AUTHORIZATION_HEADER + ": " + authenticateUsingBasicScheme(m_credentials));
            dos.writeBytes("\r\n");
            }

          // write basic proxy authorization if specified
          if(bIsProxied && !StringUtility.isBlank(proxyParams.i_sProxyUsername) && !StringUtility.isBlank(proxyParams.i_sProxyPassword))
            {
            // Proxy credentials always use the Basic scheme, whatever m_sAuthenticationProtocol
            // says, and are sent only when both are non-blank.
            dos.writeBytes(PROXY_AUTHORIZATION_HEADER + ": " + authenticateUsingBasicScheme(proxyParams.i_sProxyUsername, proxyParams.i_sProxyPassword));
            dos.writeBytes("\r\n");
            }

          // write the body
          if(body != null)
            {
            // This blank line ends the headers; the stream branch writes no Content-Length of its
            // own, so any length must come from the caller's headers.
            dos.writeBytes("\r\n");

            // When sending a PUT, the first time it will not include the body.
            // If an intermediate response is received saying that authentication
            // is required then we can retry without continuing with the processing
            // of copying the body to the server.
            if(bPut && bWaitBeforeBody)
              {
              // Sends only the headers, then reads a reply with bIgnoreContinue false, unlike the
              // final read, so an interim status reaches the checks below.
              dos.flush( );
              response = initializeResponse(response, socket, true, false);
              if(response.getStatusCode( ) == 401)
                {
                // A 401 under Basic goes straight back to the caller; under NTLM, continue writes
                // a fresh request on the same socket until the retry limit is reached.
                if(!bUseNTLM || ++iRetries >= MAX_NTLM_RETRIES)
                  {
                  return response;
                  }
                continue;
                }
              else if(bFollowRedirects && (response.getStatusCode( ) == 301 || response.getStatusCode( ) == 302))
                {
                // A redirect seen before the body is sent retargets connParams, and break reaches
                // socket.close() below before the next pass.
                sPath = handleRedirect(connParams, response);
                break;
                }
              }

            IoUtility.copyStream(body, dos, -1, false, true);
            dos.flush( );
            }
          else if(bodyData != null)
            {
            // The length comes from the array itself, and the second line break ends the headers.
            dos.writeBytes("Content-Length: " + bodyData.length + "\r\n\r\n");

            // When sending a PUT, the first time it will not include the body.
            // If an intermediate response is received saying that authentication
            // is required then we can retry without continuing with the processing
            // of copying the body to the server.
            if(bPut && bWaitBeforeBody)
              {
              dos.flush( );
              response = initializeResponse(response, socket, true, false);
              if(response.getStatusCode( ) == 401)
                {
                if(!bUseNTLM || ++iRetries >= MAX_NTLM_RETRIES)
                  {
                  return response;
                  }
                continue;
                }
              else if(bFollowRedirects && (response.getStatusCode( ) == 301 || response.getStatusCode( ) == 302))
                {
                sPath = handleRedirect(connParams, response);
                break;
                }
              }

            dos.write(bodyData);
            dos.flush( );
            }
          else if(formData != null)
            {
            // Form fields are encoded into a query string by Codecs.nv2query and sent with the
            // form content type.
            String sQuery = Codecs.nv2query(formData);
            dos.writeBytes("Content-type: application/x-www-form-urlencoded\r\n");
            dos.writeBytes("Content-Length: " + sQuery.length( ) + "\r\n\r\n");

            // When sending a PUT, the first time it will not include the body.
            // If an intermediate response is received saying that authentication
            // is required then we can retry without continuing with the processing
            // of copying the body to the server.
            if(bPut && bWaitBeforeBody)
              {
              dos.flush( );
              response = initializeResponse(response, socket, true, false);
              if(response.getStatusCode( ) == 401)
                {
                if(!bUseNTLM || ++iRetries >= MAX_NTLM_RETRIES)
                  {
                  return response;
                  }
                continue;
                }
              else if(bFollowRedirects && (response.getStatusCode( ) == 301 || response.getStatusCode( ) == 302))
                {
                sPath = handleRedirect(connParams, response);
                break;
                }
              }

            dos.writeBytes(sQuery);
            dos.flush( );
            }
          else
            {
            // Without a body the request ends with the blank line.
            dos.writeBytes("\r\n");
            dos.flush( );
            }

          // Initialize the http response
          response = initializeResponse(response, socket, true, true);

          // Only 301 and 302 are followed; other 3xx statuses come back to the caller as normal
          // responses.
          if(bFollowRedirects && (response.getStatusCode( ) == 301 || response.getStatusCode( ) == 302))
            {
            sPath = handleRedirect(connParams, response);
            break;
            }
          // After the first NTLM round the 401 body is skipped by its Content-Length, so the next
          // read on the same socket starts at the new status line; when the length is unknown (-1)
          // nothing is skipped.
          if(bUseNTLM && iRetries == 0)
            {
            // Read the body's byte's before retrying
            int iContentLength = response.getContentLength( );
            if(-1 != iContentLength) response.getInputStream( ).skip(iContentLength);
            }
          // Non-NTLM requests return after their first response, NTLM requests after the second
          // round.
          if(!bUseNTLM || ++iRetries >= MAX_NTLM_RETRIES)
            {
            return response; // we're done.
            }
          }
        // Reached only after a break for a redirect, so the old socket is closed before the next
        // pass opens a new one; the return paths leave it open for the response to read.
        socket.close( );
        }
      catch(Exception e)
        {
        // Any failure in the pass, including argument errors from handleRedirect and reflection
        // errors from initializeResponse, is wrapped in HttpException along with the pass count
        // and the current target.
        if(socket != null)
          {
          try { socket.close( ); } catch(IOException ioe) { /* ignore */ }
          }
        throw new HttpException(e, "the socket could not be opened (redirect count=" + j + ", latest url=" + connParams + sPath + ")");
        }
      }
    // Reached only when every pass ended in a redirect.
    throw new HttpException("maximum number of redirects (5) exceeded");
    }


  // ---------------------
  // parseProtoServerAndPort
  // ---------------------

  /**
   * splits the given url into protocol, server and port (the port is null if
   * none is given).
   */
  private static String[] parseProtoServerAndPort(String sProtocolServerAndPort)
    {
    String[] response = new String[3];
    // parse out protocol, host, path
    int iProtoEnd = sProtocolServerAndPort.indexOf("://");
    if (-1 == iProtoEnd)
      {
      throw new IllegalArgumentException("missing protocol: " + sProtocolServerAndPort);
      }
    response[0] = sProtocolServerAndPort.substring(0, iProtoEnd);

    // at this point, we can have host:port or host. if we have host:port, we'll
    // process the host and port out separately.
    int iServerEnd = sProtocolServerAndPort.indexOf(":", iProtoEnd + 3);
    int iPathStart = sProtocolServerAndPort.indexOf("/", iProtoEnd + 3);
    if (-1 != iPathStart && iServerEnd > iPathStart)
      {
      iServerEnd = -1;
      }
    if (-1 != iServerEnd)
      {
      response[1] = sProtocolServerAndPort.substring((iProtoEnd + 3), iServerEnd);
      int iPortEnd = sProtocolServerAndPort.indexOf("/", iServerEnd + 1);
      if (-1 == iPortEnd)
        {
        response[2] = sProtocolServerAndPort.substring(iServerEnd + 1);
        }
      else
        {
        response[2] = sProtocolServerAndPort.substring(iServerEnd + 1, iPortEnd);
        }
      }
    else
      {
      // no port, so search for the end based on the "/" that begins the path
      iServerEnd = sProtocolServerAndPort.indexOf("/", iProtoEnd + 3);
      if (-1 == iServerEnd)
        {
        response[1] = sProtocolServerAndPort.substring(iProtoEnd + 3);
        }
      else
        {
        response[1] = sProtocolServerAndPort.substring(iProtoEnd + 3, iServerEnd);
        }
      }

    // parsing failed somewhere
    if (null == response[0] || null == response[1])
      {
      throw new IllegalArgumentException("bad url: " + sProtocolServerAndPort);
      }
    return response;
    }


  /**
   * tells whether the given parameters still point at the protocol, server
   * and port this connection was created for.
   */
  private boolean isOriginalServer(HttpConnParams params)
    {
    // Protocol and port must match exactly, while the server name is compared ignoring case.
    return m_sProtocol.equals(params.i_sProtocol)
      && m_iPort == params.i_iPort
      && (m_sServerName == null
            ? params.i_sServerName == null
            : m_sServerName.equalsIgnoreCase(params.i_sServerName));
    }


  // ---------------------
  // handleRedirect
  // ---------------------

  private String handleRedirect(HttpConnParams params, HttpResponse response) throws HttpException
    {
    // close the old response before following the redirect
    try
      {
      // Closed before following the redirect; the Location header is read afterwards from the same
      // response object, and errors from closing are ignored.
      response.close( );
      }
    catch(Exception e)
      {
      /* i don't care */
      }

    String sLocation = response.getHeader("Location");
    // try a lower case header name
    if (null == sLocation)
      {
      sLocation = response.getHeader("location");
      }
    if (null == sLocation)
      {
      throw new HttpException("unable to handle redirect because the Location header was not found in the response");
      }

    // The Location value must be an absolute URL containing "://", otherwise parsing throws
    // IllegalArgumentException, which executeMethod wraps.
    String[] responses = parseProtoServerAndPort(sLocation);

    if(!responses[0].equals("http") && !responses[0].equals("https"))
      {
      throw new IllegalArgumentException("unable to handle redirect because the protocol " + responses[0] + " is not supported");
      }

    // Mutates the caller's connParams in place, so the next pass, the Host header and
    // isOriginalServer all see the new target.
    params.i_sProtocol = responses[0];
    if(responses[0].equals("https"))
      {
      params.i_bSSL = true;
      }
    else
      {
      params.i_bSSL = false;
      }

    int iPort = (responses[2]==null)
                  ? -1
                  : Integer.parseInt(responses[2])
                  ;

  	// reset the port for the new connection
    if(params.i_bSSL)
    	{
      params.i_iPort = iPort==-1
				  				        ? DEFAULT_SSL_PORT
				  				        : iPort;
    	}
    else
    	{
      params.i_iPort = iPort==-1
				  				        ? DEFAULT_PORT
						  		        : iPort;
    	}

    try
      {
      URL sURL = new URL(sLocation); // the Location header holds an absolute URL
      // Resolution comes before the name is assigned, so a failed lookup leaves i_sServerName
      // unchanged and surfaces as HttpException.
      params.i_addresses = InetAddress.getAllByName(responses[1]);
      params.i_sServerName = responses[1];

      return sURL.getFile( );
      }
    catch (MalformedURLException mu)
      {
      throw new HttpException(mu, "unable to handle redirect because the URL specified in the Location header could not be parsed");
      }
    catch (UnknownHostException uhe)
      {
      throw new HttpException(uhe, "unable to handle redirect because the host specified in the Location header could not be resolved");
      }
    catch (Exception ex)
      {
      throw new HttpException(ex, "unable to handle redirect due to an exception while parsing the Location header");
      }
    }

  //----------------------------
  // authenticateUsingBasicScheme (Basic) - returns a string to be placed in the Authorization header for basic
  // authentication
  //----------------------------
  private String authenticateUsingBasicScheme(String sUsername, String sPassword)
    {
    // Builds "Basic " followed by the Base64 of "username:password"; for example "user" and "pass"
    // give "Basic dXNlcjpwYXNz". Blank values are rejected instead of being encoded.
    if (StringUtility.isBlank(sUsername))
      {
      throw new IllegalArgumentException("Username credential may not be null");
      }
    if (StringUtility.isBlank(sPassword))
      {
      throw new IllegalArgumentException("Password credential may not be null");
      }
    String sAuthString = sUsername + ":" + sPassword;
    return "Basic " + HttpConstants.getString(Base64.encode(HttpConstants.getBytes(sAuthString)));
    }

  /**
   * Accepts only UsernamePasswordCredentials and delegates to the string version.
   */
  private String authenticateUsingBasicScheme(ICredentials credentials)
    {
    if(!(credentials instanceof UsernamePasswordCredentials))
      {
      throw new IllegalArgumentException("Credentials must be instance of UsernamePasswordCredentials");
      }
    return authenticateUsingBasicScheme(credentials.getUserName( ),credentials.getPassword( ));
    }

  //--------------------------------------------------------
  // authenticateUsingNTLMScheme (NTLM) -- returns a string to be placed in the Authorization header for NTLM authentication
  //----------------------------
  private String authenticateUsingNTLMScheme(String sChallenge, String sUsername, String sPassword, String sHost, String sDomain) throws HttpException
    {
    // A new NTLM helper is created per call and receives the challenge, which is null in the first
    // round, together with the user, host and domain.
    if (StringUtility.isBlank(sUsername))
      {
      throw new IllegalArgumentException("Username credential must not be null");
      }
    if (StringUtility.isBlank(sPassword))
      {
      throw new IllegalArgumentException("Password credential must not be null");
      }

    NTLM ntlm = new NTLM( );
    return "NTLM " + ntlm.getResponseFor(sChallenge, sUsername, sPassword, sHost, sDomain);
    }

  /**
   * NTLM needs host and domain, which only NTCredentials carries, so other credential types are
   * rejected.
   */
  private String authenticateUsingNTLMScheme(String sChallenge, ICredentials credentials) throws HttpException
    {
    if(!(credentials instanceof NTCredentials))
      {
      throw new IllegalArgumentException("Credentials must be instance of NTCredentials");
      }
    return authenticateUsingNTLMScheme(
      sChallenge,
      credentials.getUserName( ),
      credentials.getPassword( ),
      ((NTCredentials)credentials).getHost( ),
      ((NTCredentials)credentials).getDomain( ));
  	}

  /**
   * Chooses the header builder from m_sAuthenticationProtocol ignoring case, and returns null for
   * any other protocol name.
   */
  private String authenticate(String sChallenge) throws HttpException
    {
    if(m_sAuthenticationProtocol.equalsIgnoreCase(AUTHENTICATION_PROTOCOL_BASIC))
      {
      return basic((UsernamePasswordCredentials) m_credentials);
      }
    else if(m_sAuthenticationProtocol.equalsIgnoreCase(AUTHENTICATION_PROTOCOL_NTLM))
      {
      return ntlm(sChallenge, (NTCredentials) m_credentials);
      }
    else
      {
      return null;
      }
    }

  /**
   * Unlike authenticateUsingBasicScheme, this checks only for null credentials, so blank usernames
   * or passwords are encoded as they are.
   */
  private static String basic(UsernamePasswordCredentials credentials)
    {
    if (credentials == null)
      {
      throw new IllegalArgumentException("Credentials must be specified and not null");
      }

    String authString = credentials.getUserName( ) + ":" + credentials.getPassword( );
    return "Basic " + HttpConstants.getString(Base64.encode(HttpConstants.getBytes(authString)));
    }

  private static String ntlm(String sChallenge, NTCredentials credentials) throws HttpException
    {
    if (credentials == null)
      {
      throw new IllegalArgumentException("Credentials must be specified and not null");
      }

    NTLM ntlm = new NTLM( );
    return "NTLM " + ntlm.getResponseFor(sChallenge, credentials.getUserName( ), credentials.getPassword( ), credentials.getHost( ), credentials.getDomain( ));
    }

  /**
   * Scans response headers whose names match WWW-Authenticate or Proxy-Authenticate exactly and
   * keeps the first value of the form "NTLM <data>"; "NTLM abc" yields "abc", while a bare "NTLM"
   * is discarded and the scan continues. Returns null when no such value exists.
   */
  private		String processAuthenticationResponse(HttpResponse response)
    {
    String sChallenge = null;

    if (response != null)
      {
      for(int i = 0; i < response.getHeaders( ).length; i++)
        {
        if(
          (response.getHeaders( )[i][0].equals(WWW_AUTHENTICATE_HEADER))
          ||
          (response.getHeaders( )[i][0].equals(PROXY_AUTHENTICATE_HEADER))
        )
          {
          sChallenge = response.getHeaders( )[i][1];
          // Looking for strings that look like: "NTLM <challenge>"
          if(!StringUtility.isBlank(sChallenge) && sChallenge.startsWith("NTLM") && sChallenge.length( ) > 4)
            {
            // extract the challenge string
            sChallenge = sChallenge.substring(sChallenge.indexOf(' ') + 1).trim( );
            break;
            }
          else
            {
            sChallenge = null;
            }
          }
        }
      }

    return sChallenge;
    }


  // ---------------------
  // getSocket
  // ---------------------
  private	Socket getSocket(HttpConnParams params) throws BindException, IOException, SocketException
    {
    // Tries each address up to three times. A BindException thrown after the third attempt is
    // itself a SocketException, so the outer catch moves on to the next address, and only the last
    // address's failure propagates; other IOExceptions escape at once. An empty address array
    // returns null.
    Socket socket = null;
    boolean bSocketOpened = false;
    for(int i = 0; i < params.i_addresses.length; i++)
      {
      try
        {
        // Try connecting 3 times before trying to connect to the next address
        for(int j = 0; j < MAX_SOCKET_BIND_RETRIES; j++)
          {
          try
            {
            if(params.i_bSSL)
              {
              if(m_socketFactory == null)
                {
	              // use the default SSL socket factory
	              m_socketFactory = SSLSocketFactory.getDefault( );
                }
              // The factory is cast to SocketFactory, which setSocketFactory guarantees for any
              // factory set there.
              socket = ((javax.net.SocketFactory) m_socketFactory).createSocket(params.i_addresses[i], params.i_iPort);
              }
            else
              {
              socket = new Socket(params.i_addresses[i], params.i_iPort);
              }
            // Disables Nagle's algorithm so small header writes are not delayed.
            socket.setTcpNoDelay(true);
            bSocketOpened = true;
            break;
            }
          catch (BindException be)
            {
            // Reset for try again
            if(j == MAX_SOCKET_BIND_RETRIES-1)
              {
              // generate the stack trace at the point it was actually thrown
              // so that it will be easier to debug, the trace will otherwise
              // be polluted by the stacks from however many retries and
              // addresses there are...
              be.fillInStackTrace( );
              throw be;
              }
            }
          }
        }
      catch (SocketException se)
        {
        // generate the stack trace at the point it was actually thrown
        // so that it will be easier to debug, the trace will otherwise
        // be polluted by the stacks from however many retries and
        // addresses there are...
        if(i == params.i_addresses.length-1)
          {
          // Resets the stack trace to this point before rethrowing, as the comment above explains.
          se.fillInStackTrace( );
          throw se;
          }
        }
      if(bSocketOpened) break;
      }
    return socket;
    }


  // ---------------------
  // initializeResponse
  // ---------------------
  private HttpResponse initializeResponse(
    HttpResponse response,
    Socket socket,
    boolean bCloseSocketOnClose,
    boolean bIgnoreContinue) throws IllegalAccessException,
                                    InstantiationException,
                                    InvocationTargetException,
                                    NoSuchMethodException
    {
    // Only the class of the given response is used: a new instance is created through its (Socket,
    // Boolean, Boolean) constructor, so any subclass must declare one, or NoSuchMethodException
    // results. The Class objects are looked up once and kept in the static fields.
    Constructor constructor = response.getClass( ).
      getDeclaredConstructor(
        socketClass       == null ? (socketClass = classForName("java.net.Socket")) : socketClass,
        booleanClass      == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass,
        booleanClass      == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass);
    if (!constructor.isAccessible( ))
      {
      constructor.setAccessible(true);
      }
    // Wraps the two flags as Boolean objects to match the constructor signature looked up above.
    return (HttpResponse) constructor.newInstance(socket, new Boolean(bCloseSocketOnClose), new Boolean(bIgnoreContinue));
    }


  /**
   * Header name and value pairs, written as "name: value" by executeMethod.
   */
  private static final String[] CONNECTION_HEADER_CLOSE = { "Connection", "Close" };
  private static final String[] USER_AGENT_HEADER = { "User-Agent", "Evtavel-HTTP/1.1" };
  private static final String[][] STANDARD_HEADERS = { CONNECTION_HEADER_CLOSE, USER_AGENT_HEADER };


  /**
   * Command-line check: zero or two arguments print the usage and exit; one argument connects
   * without credentials; three or more use the second and third as Basic credentials. It then
   * sends GET "/" and prints the response and its body.
   */
  public static void main(String[] args)
    {
    try
      {
      System.currentTimeMillis( );
      HttpConnection conn = null;
      if (0 == args.length || 2 == args.length)
        {
        System.out.println("usage: HttpConnection [url] <username> <password>");
        System.exit(0);
        }
      if (1 == args.length)
        {
        // The casts select the String overload; null username and password leave m_credentials
        // null, so no Authorization header is sent.
        conn = HttpConnection.getInstance(args[0], (String)null, (String)null);
        }
      else if (args.length > 2)
        {
        conn = HttpConnection.getInstance(args[0], args[1], args[2]);
        }

      HttpResponse response = conn.executeMethod("GET", "/", null, null, null, null);

      String sResponse = response.getBodyAsString( );

      System.out.println(response);
      System.out.println("-----");
      System.out.println(sResponse);
      }
    catch (Exception ex)
      {
      ex.printStackTrace( );
      }
    }


  /**
   * Filled lazily by initializeResponse and kept for later calls.
   */
  static Class socketClass;
  static Class booleanClass;


  /**
   * A missing class becomes NoClassDefFoundError, so callers need not catch a checked exception.
   */
  static Class classForName(String className)
    {
    try
      {
      return Class.forName(className);
      }
    catch (ClassNotFoundException e)
      {
      throw new NoClassDefFoundError(e.getMessage( ));
      }
    }


  /**
   * Cache key whose equals and hashCode use the same five fields: protocol and server compared
   * case-sensitively, username and password compared null-safely. equals casts its argument
   * without checking its type, and protocol and server must be non-null.
   */
  public static class ConnCacheKey
    {
    private String m_sProtocol;
    private String m_sServer;
    private int m_iPort;
    private String m_sUsername;
    private String m_sPassword;


    public ConnCacheKey(String sProto, String sServer, int iPort, String sUsername, String sPassword)
      {
      m_sProtocol = sProto;
      m_sServer = sServer;
      m_iPort = iPort;
      m_sUsername = sUsername;
      m_sPassword = sPassword;
      }


    public boolean equals(Object obj)
      {
      ConnCacheKey key = (ConnCacheKey)obj;
      return
        key.m_sProtocol.equals(m_sProtocol)
        &&
        key.m_sServer.equals(m_sServer)
        &&
        key.m_iPort == m_iPort
        &&
        strsAreEqual(key.m_sUsername, m_sUsername)
        &&
        strsAreEqual(key.m_sPassword, m_sPassword)
        ;
      }


    /**
     * Treats two nulls as equal and a null against a non-null as unequal; otherwise uses
     * String.equals.
     */
    public static final boolean strsAreEqual(String str1, String str2)
      {
      if(null == str1)
        {
        if(null == str2) { return true; }
        else { return false; }
        }
      if(null == str2)
        {
        if(null == str1) { return true; }
        else { return false; }
        }
      return str1.equals(str2);
      }


    /**
     * XORs the same fields that equals compares, with null credentials contributing 0, so equal
     * keys hash alike.
     */
    public int hashCode( )
      {
      return
        m_sProtocol.hashCode( )
        ^
        m_sServer.hashCode( )
        ^
        m_iPort
        ^
        (null == m_sUsername ? 0 : m_sUsername.hashCode( ))
        ^
        (null == m_sPassword ? 0 : m_sPassword.hashCode( ))
        ;
      }
    }


  /**
   * Describes the proxy that executeMethod connects to instead of the server, plus optional Basic
   * proxy credentials.
   */
  public static class ProxyParams extends HttpConnParams
    {
		String i_sProxyUsername = null;
		String i_sProxyPassword = null;


    /**
     * Creates proxy parameters without proxy credentials.
     */
    public ProxyParams(String sProxyProtocol, String sProxyHost, int iProxyPort) throws UnknownHostException
      {
      this(sProxyProtocol, sProxyHost, iProxyPort, null, null);
      }


    public ProxyParams(String sProxyProtocol, String sProxyHost, int iProxyPort, String sProxyUsername, String sProxyPassword) throws UnknownHostException
      {
      // The superclass starts with no addresses and SSL off; the lines below set SSL, the default
      // port and the resolved addresses.
      super(sProxyProtocol, null, sProxyHost, iProxyPort, false);
      if (StringUtility.isBlank(sProxyHost)) { throw new IllegalArgumentException("The proxy host name must not be null"); }
      // The proxy protocol is matched ignoring case; any value other than https, including a null
      // one, leaves the socket to the proxy unencrypted.
      if (!StringUtility.isBlank(sProxyProtocol) && sProxyProtocol.equalsIgnoreCase("https"))
        {
        i_bSSL = true;
        }
      // Any negative port picks the default, e.g. an https proxy with -1 gets 443.
      if(i_iPort < 0)
        {
        if(i_bSSL)
          {
          i_iPort = DEFAULT_SSL_PORT;
          }
        else
          {
          i_iPort = DEFAULT_PORT;
          }
        }
      // Resolved at construction, so an unknown proxy host fails here with UnknownHostException.
      i_addresses = InetAddress.getAllByName(sProxyHost);
      i_sProxyUsername = sProxyUsername;
      i_sProxyPassword = sProxyPassword;
      }
    }


  /**
   * Mutable target description that getSocket reads and handleRedirect rewrites during a single
   * executeMethod call.
   */
  static class HttpConnParams
    {
    String i_sProtocol;
    InetAddress[] i_addresses;
    String i_sServerName;
    int i_iPort;
    boolean i_bSSL;


    public HttpConnParams(String sProtocol, InetAddress[] addresses, String sServerName, int iPort, boolean bSSL)
      {
      i_sProtocol = sProtocol;
      i_addresses = addresses;
      i_sServerName = sServerName;
      i_iPort = iPort;
      i_bSSL = bSSL;
      }


    public String toString( )
      {
      StringBuffer buffer = new StringBuffer( );
      buffer.append(i_sProtocol);
      buffer.append("://");
      buffer.append(i_sServerName);
      buffer.append(":");
      buffer.append(i_iPort);
      return buffer.toString( );
      }
    }
  }
