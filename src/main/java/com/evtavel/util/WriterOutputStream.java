/*
 * Adapts a character Writer to the OutputStream interface by widening each byte to the char with
 * the same unsigned value, 0 to 255, with no charset decoding. Flush and close pass straight
 * through to the wrapped writer.
 */
package com.evtavel.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public class WriterOutputStream extends OutputStream
{
  private Writer m_writer;

  public WriterOutputStream(Writer writer)
  {
    m_writer = writer;
  }


  /**
   * 
   * @param b
   * @throws IOException
   */
  public void write(byte[] b) throws IOException
  {
    char[] cb = new char[b.length];
    for (int i = 0; i < b.length; i++)
    {
      // Masking with 0xFF stops negative bytes from sign-extending: byte -23 would otherwise
      // become char 0xFFE9 instead of 0x00E9.
      cb[i] = (char) (b[i] & 0xFF);
    }
    m_writer.write(cb);
  }

  /**
   * 
   * @param b
   * @param iOffset
   * @param iLength
   * @throws IOException
   */
  public void write(byte[] b, int iOffset, int iLength) throws IOException
  {
    char[] cb = new char[iLength];
    int iEnd = iOffset + iLength;
    for (int i = iOffset, j = 0; i < iEnd; i++, j++)
    {
      cb[j] = (char) (b[i] & 0xFF);
    }
    m_writer.write(cb);
  }

  /**
   * 
   * @param i
   * @throws IOException
   */
  public void write(int i) throws IOException
  {
    m_writer.write(i & 0xFF);
  }

  /**
   * 
   * @throws IOException
   */
  public void flush() throws IOException
  {
    m_writer.flush();
  }

  /**
   * 
   * @throws IOException
   */
  public void close() throws IOException
  {
    m_writer.close();
  }
}
