package com.evtavel.util.http;

/**
 * Computes the NTLM authentication messages with commons-httpclient's NTLM.
 */
public class NTLM
{
    /**
     * @param sChallenge the server's challenge (a type 2 message), or <code>null</code> for the first message
     * @return the type 1 message without a challenge, else the type 3 message answering it, Base64-encoded
     */
    public String getResponseFor(String sChallenge, String sUserName, String sPassword, String sHost, String sDomain)
        throws HttpException
    {
        try
        {
            // A new commons-httpclient NTLM is made on each call, so no instance is shared between
            // calls.
            return new org.apache.commons.httpclient.NTLM().getResponseFor(sChallenge, sUserName, sPassword, sHost, sDomain);
        }
        catch (org.apache.commons.httpclient.HttpException he)
        {
            // Callers see only this package's HttpException, never the commons-httpclient one.
            throw new HttpException(he);
        }
    }
}
