package com.evtavel.util;

/**
 * BASE64 encoding of binary data.
 */
public class Base64OutputStream
{
  /**
   * Encodes the bytes as BASE64 text.
   * @param data the bytes to encode
   * @return the BASE64 characters, as ASCII bytes
   */
  public static byte[] encode(byte[] data)
  {
    // No line breaks; n bytes give 4*ceil(n/3) characters, e.g. 5 give 8.
    return(java.util.Base64.getEncoder().encode(data));
  }
}
