package com.evtavel.security;

import com.evtavel.util.EvtavelProperties;

/**
 * An InfoStore names the data source that holds a user's information, and the
 * database account for it. The default one is read from the "infostore.default.*"
 * entries of evtavel.properties.
 */
public class InfoStore
	implements
		  java.io.Serializable
{
	private static InfoStore s_default;

	private String m_sDataSource;
	private String m_sDbUser;
	private String m_sDbPassword;

	/**
	 * @param sDataSource JNDI name of the data source, without the server's prefix.
	 * @param sDbUser database user.
	 * @param sDbPassword database password.
	 */
	public InfoStore(String sDataSource, String sDbUser, String sDbPassword)
	{
		m_sDataSource	= sDataSource;
		m_sDbUser		= sDbUser;
		m_sDbPassword	= sDbPassword;
	}

	/**
	 * Read once on the first call; changes to evtavel.properties afterward don't affect the cached
	 * default.
	 */
	public static synchronized InfoStore getDefault()
	{
		if (s_default == null)
		{
			EvtavelProperties props = EvtavelProperties.i();
			s_default = new InfoStore(
				props.getProperty("infostore.default.datasource"),
				props.getProperty("infostore.default.dbuser"),
				props.getProperty("infostore.default.dbpassword"));
		}
		return s_default;
	}

	public String getDataSource()
	{
		return m_sDataSource;
	}

	public String getDbUser()
	{
		return m_sDbUser;
	}

	public String getDbPassword()
	{
		return m_sDbPassword;
	}

	public String toString()
	{
		// Only the data source, so printing an InfoStore shows neither the database user nor the
		// password.
		return m_sDataSource;
	}
}
