/*
 * Exception for query filter errors. Each constructor only forwards its message, its cause, or
 * both to NestedException.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.util.NestedException;

import java.io.Serializable;

public class FilterException extends NestedException implements Serializable
{

    public FilterException()
    {
        super();
    }

    public FilterException(String sMessage)
    {
        super(sMessage);
    }

    public FilterException(Exception e)
    {
        super(e);
    }

    /**
     * The cause comes first and the message second, matching the NestedException constructor's
     * argument order.
     */
    public FilterException(Exception e, String sMessage)
    {
        super(e, sMessage);
    }

    public FilterException(Throwable t)
    {
        super(t);
    }

    public FilterException(Throwable t, String sMessage)
    {
        super(t, sMessage);
    }

}
