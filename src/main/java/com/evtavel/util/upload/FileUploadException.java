/*
 * Checked exception for upload failures, with or without a message.
 */
package com.evtavel.util.upload;

public class FileUploadException extends Exception
{
    public FileUploadException()
    {
        super();
    }

    public FileUploadException(String msg)
    {
        super(msg);
    }
}
