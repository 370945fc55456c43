/*
 * Holds one WebDAV response entry: its href, the parts of its HTTP status line and a list of
 * properties. setStatusLine splits a raw status line into version, code and reason, and
 * getStatusLine and toString join them back together.
 */
package com.evtavel.util.webdav;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Response30 implements Serializable
{

	private String m_sHref;
	private String m_sHttpVersion;
	private int m_iStatusCode;
	private String m_sReasonPhrase;
	/**
	 * Properties are kept in the order addProperty receives them; getProperties hands out this
	 * same list, not a copy.
	 */
	private LinkedList m_properties = new LinkedList();

	/**
	 * Returns the href for this response
	 *
	 * @return String
	 */
	public String getHref()
	{
		return m_sHref;
	}

	/**
	 * Sets the href/path for this response.
	 *
	 * @param sHref The href to set
	 */
	public void setHref(String sHref)
	{
		m_sHref = sHref;
	}

	public String getHttpVersion()
	{
		return m_sHttpVersion;
	}

	public int getStatusCode()
	{
		return m_iStatusCode;
	}

	public String getReasonPhrase()
	{
		return m_sReasonPhrase;
	}

	/**
	 * Before setStatusLine runs, the fields are still null and 0, so this returns "null 0 null".
	 */
	public String getStatusLine()
	{
		StringBuffer buffer = new StringBuffer(128);
		buffer.append(m_sHttpVersion);
		buffer.append(" ");
		buffer.append(m_iStatusCode);
		buffer.append(" ");
		buffer.append(m_sReasonPhrase);

		return buffer.toString();
	}

	/**
	 * For "HTTP/1.1 207 Multi-Status", the version is "HTTP/1.1", the code is 207 and the reason
	 * is "Multi-Status"; text before "HTTP" is skipped.
	 */
	public void setStatusLine(String sStatusLine)
	{
		int iStatusBegin = sStatusLine.indexOf("HTTP");
		int iStatusEnd = sStatusLine.indexOf(" ", iStatusBegin);
		m_sHttpVersion = sStatusLine.substring(iStatusBegin, iStatusEnd);

		iStatusBegin = iStatusEnd + 1;
		// A line without a space after the code makes indexOf return -1, and substring then
		// throws.
		iStatusEnd = sStatusLine.indexOf(" ", iStatusBegin);
		String sStatusCode = sStatusLine.substring(iStatusBegin, iStatusEnd);
		m_iStatusCode = Integer.parseInt(sStatusCode);

		m_sReasonPhrase = sStatusLine.substring(iStatusEnd + 1);
	}

	/**
	 * Gets the properties for this response
	 *
	 * @return List
	 */
	public List getProperties()
	{
		return m_properties;
	}

	/**
	 * Adds a property to this response
	 *
	 * @param prop com.evtavel.util.webdav.Property
	 */
	public void addProperty(Property prop)
	{
		m_properties.add(prop);
	}

	/**
	 * For "D:href" this returns "href"; a name without a colon comes back unchanged.
	 */
	private String extractPropName(String sProp)
	{
		int index = sProp.indexOf(":");
		return index >= 0 ? sProp.substring(index + 1) : sProp;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(super.toString());
		buffer.append(" [");
		buffer.append("href=");
		buffer.append(m_sHref);
		buffer.append(";status=");
		buffer.append(getStatusLine());
		buffer.append("]");

		return buffer.toString();
	}
}
