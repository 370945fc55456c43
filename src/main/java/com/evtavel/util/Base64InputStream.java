package com.evtavel.util;

import java.io.IOException;

/**
 * BASE64 decoding of text back into binary data.
 */
public class Base64InputStream
{
  /**
   * Decodes BASE64 text; line breaks in the text are skipped.
   * @param encoded the BASE64 characters, as ASCII bytes
   * @return the decoded bytes
   * @throws IOException if the text is not valid BASE64
   */
  public static byte[] decode(byte[] encoded) throws IOException
  {
    try
    {
      // The MIME decoder ignores characters outside the BASE64 alphabet, line breaks included;
      // wrong padding still fails.
      return(java.util.Base64.getMimeDecoder().decode(encoded));
    }
    catch(IllegalArgumentException e)
    {
      throw new IOException("malformed BASE64: " + e.getMessage());
    }
  }
}
