/*
 * Exposes a fixed string as a read-only DataSource: each getInputStream call encodes the string
 * afresh into a new byte stream, using an explicit charset when one was given and the platform
 * default otherwise. The content type defaults to text/plain unless a constructor or setter
 * replaces it, and writing is refused with an IOException.
 */
package com.evtavel.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/*******************************************************************************
 * 
 * A read-only DataSource implementation backed by a String.
 *
 */
public class StringDataSource implements DataSource {

	private String m_sData;
	private String m_sContentType="text/plain";
	private String m_sAttachmentName;
        /**
         * Null unless the four-argument constructor sets it, and null means the platform default
         * charset is used.
         */
        private String m_sCharacterEncoding;

	public StringDataSource(String sData, String sAttachmentName) {
		m_sData = sData;
		m_sAttachmentName = sAttachmentName;
	}

	/**
	 * Passing a null content type here replaces the text/plain default with null.
	 */
	public StringDataSource(String sData, String sContentType, String sAttachmentName) {
		m_sData = sData;
		m_sContentType = sContentType;
		m_sAttachmentName = sAttachmentName;
	}

       	public StringDataSource(String sData, String sContentType, String sCharacterEncoding, String sAttachmentName) {
		m_sData = sData;
		m_sContentType = sContentType;
                m_sCharacterEncoding = sCharacterEncoding;
		m_sAttachmentName = sAttachmentName;
	}

	public String getContentType() {
		return m_sContentType;
	}
	
	public void setContentType(String sContentType) {
		m_sContentType = sContentType;
	}
	
	public String getName() {
		return m_sAttachmentName;
	}

	public void setName(String sName) {
		m_sAttachmentName = sName;
	}


	public InputStream getInputStream() throws UnsupportedEncodingException{
                if (null == m_sCharacterEncoding){
                    return new ByteArrayInputStream(m_sData.getBytes());
                } else {
                    // An unknown charset name surfaces here as UnsupportedEncodingException, not
                    // at construction.
                    return new ByteArrayInputStream(m_sData.getBytes(m_sCharacterEncoding));
                }
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("operation not supported");
	}

}
