package com.evtavel.security;

/**
 * Container for user authentication information.
 * The default container contains a user name and a credential.
 * Can be exteneded to support another credential model.
 * For instance an <code>X509Certificate</code>.
 *
 */
public class UserInfo implements java.io.Serializable
{
	/**
	 * Name and credential are fixed at construction; there are no setters.
	 */
	private String m_sName;
	private Object m_credential;

	/**
	 * Create a <code>UserInfo</code> object.
	 * 
	 * @param sName of the user.
	 */
	public UserInfo(String sName)
	{
		// Name-only users carry a null credential.
		this(sName, null);
	}

	/**
	 * Credential is more generic.
	 * 
	 * @param sName	name of the user.
	 * @param credential object containing authentication credential.
	 */
	public UserInfo(String sName, Object credential)
	{
		m_sName					= sName;
		m_credential				= credential;
	}

	/**
	 * Get the credentials of the user.
	 * 
	 * @return credential object.
	 */
	public Object getCredential()
	{
		return m_credential;
	}

	/**
	 * Get the name of the user.
	 * 
	 * @return name.
	 */
	public String getName()
	{ return m_sName; }
}
