package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A DataSource backed by a byte array.
 */
public class ByteArrayDataSource implements DataSource
	{
	private byte[] m_data;
	private String m_sContentType;
	
	
	/**
	 * Leaves m_data null, so getInputStream throws IOException.
	 */
	ByteArrayDataSource()
		{
		}
	
	
	/**
	 * Create a new ByteArrayDataSource
	 * @param is the stream
	 * @param sContentType the content type
	 */
	public ByteArrayDataSource(InputStream is, String sContentType)
		{
		// Set before the copy, so the content type is kept even if reading fails.
		m_sContentType = sContentType;
		try
			{
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			IoUtility.copyStream(is, os, -1, true, true);
			m_data = os.toByteArray();
			}
		catch (IOException ioex)
			{
			// A read failure is only logged. m_data stays null, so it surfaces later as an
			// IOException from getInputStream.
			SystemLog.i().printStackTrace(ioex);
			}
		}
	
	
	/**
	 * c'tor
	 * @param data the byte array of data
	 * @param sContentType the content type
	 */
	public ByteArrayDataSource(byte[] data, String sContentType)
		{
		// The array is stored by reference, so later changes by the caller show up in the streams.
		m_data = data;
		m_sContentType = sContentType;
		}
	
	
	/**
	 * c'tor
	 * @param sData the string representing the data
	 * @param sContentType the type of data
	 */
	public ByteArrayDataSource(String sData, String sContentType)
		{
		// getBytes() without a charset uses the platform default encoding.
		m_data = sData.getBytes();
		m_sContentType = sContentType;
		}
		
	
	/**
	 * Get the stream.
	 * @return InputStream
	 */
	public InputStream getInputStream() throws IOException
		{
		if(null == m_data)
			{
			throw new IOException("no data available");
			}
		
		// Each call returns a new stream starting at the first byte, so the data can be read
		// repeatedly.
		return new ByteArrayInputStream(m_data);
		}

		
	/**
	 * Writing is not supported.
	 * @return OutputStream
	 * @throws IOException always
	 */
	public OutputStream getOutputStream() throws IOException
		{
		// This source is read-only.
		throw new IOException("operation not supported");
		}

		
	/**
	 * Get the ContentType
	 * @return the content type
	 */
	public String getContentType()
		{
		return m_sContentType;
		}

		
	/**
	 * Get the name of the data source.
	 * @return "ByteArrayDataSource"
	 */
	public String getName()
		{
		return "ByteArrayDataSource";
		}
	}
