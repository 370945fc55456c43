package com.evtavel.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class UninterruptedInputStream extends FilterInputStream
{

  public UninterruptedInputStream(InputStream is)
  {
    super(is);
  }


  /**
   * Reads the next byte of data from the input stream.
   */
  public int read() throws IOException
  {
    // Retries only InterruptedIOException, at most five times; any other IOException passes
    // straight to the caller.
    int errorCount = 0;
    while (errorCount++ < 5)
    {
      try
      {
        int i = in.read();
        return i;


      }
      catch (InterruptedIOException iio)
      {
        Thread.currentThread();
        // Clears the current thread's interrupt flag so the next attempt does not start out
        // already interrupted.
        Thread.interrupted();
        System.out.println(Thread.currentThread() + ": ignoring InterruptedIOException in read(): " + iio.bytesTransferred);

        // A nonzero count means a byte was consumed that this method cannot return, so it stops
        // retrying.
        if (0 != iio.bytesTransferred)
        {
          throw new InterruptedIOException("unable to recover from underlying InterruptedIOException");
        }
      }

    }

    // Reached only after five interrupted attempts in a row that each transferred nothing.
    throw new InterruptedIOException("maximum InterruptedIOException count reached in read()");
  }


  /**
   * Reads up to len bytes of data from the input stream into an array of bytes.
   */
  public int read(byte[] b, int off, int len) throws IOException
  {
    int errorCount = 0;
    int i = 0;
    // Retries while nothing has been read. A len of 0 makes every attempt return 0, so the loop
    // runs all five times and returns 0.
    while (0 == i && errorCount++ < 5)
    {
      try
      {
        i = in.read(b, off, len);
        if (-1 == i)
        {
          // End of stream returns -1 right away, without further retries.
          break;
        }
      }
      catch (InterruptedIOException iio)
      {
        Thread.currentThread();
        Thread.interrupted();
        System.out.println(Thread.currentThread() + ": ignoring InterruptedIOException in read(byte[],int,int): " + iio.bytesTransferred);

        /**
         * return the number of bytes transfered, even when
         * the input stream has transfered no bytes.
         */
        i = iio.bytesTransferred;
      }

    }

    return i;
  }


  /**
   * Reads some number of bytes from the input stream and stores them
   * into the buffer array b.
   */
  public int read(byte b[]) throws IOException
  {
    int i = 0;
    int errorCount = 0;

    // Same retry rule as read(byte[],int,int): up to five attempts, stopping on data, a partial
    // transfer or end of stream.
    while (0 == i && errorCount++ < 5)
    {
      try
      {
        i = in.read(b);
        if (-1 == i)
        {
          break;
        }
      }
      catch (InterruptedIOException iio)
      {
        Thread.currentThread();
        Thread.interrupted();
        System.out.println(Thread.currentThread() + ": ignoring InterruptedIOException in read(byte[]): " + iio.bytesTransferred);

        /**
         * return the number of bytes transfered, even when
         * the input stream has transfered no bytes.
         */
        i = iio.bytesTransferred;
      }

    }

    return i;

  }


}
