/*
 * Opens authenticated LDAP contexts through JNDI, starting from an environment table that names a
 * context factory, a localhost URL and referral handling. Each connect call writes the username,
 * password and server URL into that shared table before binding; the two-argument form uses the
 * default URL.
 */
package com.evtavel.util.ldap;

import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
* Used to perform ldap authentication against an ldap server.  Can authenticate
* on different servers, but is constructed to create an initial connection to
* a default server.
*/
public class DefaultLdapConnection implements ILdapConnectionFactory
    {
    private static final String s_DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
    private static final String s_DEFAULT_URL = "ldap://localhost:389";
    /**
     * With "throw", an operation that meets a referral raises a ReferralException instead of
     * following it.
     */
    private static final String s_DEFAULT_REFERRAL = "throw";
    /**
     * Each connect call overwrites the principal, credentials and URL here, so the last call's
     * values stay in the table.
     */
    private Properties m_env;

    /**
    * Constructor
    */
    public DefaultLdapConnection()
        {
        super();
        m_env = new Properties();

        m_env.put(Context.INITIAL_CONTEXT_FACTORY, s_DEFAULT_CTX);
        m_env.put(Context.PROVIDER_URL, s_DEFAULT_URL);
        m_env.put(Context.REFERRAL, s_DEFAULT_REFERRAL);
        }

    /* (non-Javadoc)
     * @see com.evtavel.util.ldap.ILdapConnectionFactory#connect(java.lang.String, java.lang.String)
     */
    public LdapContext connect(String sUsername, String sPassword)
    throws NamingException
        {
        return connect(sUsername, sPassword, s_DEFAULT_URL);
        }

    /* (non-Javadoc)
     * @see com.evtavel.util.ldap.ILdapConnectionFactory#connect(java.lang.String, java.lang.String, java.lang.String)
     */
    public LdapContext connect(String sUsername, String sPassword, String sServerURL)
    throws NamingException
        {
        // Only an empty password is rejected; a null password goes through, and many LDAP servers
        // treat an empty password as an anonymous bind.
        if (sPassword != null && sPassword.length() == 0)
            {
            throw new AuthenticationException("Empty password");
            }
        m_env.put(Context.SECURITY_PRINCIPAL, sUsername);
        m_env.put(Context.SECURITY_CREDENTIALS, sPassword);
        m_env.put(Context.PROVIDER_URL, sServerURL);

        // The bind happens while the context is built, so bad credentials are thrown here as a
        // NamingException.
        return new InitialLdapContext(m_env, null);
        }
    }
