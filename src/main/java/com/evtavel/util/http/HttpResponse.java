/*
 * Reads an HTTP response's status line and headers from a socket during construction and leaves
 * the body unread in an HttpInputStream, which callers drain through getBody, getBodyAsString or
 * getInputStream. The constructor parses lines with readLine8bit and can skip interim 100
 * responses. It stores headers as name/value pairs and turns on chunk decoding when
 * Transfer-Encoding is exactly chunked. Header lookups scan that array ignoring case, and close
 * acts on the socket alone.
 */
package com.evtavel.util.http;

import com.evtavel.util.IoUtility;
import com.evtavel.util.StringUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Parse and encapsulate the results of an HTTP request.
 */
public class HttpResponse
{
    /**
     * All the body accessors read from this one stream, so whatever one of them consumes is no
     * longer there for the others.
     */
    private HttpInputStream     m_is;
    private Socket              m_socket;
    private int                 m_iStatusCode;
    private String              m_sResponseMessage;
    /**
     * Holds one two-element array per header line in arrival order, with index 0 the name as sent
     * and index 1 the trimmed value. Duplicates are kept, and lookups return the first.
     */
    private String              m_headers[][];
    private boolean             m_bCloseSocketOnClose;
    
    /**
     * Leaves every field unset, so m_headers stays null, and getContentLength handles that by
     * returning -1.
     */
    protected HttpResponse()
    {
    }


    public HttpResponse(Socket socket)
        throws IOException
    {
        this(socket, true);
    }

    public HttpResponse(Socket socket, Boolean bCloseSocketOnClose)
        throws IOException
    {
        this(socket, bCloseSocketOnClose.booleanValue());
    }


    public HttpResponse(Socket socket, boolean bCloseSocketOnClose)
        throws IOException
    {
        this(socket, bCloseSocketOnClose, false);
    }
    

    public HttpResponse(Socket socket, Boolean bCloseSocketOnClose, Boolean bIgnoreContinue)
        throws IOException
    {
        this(socket, bCloseSocketOnClose.booleanValue(), bIgnoreContinue.booleanValue());
    }


    /**
     * When bIgnoreContinue is true, a status 100 response is read in full, headers included, and
     * the loop then starts over on the next status line. The status fields and m_headers end up
     * describing the last response read.
     */
    public HttpResponse(Socket socket,
                        boolean bCloseSocketOnClose,
                        boolean bIgnoreContinue)
        throws IOException
    {
        // create the HTTP input stream
        m_is = new HttpInputStream(socket, bCloseSocketOnClose);
        m_socket = socket;
        m_bCloseSocketOnClose = bCloseSocketOnClose;


        int iRead = 0;
        boolean bValidResponse = false;

        // read response status line
        HttpInputStream his = m_is;
        while (false == bValidResponse)
        {
            // read first status line
            String sStatusLine = his.readLine8bit();
            if (null == sStatusLine)
            {
                throw new IOException("socket closed unexpectedly while reading status line");
            }

            // Text before the first HTTP is dropped. The code is the text between the first and
            // second spaces, and the message is everything after the second, so HTTP/1.1 200 OK
            // gives 200 and OK. A line with no second space makes substring throw.
            int iStatusBegin = sStatusLine.indexOf("HTTP");
            sStatusLine = sStatusLine.substring(iStatusBegin);
            iStatusBegin = sStatusLine.indexOf(" ") + 1;
            int iStatusEnd = sStatusLine.indexOf(" ", iStatusBegin);
            String sResponseCode = sStatusLine.substring(iStatusBegin, iStatusEnd);
            m_iStatusCode = Integer.parseInt(sResponseCode);
            m_sResponseMessage = sStatusLine.substring(iStatusEnd + 1);

            // if ignore "Continue" responses and response is "Continue",
            // keep looking for final response
            if (100 != m_iStatusCode || !bIgnoreContinue)
            {
                bValidResponse = true;
            }


			// read headers
            boolean bNewLine = false;
            ArrayList headers = new ArrayList();
			while (true)
			{
				String sLine = his.readLine8bit();
				// The header block ends when StringUtility.isBlank accepts the line. The collected
				// list is then copied into m_headers, which replaces any headers kept from an
				// earlier 100 response.
				if (StringUtility.isBlank(sLine))
				{
					// convert header array list into String[][]
					m_headers = new String[headers.size()][];
					m_headers = (String[][])headers.toArray(m_headers);
					break;
				}			

				// The line is split at the first colon and only the value is trimmed, so
				// Content-Length: 42 gives the name Content-Length and the value 42.
				int iSep = sLine.indexOf(':');
				String sName = sLine.substring(0, iSep);
				String sValue = sLine.substring(iSep + 1).trim();
				String[] header = { sName, sValue };;
				headers.add(header);
			} // end while (true)
        } // end while (false == bValidResponse)


		// The header name is matched ignoring case, but the value must equal chunked exactly, or
		// decoding stays off.
		String sTransferEncoding = getHeader("Transfer-Encoding");
		if (!StringUtility.isBlank(sTransferEncoding))
		{
			if (sTransferEncoding.equals("chunked"))
			{
				m_is.setChunked(true);
			}
		}


    }


    /**
     * Retrieve the contents of the content-length header, if any
     *
     * @return the value of the content-length header
     */
    public int getContentLength()
    {
        // Returns -1 when there are no headers or no Content-Length header. Otherwise the first
        // matching value is parsed, and a non-numeric value throws NumberFormatException.
        String sContentLength = null;

        if (m_headers == null)
        {
            return -1;
        }
        
        for (int i = 0; i < m_headers.length; ++i)
        {
            if (m_headers[i][0].equalsIgnoreCase("Content-Length"))
            {
                sContentLength = m_headers[i][1];
                break;
            }
        }

        return (null == sContentLength ? -1 : Integer.parseInt(sContentLength));
    }


    public int getStatusCode()
    {
        return m_iStatusCode;
    }


    public String getResponseMessage()
    {
        return m_sResponseMessage;
    }

    
    /**
     * Returns the value of the first header whose name matches ignoring case, or null when none
     * does.
     */
    public String getHeader(String sHeaderName)
    {
        for (int i = 0; i < m_headers.length; ++i)
        {
            if (m_headers[i][0].equalsIgnoreCase(sHeaderName))
            {
                return m_headers[i][1];
            }
        }

        return null;
    }

    
    public int getHeaderAsInt()
    {
        return 0;
    }


    public String[][] getHeaders()
    {
        return m_headers;
    }

    /**
     * The bytes come through m_is, so they are chunk-decoded by HttpInputStream whenever the
     * constructor turned chunking on.
     */
    public byte[] getBody()
        throws IOException
    {
        return IoUtility.getBytesFromInputStream(m_is);
    }

    public String getBodyAsString()
        throws IOException
    {
        return IoUtility.getStringFromInputStream(m_is);
    }


    public InputStream getInputStream()
    {
        return m_is;
    }


    /**
     * Only the socket is closed, and only when the constructor was told to close it; an
     * IOException from close is ignored.
     */
    public void close()
    {
        if (null != m_socket)
        {
            if (m_bCloseSocketOnClose)
            {
                try
                {
                    m_socket.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }
    }     // end public void close()


    /**
     * Calls getContentLength, so a non-numeric Content-Length makes toString throw as well.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("{");
        buf.append("m_iStatusCode=");
        buf.append(m_iStatusCode);
        buf.append(";m_sResponseMessage=");
        buf.append(m_sResponseMessage);
        buf.append(";content-length=");
        buf.append(getContentLength());
        buf.append(";m_headers=");
        buf.append(m_headers == null ? "" : m_headers.toString());
        buf.append("}");

        return buf.toString();
    }
}
