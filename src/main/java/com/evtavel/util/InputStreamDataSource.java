/*
 * Adapts an existing InputStream to the Activation Framework DataSource interface, with a settable
 * content type and name. Writing is not supported.
 */
package com.evtavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class InputStreamDataSource implements DataSource
{
	private String m_sContentType;
	private String m_sName;
	private InputStream m_is;


	//
	//	InputStreamDataSource(InputStream, String, String)
	//
	public InputStreamDataSource(InputStream is, String sContentType, String sName)
	{
		m_is = is;
		m_sContentType = sContentType;
		m_sName = sName;
	}

	
	//
	//	getContentType()
	//
	  public String getContentType()
	  {
		  return(m_sContentType);
	  }
	  
	  
	//
	//	setContentType(String)
	//
	public void setContentType(String sContentType)
	{
		m_sContentType = sContentType;
	}
	
	
	//
	//	getName()
	//
	public String getName()
	{
		return(m_sName);
	}
	
	
	//
	//	setName(String)
	//
	public void setName(String sName)
	{
		m_sName = sName;
	}
	
	
	//
	//	getInputStream()
	//
	public InputStream getInputStream()
	{
		// Returns the same stream object on each call, so its data can be read through only once
		// unless the stream supports reset. Closing the stream is left to the caller.
		return(m_is);
	}
	

	//
	//	getOutputStream()
	//
	public OutputStream getOutputStream() throws IOException
	{
		// Writing is unsupported, so any request for an output stream gets an IOException.
		throw(new IOException("operation not supported"));
	}  




 }
