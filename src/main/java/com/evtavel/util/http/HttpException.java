package com.evtavel.util.http;

import com.evtavel.util.NestedException;

import java.io.Serializable;

/**
 * Exception with additional information specific to the HTTP protocol.
 */
public class HttpException
    extends NestedException
    implements Serializable
{
    /**
     * Construct a new HTTP exception.
     */
    public HttpException()
    {
    }

    /**
     * Construct a new HTTP exception with the specified detail message.
     *
     * @param sDetailMessage the detail message
     */
    public HttpException(String sDetailMessage)
    {
        super(sDetailMessage);
    }

    /**
     * Construct a new HTTP exception with the specified deferred exception.
     *
     * @param exception the exception being deferred
     */
    public HttpException(Exception exception)
    {
        super(exception);
    }

    /**
     * Construct a new HTTP exception with the specified deferred exception
     * and detail message.
     *
     * @param exception the exception being deferred
     * @param sDetailMessage the detail message
     */
    public HttpException(Exception exception, String sDetailMessage)
    {
        super(exception, sDetailMessage);
    }

    /**
     * Construct a new HTTP exception with the specified deferred throwable.
     *
     * @param throwable the exception being deferred
     */
    public HttpException(Throwable throwable)
    {
        // These overloads accept errors as well as exceptions; for an Exception argument, Java
        // picks the more specific Exception overload above instead.
        super(throwable);
    }

    /**
     * Construct a new HTTP exception with the specified deferred throwable
     * and detail message.
     *
     * @param throwable the exception being deferred
     * @param sDetailMessage the detail message
     */
    public HttpException(Throwable throwable, String sDetailMessage)
    {
        super(throwable, sDetailMessage);
    }
}     // end public class HttpException extends NestedException implements Serializable
