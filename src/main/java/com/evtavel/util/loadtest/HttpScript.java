package com.evtavel.util.loadtest;

import com.evtavel.util.http.HttpConnection;
import com.evtavel.util.http.HttpResponse;

/**
 * Implementation of a load test script that performs a GET on a single path
 * of a server.  Takes the server URL and the path, optionally followed by a
 * username and password.
 */
public class HttpScript
{
    /**
     * Entry point for the HttpScript sample test
     */
    public static void main(String[] args)
    throws Throwable
    {
        String sURL         = null;
        String sPath        = null;
        String sUsername    = null;
        String sPassword    = null;

        // Only 2 or 4 arguments are accepted; with 2, username and password stay null.
        if(2 == args.length)
        {
            sURL    = args[0];
            sPath   = args[1];
        }
        else if(4 == args.length)
        {
            sURL = args[0];
            sPath = args[1];
            sUsername = args[2];
            sPassword = args[3];
        }
        else
        {
            throw new IllegalArgumentException("HttpScript takes either 2 or 4 arguments");
        }

        HttpConnection  conn        = null;
        conn = HttpConnection.getInstance(sURL, sUsername, sPassword);
        HttpResponse    response    = conn.executeMethod("GET", sPath, null, null, null, null);

        // Any status other than 200, including redirects, counts as failure and is thrown with the
        // response message.
        if(200 != response.getStatusCode())
            throw new RuntimeException(response.getResponseMessage());
    }
}
