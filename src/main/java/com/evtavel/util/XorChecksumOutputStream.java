/*
 * Computes a 64-bit running checksum over every byte written and keeps none of the data. Bytes
 * gather in an eight-byte buffer, and each full group is turned into a long by
 * Convert.getLongFromBytes and folded in as checksum = (checksum XOR l) + l. getChecksum folds in
 * any partial tail without changing state, so it can be read at any point.
 */
package com.evtavel.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class XorChecksumOutputStream extends OutputStream implements Serializable
{
  public XorChecksumOutputStream()
  {
    m_longBytes = new byte[8];
  }

  public void write(int i)
  {
    m_longBytes[m_iIndex++] = (byte) i;
    if (8 == m_iIndex)
    {
      long l = Convert.getLongFromBytes(m_longBytes);
      // XOR comes before the add here; getChecksum applies the same two steps to the tail in the
      // opposite order.
      m_lChecksum ^= l;
      m_lChecksum += l;
      m_iIndex = 0;
    }
  }

  public void write(byte[] bytes)
  {
    write(bytes, 0, bytes.length);
  }


  public void write(byte[] bytes, int iOffset, int iLength)
  {
    int iFinish = iOffset + iLength;
    for (int i = iOffset; i < iFinish; i++)
    {
      m_longBytes[m_iIndex++] = bytes[i];
      if (8 == m_iIndex)
      {
        long l = Convert.getLongFromBytes(m_longBytes);
        m_lChecksum ^= l;
        m_lChecksum += l;
        m_iIndex = 0;
      }
    }
  }


  public long getChecksum()
  {
    byte[] lastBytes = new byte[8];
    // Unfilled tail positions stay zero: after 3 bytes past the last full group, positions 0-2
    // hold data and 3-7 are zero before conversion.
    System.arraycopy(m_longBytes, 0, lastBytes, 0, m_iIndex);
    long lLast = Convert.getLongFromBytes(lastBytes);
    return (m_lChecksum + lLast) ^ lLast;
  }


  public static void main(String[] sArguments)
  {
    try
    {
      if (1 != sArguments.length)
      {
        System.out.println("usage: XorChecksumOutputStream < file>");
        System.exit(0);
      }

      FileInputStream fis = new FileInputStream(new File(sArguments[0]));
      BufferedInputStream bis = new BufferedInputStream(fis);

      XorChecksumOutputStream xos = new XorChecksumOutputStream();
      BufferedOutputStream bos = new BufferedOutputStream(xos);

      IoUtility.copyStream(bis, bos, -1, true, true);

      System.out.println("checksum = " + xos.getChecksum());
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }

  private int m_iIndex = 0;
  private byte[] m_longBytes;
  private long m_lChecksum = 0;
}
