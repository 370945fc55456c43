package com.evtavel.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.BitSet;

/**
 * Encodings of HTTP: escaping of URI paths, form queries and chunk lengths.
 */
public class Codecs
{
    /**
     * The characters that stand unescaped in a URI path: the unreserved ones,
     * the sub-delimiters, ':', '@' and '/'.
     */
    public static final BitSet escpdPathChar = new BitSet(128);

    static
    {
        String sAllowed = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-._~!$&'()*+,;=:@/%";
        for (int i = 0; i < sAllowed.length(); i++)
        {
            escpdPathChar.set(sAllowed.charAt(i));
        }
    }

    /**
     * Escapes the characters that are not allowed as %XX.
     *
     * @param elem the characters to escape
     * @param allowed the characters that stay as they are
     * @param bUtf8 whether other characters are escaped as their UTF-8 bytes, else as their low byte
     * @return the escaped characters
     */
    public static char[] escape(char[] elem, BitSet allowed, boolean bUtf8)
    {
        StringBuffer sbEscaped = new StringBuffer(elem.length);
        String sElem = new String(elem);
        // Steps by code point, so a surrogate pair is escaped as one character, e.g. U+1F600 as
        // four UTF-8 bytes.
        for (int i = 0; i < sElem.length(); i = sElem.offsetByCodePoints(i, 1))
        {
            int iChar = sElem.codePointAt(i);
            // A character above 127 is always escaped, whatever bits the caller's set holds beyond
            // 127.
            if (iChar < 128 && allowed.get(iChar))
            {
                sbEscaped.append((char) iChar);
                continue;
            }
            byte[] bytes;
            try
            {
                // With bUtf8, U+00E9 gives %C3%A9; without, only the low byte is kept, so U+0141
                // gives %41.
                bytes = bUtf8 ? new String(Character.toChars(iChar)).getBytes("UTF-8") : new byte[] {(byte) iChar};
            }
            catch (UnsupportedEncodingException uee)
            {
                throw new IllegalStateException(uee.toString());
            }
            for (int j = 0; j < bytes.length; j++)
            {
                // The mask undoes sign extension: byte 0xC3 is -61, and (-61 >> 4) & 0xF is 0xC.
                sbEscaped.append('%').append(Character.toUpperCase(Character.forDigit((bytes[j] >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(bytes[j] & 0xF, 16)));
            }
        }
        return sbEscaped.toString().toCharArray();
    }

    /**
     * Builds a form query, application/x-www-form-urlencoded in UTF-8.
     *
     * @param nv the names and values, each a pair
     * @return name=value pairs joined by '&amp;'
     */
    public static String nv2query(String[][] nv)
    {
        StringBuffer sbQuery = new StringBuffer();
        try
        {
            // A null array gives an empty query.
            for (int i = 0; null != nv && i < nv.length; i++)
            {
                if (0 < i)
                {
                    sbQuery.append('&');
                }
                sbQuery.append(URLEncoder.encode(nv[i][0], "UTF-8")).append('=');
                // A null value leaves "name=" with nothing after it; URLEncoder turns spaces into
                // '+'.
                if (null != nv[i][1])
                {
                    sbQuery.append(URLEncoder.encode(nv[i][1], "UTF-8"));
                }
            }
        }
        catch (UnsupportedEncodingException uee)
        {
            throw new IllegalStateException(uee.toString());
        }
        return sbQuery.toString();
    }

    /**
     * Reads the size line of a chunk; after the last chunk, of size 0, also
     * reads the trailer up to its empty line.
     *
     * @param in the stream of the chunked body
     * @return the size of the chunk
     */
    public static long getChunkLength(InputStream in) throws IOException
    {
        String sLine = readLine(in);
        int iExtension = sLine.indexOf(';');
        if (-1 != iExtension)
        {
            // Drops chunk extensions, e.g. "1a;x=y" leaves "1a", which is 26 bytes.
            sLine = sLine.substring(0, iExtension);
        }
        long lLength;
        try
        {
            lLength = Long.parseLong(sLine.trim(), 16);
        }
        catch (NumberFormatException nfe)
        {
            throw new IOException("bad chunk length: " + sLine);
        }
        if (0 == lLength)
        {
            // The last chunk is followed by trailer lines up to an empty one; they are read and
            // dropped.
            while (0 < readLine(in).length())
            {
            }
        }
        return lLength;
    }

    private static String readLine(InputStream in) throws IOException
    {
        StringBuffer sbLine = new StringBuffer();
        int iByte;
        // Lines end at LF; CR is dropped wherever it occurs, and each byte becomes one char.
        while ('\n' != (iByte = in.read()))
        {
            if (-1 == iByte)
            {
                throw new IOException("premature end of chunked body");
            }
            if ('\r' != iByte)
            {
                sbLine.append((char) iByte);
            }
        }
        return sbLine.toString();
    }
}
