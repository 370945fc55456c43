package com.evtavel.util;

/**
 * BASE64 decoding of text back into binary data.
 */
public class Base64InputStream
{
  /**
   * Decodes BASE64 text; line breaks in the text are skipped.
   * @param encoded the BASE64 characters, as ASCII bytes
   * @return the decoded bytes
   */
  public static byte[] decode(byte[] encoded)
  {
    return(java.util.Base64.getMimeDecoder().decode(encoded));
  }
}
