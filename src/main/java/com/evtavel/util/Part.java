package com.evtavel.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * HTML form data from a multipart/form consists
 * of a Part objects for each html form element.
 */
public class Part implements Serializable {
    /**
     * Data is an offset and length into the shared request buffer, not a copy.
     */
    private HashMap i_headers = new HashMap();
    private byte[] i_buf;
    private int i_iDataOffset;
    private int i_iDataLength;
    private byte[] i_data;
    private String i_sName;

    /**
     * Headers run up to the first blank line. Each header line must contain ": " or an IOException
     * is thrown. A repeated header keeps its last value.
     */
    Part(byte[] buf, int iOffset, int iLength, String sBoundary) throws IOException {
        i_buf = buf;

        // Decodes the header bytes with the platform default charset.
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(
                new ByteArrayInputStream(buf, iOffset, iLength)));
        String line;
        while (null != (line = reader.readLine()) && !line.equals("")) {
            int iValueIndex = line.indexOf(": ");
            if (-1 == iValueIndex) {
                throw new IOException("invalid header line in multipart form: " + line);
            }
            else {
                String sKey = line.substring(0, iValueIndex);
                String sValue = line.substring(iValueIndex + 2);
                i_headers.put(sKey, sValue);
                // Splits the whole line on ';', '=' and '"'. For form-data; name="f" this yields "
                // name" then "f". " filename" does not match because of the leading space.
                StringTokenizer tk = new StringTokenizer(line, ";=\"");

                while (tk.hasMoreTokens()) {
                    String token = tk.nextToken();
                    if (token.startsWith(" name")) {
                        i_sName = tk.nextToken();
                    }
                }
            }
        }

        //start offset is after ^M^J^M^J
        int iDataStart = MultiPartFormData.findNextPart(i_buf, iOffset, new String("\r\n\r\n"));
        i_iDataOffset = iDataStart;

        //we start at the end of the next segment and walk back the boundary, subtracting
        //the newlines that are not part of the file data
        int iDataEnd =
            MultiPartFormData.findNextPart(i_buf, iDataStart, "--" + sBoundary)
                - sBoundary.getBytes().length
                - 4;
        i_iDataLength = iDataEnd - iDataStart;
    }

    /** Returns a string of the form data */
    public String getString() {
        // Decodes with the platform default charset.
        return new String(i_buf, i_iDataOffset, i_iDataLength);
    }

    /** Returns the HTML form name that this Part represents */
    public String getName() {
        return i_sName;
    }

    /** Returns the file bytes for a file upload */
    public byte[] getBytes() {
        // The copy is made once and cached, so changes to the returned array show in later calls.
        if (null != i_data) {
            return i_data;
        }
        i_data = new byte[i_iDataLength];
        System.arraycopy(i_buf, i_iDataOffset, i_data, 0, i_iDataLength);
        return i_data;
    }

    /** Returns an InputStream of the data */
    public InputStream getInputStream() {
        // A view over the shared buffer; no bytes are copied.
        return new ByteArrayInputStream(i_buf, i_iDataOffset, i_iDataLength);
    }

    /** Returns one of the Part's headers, by name, otherwise null */
    public String getParameter(String sParmName) {
        return (String) i_headers.get(sParmName);
    }

    /** Returns a HashMap of this Parts headers */
    public HashMap getParameters() {
        // Returns the live map, not a copy.
        return i_headers;
    }

    /** Returns the content type of this part */
    public String getContentType() {
        return getParameter("Content-Type");
    }

    /** Returns the content disposition of this part */
    public String getContentDisposition() {
        return getParameter("Content-Disposition");
    }

    /** 
    * Returns the value of a content-disposition part
    * 
    * Use this method
    *   getContentDispositionValue("key")
    * for
    *   Content-disposition: form-data; name=["key"]; filename=["filename.jpg"]
    * 
    * returns the string contained between the two quotes.
    * 
    * returns null if the key doesn't exist 
    */
    public String getContentDispositionValue(String sKey) {
        String sDisposition = getParameter("Content-Disposition");
        if (null == sDisposition) {
            return null;
        }

        // Keys are matched case-sensitively after trimming. A pair with no "=" is skipped. A value
        // is cut at any ';' or '=' inside it, even within quotes.
        StringTokenizer tokenizer = new StringTokenizer(sDisposition, ";");

        String sNameValuePair, sName;
        while (tokenizer.hasMoreTokens()) {
            sNameValuePair = tokenizer.nextToken();
            StringTokenizer nameValueTokenizer = new StringTokenizer(sNameValuePair, "=");

            sName = nameValueTokenizer.nextToken().trim();
            if (sName.equals(sKey)) {
                if (nameValueTokenizer.hasMoreTokens()) {
                    return StringUtility.trimChar(nameValueTokenizer.nextToken().trim(), '"');
                }
            }
        }

        return null;
    }

    /** Returns the length of the this Part data */
    public int getLength() {
        return i_iDataLength;
    }

}
