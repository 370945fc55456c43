package com.evtavel.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Convenience class to convert a Reader to an InputStream, without regard
 * for character encoding
 */
public class ReaderInputStream extends InputStream {
  private Reader m_reader;

  /**
   * Constructor
   * @param reader the supplied reader
   */
  public ReaderInputStream(Reader reader) {
    m_reader = reader;
  }

  public int read() throws IOException {
    // Return the next character as a byte, or -1 at end of stream
    int c = m_reader.read();
    // Only the low 8 bits of each char are kept: 0x0141 becomes 0x41. End of stream stays -1.
    return c < 0 ? -1 : c & 0xFF;
  }

  public int read(byte[] array) throws IOException {
    char[] buf = new char[array.length];
    // The reader's count is returned as is. At end of stream it is -1, so the loop copies nothing.
    int iRead = m_reader.read(buf);
    for(int i=0; i<iRead; i++) {
      array[i] = (byte)(buf[i] & 0xFF);
    }
    return iRead;
  }

  public int read(byte[] array, int iOffset, int iLength) throws IOException {
    char[] buf = new char[iLength];
    int iRead = m_reader.read(buf);
    for(int i=iOffset, j=0; i<(iOffset+iLength); i++, j++) {
      array[i] = (byte)(buf[j] & 0xFF);
    }
    return iRead;
  }
}
