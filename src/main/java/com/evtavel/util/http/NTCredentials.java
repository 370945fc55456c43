package com.evtavel.util.http;

/**
 * The credentials of NTLM authentication: a user name and password, and the
 * host the user is on and the domain the user belongs to.
 */
public class NTCredentials extends UsernamePasswordCredentials
{
    /**
     * Kept only for NTLM; Basic authentication uses just the user name and password held by the
     * superclass.
     */
    private String m_sHost;
    private String m_sDomain;

    /**
     * @param sUserName the user name
     * @param sPassword the password
     * @param sHost the host the user is on
     * @param sDomain the domain the user belongs to
     */
    public NTCredentials(String sUserName, String sPassword, String sHost, String sDomain)
    {
        // Only the user name and password go to the superclass; host and domain stay here.
        super(sUserName, sPassword);
        m_sHost = sHost;
        m_sDomain = sDomain;
    }

    public String getHost()
    {
        return m_sHost;
    }

    public String getDomain()
    {
        return m_sDomain;
    }
}
