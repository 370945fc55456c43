/*
 * An abstract servlet base with one helper that streams a byte array to an output stream, logs the
 * array size, and turns any failure into a ServletException.
 */
package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public abstract class ByteDataServlet extends HttpServlet
	{
	/**
	 * process the data
	 * @param os OutputStream
	 * @param data byte[]
	 * @throws ServletException
	 * @throws IOException
	 */
	public void processData(OutputStream os, byte[] data) throws ServletException, IOException
		{
		try
			{
			// With null data nothing is written, and the stream is closed here instead.
			if (null != data)
				{
				SystemLog.i().println("ByteDataServlet: actual array size " + data.length);
				
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				IoUtility.copyStream(bis, os, -1, true, true);
				}
			else
				{
				SystemLog.i().println("ByteDataServlet: null data, closing output stream");
				os.close();
				}
			}
		catch (Exception e)
			{
			// Any exception, including an IOException from the copy or the close, is logged and
			// then rethrown wrapped in a ServletException.
			SystemLog.i().printStackTrace(e);
			throw new ServletException(e);
			}
		}
	}
