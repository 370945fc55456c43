package com.evtavel.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Filter writer for filtering text on the basis of the text contained in each line.
 */
public abstract class TextLineFilterWriter extends FilterWriter
{
	//	StringBuffer for outstanding filter bits received but not processed.  We cannot just
	//	blurt out the filtered line directly, because receiving half of a line isn't enough
	//	to send it through the filter.
	private StringBuffer m_filterBuffer;

	// PrintWriter to write out filtered text.
	private PrintWriter m_outWriter;

	// line separator (CRLF or LF, dependent on OS)
	private static String m_sLineSeparator;
	static
	{
		m_sLineSeparator = System.getProperty("line.separator");
	}

	/**
	 * Constructor.
	 * @param out the underlying writer.
	 */
	public TextLineFilterWriter(Writer out)
	{
		super(out);
		m_filterBuffer = new StringBuffer();
		// println ends every output line with the platform separator, whatever ending the input
		// used. PrintWriter records write errors instead of throwing them.
		m_outWriter = new PrintWriter(out);
	}

	/**
	 * Writes a portion of the filtered text to the underlying stream.
	 *
	 * @param cBuffer character array containing the text to be filtered.
	 * @param iOffset offset within the character array at which filtered text begins.
	 * @param iLength length of the text to be read (not the same as size of the char array necessarily).
	 * @exception IOException
	 */
    public void write(char[] cBuffer, int iOffset, int iLength)
    throws IOException
    {
    	// Characters pile up until a '\n' completes a line. Only complete lines reach filterLine.
    	m_filterBuffer.append(cBuffer, iOffset, iLength);
    	processBuffer(false);
    }

    /**
     * Writes a single character to the stream to be filtered.
     *
	 * @param iChar character to be written.
     * @exception IOException.
     */
    public void write(int iChar)
    throws IOException
    {
    	m_filterBuffer.append((char) iChar);
    	processBuffer(false);
    }

    /**
     * Writes a text from a string to the stream to be filtered.
     *
     * @param sString string containing text to be filtered
     * @param iOffset offset of text to filter in the string.
     * @param iLength length of text to filter.
     */
    public void write(String sString, int iOffset, int iLength)
    throws IOException
    {
    	m_filterBuffer.append(sString.toCharArray(), iOffset, iLength);
    	processBuffer(false);
    }

    /**
     * Process all text to date and flush the underlying stream;
     */
    public void flush()
    throws IOException
    {
    	// An unterminated tail is emitted as a full line with its own separator. Flushing mid-line
    	// therefore splits that line in two.
    	processBuffer(true);
    	m_outWriter.flush();
    	m_filterBuffer.setLength(0);
    }

    /**
     * Process all text to date, then close the underlying stream.
     */
    public void close()
    throws IOException
    {
    	flush();
    	// Flushing first keeps a buffered partial line from being lost on close.
    	super.close();
    }

    /**
     * Implementer hook for filtering behavior.
     *
     * @param sInput string to be filtered.
     * @return string representing filtered output.
     */
    protected abstract String filterLine(String sInput);

    /*
     * Loop through the buffer of received characters to identify full
     * lines to send to the filter output stream.
     */
    private void processBuffer(boolean bLastLine)
    throws IOException
    {
    	// This works on a snapshot. The buffer itself is trimmed only once, after the loop.
    	String sBufferString = m_filterBuffer.toString();
    	int iLineBegin = 0;

    	//	Loop through the buffer of received characters.
    	while (true)
    	{
    		int iLineEnd;

    		//	If a full line cannot be found, leave because we are done.
    		if (-1 == (iLineEnd = sBufferString.indexOf((int)'\n', iLineBegin)))
	    	{
	    		//	However, if it's the end of all available data, then send out the final bit.
	    		if (bLastLine && iLineBegin < sBufferString.length())
	    		{
			    	String sInputLine = sBufferString.substring(iLineBegin);
    				m_outWriter.println(filterLine(sInputLine));
    				m_filterBuffer.setLength(0);
	    		}

	    		//	Otherwise leave and keep the buffer for later.
	    		else
	    		{
	    			// Consumed lines are dropped and the partial tail is kept. For example,
	    			// "ab\ncd" emits "ab" and keeps "cd".
	    			m_filterBuffer.delete(0, iLineBegin);
	    		}
	    		break;
	    	}

	    	//	Otherwise, a full line was processed.
	    	else
	    	{
		    	// Filter it, and send it on to the output stream.  Each line is
		    	// accompanied by a recreated line termination.
		    	if (iLineEnd > iLineBegin && '\r' == sBufferString.charAt(iLineEnd - 1))
		    	{
		    		iLineEnd--;
		    	}
		    	String sInputLine = sBufferString.substring(iLineBegin, iLineEnd);
    			m_outWriter.println(filterLine(sInputLine));

		    	// Increment the line begin position by 1 if we saw a LF only, or 2 if we
		    	// saw a CRLF.  This ensures the CRLF is not sent out in subsequent output for this stream.
		    	if ('\r' == sBufferString.charAt(iLineEnd))
		    	{
	    			iLineBegin = iLineEnd + 2;
		    	}
		    	else
		    	{
			    	iLineBegin = iLineEnd + 1;
		    	}
	    	}
	   	}
    }
}
