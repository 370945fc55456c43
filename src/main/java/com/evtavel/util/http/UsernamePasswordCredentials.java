package com.evtavel.util.http;

/**
 * A user name and password for Basic authentication, as commons-httpclient
 * keeps them.
 */
public class UsernamePasswordCredentials
    extends org.apache.commons.httpclient.UsernamePasswordCredentials
    implements ICredentials
{
    /**
     * @param sUserName the user name
     * @param sPassword the password
     */
    public UsernamePasswordCredentials(String sUserName, String sPassword)
    {
        // The commons-httpclient superclass holds both values; this class adds only the
        // ICredentials type.
        super(sUserName, sPassword);
    }
}
