package com.evtavel.util.http;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.Socket;

/**
 * A filtered input stream for use in HTTP communications.
 * <p>
 * Implements the RFC 2616 spec for chunked data decoding.
 *
 */
public class HttpInputStream
    extends FilterInputStream
{
    private Socket m_socket;
    private char[] m_lineBuffer;
    /**
     * Reused one-byte buffer, so the single-byte read goes through the same chunk decoding as the
     * array read.
     */
    private byte[] m_one = new byte[1];
    /**
     * Holds -1 while no chunk header has been read for the current chunk, otherwise the bytes
     * still left in it.
     */
    private long m_lChunkLen = -1;
    private boolean m_bEof = false;
    private boolean m_bChunked;
    private boolean m_bCloseSocketOnClose;

    /**
     * Construct an HTTP input stream that closes the socket when it is
     * closed.
     *
     * @param socket the socket from which data is to be retrieved
     *
     * @exception IOException if I/O error occurs obtaining the socket's
     *            input stream
     */
    public HttpInputStream(Socket socket)
        throws IOException
    {
        this(socket, true);
    }


    /**
     * Construct an HTTP input stream.
     *
     * @param socket the socket from which data is to be retrieved
     * @param bCloseSocketOnClose if true, the socket will be closed if
     *            this input stream is closed.  Otherwise, the socket will
     *            be left alone
     *
     * @exception IOException if I/O error occurs obtaining the socket's
     *            input stream
     */
    public HttpInputStream(
        Socket socket,
        boolean bCloseSocketOnClose)
        throws IOException
    {
        super(socket.getInputStream());

        m_bCloseSocketOnClose = bCloseSocketOnClose;

        m_socket = socket;
        m_bChunked = false;
    }


    /**
     * Indicate whether data is chunked (RFC 2616).
     *
     * @param bChunked <code>true</code> if data is HTTP chunked, <code>false</code>
     *            otherwise
     */
    public void setChunked(boolean bChunked)
    {
        m_bChunked = bChunked;
    }


    /**
     * Read a line of text, decoding request and header data as 8-bit
     * ISO-8859-1. The terminating <tt>'\r\n'</tt> is consumed and is not
     * included in the returned string. Note that empty lines are not
     * excluded from being read.
     * <p>
     * <b>Warning:</b> This method is highly inefficient and should b used
     * with care.
     *
     * @return the next line of text as a string. <code>null</code> is
     *         returned if the stream contains no further bytes.
     *
     * @exception IOException if an I/O error occurs while reading from
     *            the stream
     */
    public String readLine8bit()
        throws IOException
    {
        char[] buf = m_lineBuffer;

        if (buf == null)
            buf = m_lineBuffer = new char[128];

        int room = buf.length;
        int offset = 0;
        int c;

loop:
        while (true)
        {
            // Reads the underlying stream directly, bypassing chunk decoding. A line ends at '\n',
            // at a '\r', or at end of stream.
            switch (c = in.read())
            {
                case -1:
                case '\n':
                    break loop;

                case '\r':
                    // A '\r' not followed by '\n' still ends the line, and the peeked byte is
                    // pushed back for the next read. The first time this happens, 'in' is replaced
                    // by a PushbackInputStream, and every later read goes through it.
                    int c2 = in.read();

                    if ((c2 != '\n') && (c2 != -1))
                    {
                        if (! (in instanceof PushbackInputStream))
                            in = in = new PushbackInputStream(in);

                        ((PushbackInputStream) in).unread(c2);
                    }

                    break loop;

                default:
                    // room counts free slots. For example, a full 128-char buffer with offset 128
                    // drops room to -1 and grows to 256; room becomes 127 because the slot about
                    // to be filled is already counted.
                    if (--room < 0)
                    {
                        buf = new char[offset + 128];
                        room = buf.length - offset - 1;
                        System.arraycopy(m_lineBuffer, 0, buf, 0, offset);
                        m_lineBuffer = buf;
                    }

                    buf[offset++] = (char) c;
                    break;
            }
        }

        // Returns null only at end of stream with nothing read, so an empty line comes back as "".
        if ((c == -1) && (offset == 0))
            return null;

        return String.copyValueOf(buf, 0, offset);
    }


    /**
     * Read a byte from the chunked input stream. This method is only mod-
     * ified to return -1 when the the final chunk has been read.
     *
     * @return next byte of data from the chunked input stream,
     *         or -1 if the end of the stream is reached
     *
     * @exception IOException if an I/O error occurs while reading from
     *            the stream
     */
    public int read()
        throws IOException
    {
        if (m_bChunked)
        {
            int b = read(m_one, 0, 1);

            if (b == 1)
                return m_one[0] & 0xff;
        }
        else
            return super.read();

        return -1;
    }


    /**
     * Reads data from the chunked input stream. This method is only modified
     * to return -1 when the the final chunk has been read.
     *
     * @param buf the buffer into which the data is read
     * @param iOffset the start offset of the data
     * @param iLength the maximum number of bytes to read
     *
     * @return an <tt>int</tt> representing the number of bytes read, or
     *         -1 if this block is the final chunk
     *
     *
     * @exception IOException if an I/O error occurs while reading from
     *            the stream
     */
    public int read(byte[] buf, int iOffset, int iLength)
        throws IOException
    {
        if (m_bChunked)
        {
            if (m_bEof)
                return -1;

            // The chunk length is read lazily, at the start of each chunk.
            if (m_lChunkLen == -1)
                m_lChunkLen = Codecs.getChunkLength(in);

            if (m_lChunkLen > 0)
            {
                // Reads never cross the end of the current chunk, so the CRLF after the chunk data
                // is never handed to the caller.
                if (iLength > m_lChunkLen)
                    iLength = (int) m_lChunkLen;

                int iRcvd = in.read(buf, iOffset, iLength);

                if (iRcvd == -1)
                    throw new EOFException("Premature EOF encountered");

                m_lChunkLen -= iRcvd;

                if (m_lChunkLen == 0)
                {
                    // The two bytes ending the chunk are discarded unchecked. Resetting to -1
                    // makes the next call read a fresh chunk header.
                    in.read();  //  -- "\r"
                    in.read();  //  -- "\n"
                    m_lChunkLen = -1;
                }

                return iRcvd;
            }
            else
            {
                // A chunk length of 0 or less marks the end. Every later call returns -1 without
                // touching the stream.
                m_bEof = true;
                return -1;
            }
        }
        else
            return super.read(buf, iOffset, iLength);
    }


    /**
     * Skips over the specified number of bytes from the stream.
     *
     * @param lNum the number of bytes to skip
     *
     * @return the actual number of bytes skipped
     *
     * @exception IOException if an I/O error occurs while reading from
     *            the stream
     */
    public long skip(long lNum)
        throws IOException
    {
        if (m_bChunked)
        {
            if (lNum <= 0)
                return 0;

            // At most 4096 bytes, and no more than the rest of the current chunk, are skipped per
            // call, so callers must loop to skip more. Returns 0 at the end.
            int iLen = (int) Math.min(lNum, 4096);
            byte[] tmp = new byte[iLen];
            int iGot = read(tmp, 0, iLen);

            if (iGot > 0)
            {
                return iGot;
            }
            else
            {
                return 0;
            }
        }
        else
            return super.skip(lNum);
    }
    

    /**
     * Returns the number of bytes of data currently available through
     * the stream.
     *
     * @return the number of bytes of data currently available through
     *         the stream, or 0 if the final chunk has been read
     *
     * @exception IOException if an I/O error occurs while reading from
     *            the stream
     */
    public int available()
        throws IOException
    {
        if (m_bChunked)
        {
            if (m_bEof)
                return 0;

            // Bytes left in the current chunk are added to the underlying stream's own count.
            if (m_lChunkLen != -1)
                return (int)m_lChunkLen + in.available();
            else
                return in.available();
        }
        else
            return super.available();
    }


    /**
     * Close the HTTP input stream
     */
    public void close()
        throws IOException
    {
        // When this flag is false, close does nothing at all. A failure closing the stream is
        // swallowed so the socket close still runs.
        if (m_bCloseSocketOnClose)
        {
            try
            {
                super.close();
            }
            catch (IOException ioe)
            {}

            try
            {
                m_socket.close();
            }
            catch (IOException ioe)
            {}
        }
    }     // end public void close()
}
