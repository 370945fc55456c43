package com.evtavel.ejb;

import java.io.Serializable;
import java.util.Properties;

/**
 * An ILocator whose parameters are held in properties; the runtime uses one
 * over ejbruntime.properties when a caller passes no locator.
 */
public class Locator implements ILocator, Serializable
{
	private Properties m_properties;

	public Locator (Properties properties)
	{
		m_properties = properties;
	}

	public String getProperty (String sKey)
	{
		// Null when the key is absent; the properties are held, not copied, so later changes show.
		return m_properties.getProperty(sKey);
	}
}
