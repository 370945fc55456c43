package com.evtavel.util;

/**
 * Utility class for parsing a multipart form data servlet request and returning
 * a set of parts encoded in that request.
 *
 */
public class MultiPartFormData implements java.io.Serializable
{
    public static final String EXPECTED_CONTENT_TYPE = "multipart/form-data";
    /**
     * 2 << 24 is 33554432 bytes (32 MiB).
     */
    private static final int MAX_CONTENT_LENGTH = 2 << 24;

    private String m_sBoundary;
    /**
     * A value here is a single Part, or a LinkedList once a name repeats. m_partsMap lists each
     * name once, in first-seen order.
     */
    private java.util.HashMap m_parts;
    private java.util.LinkedList m_partsMap;

    /**
     * Constructor parses the given servlet request and builds the list of parts.
     *
     * @param request The servlet request
     * @throws IOException if there was a problem reading the request object
     */
    public MultiPartFormData(javax.servlet.ServletRequest request) throws java.io.IOException
    {
        String sContentType = request.getContentType();
        // Any content type containing this text is accepted, including one with parameters such as
        // the boundary.
        if (null == sContentType || -1 == sContentType.indexOf(EXPECTED_CONTENT_TYPE))
        {
            throw new java.io.IOException("invalid Content-type, expect " + EXPECTED_CONTENT_TYPE);
        }

        // For security, don't handle *very* large forms.
        if (request.getContentLength() > MAX_CONTENT_LENGTH)
        {
            // The request is rejected before any of the body is read.
            request.getInputStream().close();
            throw new java.io.IOException("maximum content-length exceeded (" + request.getContentLength() + ")");
        }

        // When the length is unknown, read no more than one byte past the maximum.
        int iContentLength = request.getContentLength();
        // When the length is known, only that many bytes are read, even if the body is longer.
        // When it is unknown, reading one byte past the maximum lets the check below detect an
        // oversized body.
        int iMaxBytes = (-1 == iContentLength) ? MAX_CONTENT_LENGTH + 1 : iContentLength;

        java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
        int iBytesCopied = IoUtility.copyStream(request.getInputStream(), baos, iMaxBytes, true, true);
        if (iBytesCopied > MAX_CONTENT_LENGTH)
        {
            throw new java.io.IOException("maximum content-length exceeded (" + iBytesCopied + ")");
        }

        // The 9 skips the text "boundary=" itself. Everything after it becomes the boundary.
        m_sBoundary = sContentType.substring(sContentType.indexOf("boundary=") + 9);

        // Parts are indexed on their name.  Mapping between indexes and names is
        // maintained in a list.
        m_parts = new java.util.HashMap();
        m_partsMap = new java.util.LinkedList();

        byte []data = baos.toByteArray();
        int iPartIndex = findNextPart(data, 0, "--" + m_sBoundary);
        if (-1 == iPartIndex)
        {
            throw new java.io.IOException("no boundary found in request body");
        }
        int iLastPartIndex = iPartIndex;
        while (-1 != (iPartIndex = findNextPart(data, iPartIndex, "--" + m_sBoundary)))
        {
            // The +2 skips the two bytes after a delimiter, normally CRLF. The length runs from
            // there through the next delimiter: delimiters ending at 10 and 60 give Part(data, 12,
            // 50, ...). The closing delimiter also matches, so the last part is built on that
            // pass.
            Part part = new Part(data, iLastPartIndex + 2, iPartIndex - iLastPartIndex, m_sBoundary);
            addPart(part);
            iLastPartIndex = iPartIndex;
        }
    }

    /**
     * Returns the part in the set of parts in this request at the given index.
     *
     * @param iIndex
     */
    public Part getPart(int iIndex)
    {
        // The index counts distinct names, and the first part with that name is returned.
        return getPart((String)m_partsMap.get(iIndex));
    }

    /**
     * Returns the part in the set of parts in this request whose name matches
     * sName.  Returns null if no part matches.
     * @param sName
     * @return
     */
    public Part getPart(String sName)
    {
        Object o = m_parts.get(sName);
        if (o instanceof java.util.List)
        {
            return (Part)((java.util.List)o).get(0);
        }
        return (Part)o;
    }

    /**
     * Returns the collection of parts in this request whose name matches
     * sName.  Returns null if no parts match.
     *
     * @param sName
     * @return
     */
    public java.util.Collection getParts(String sName)
    {
        Object o = m_parts.get(sName);
        if (o instanceof Part)
        {
            java.util.LinkedList parts = new java.util.LinkedList();
            parts.add(o);
            return parts;
        }
        else
        {
            // When several parts match, the internal list itself is returned, so changes to it
            // alter this object.
            return (java.util.Collection)o;
        }
    }

    /**
     * Returns the number of distinct part names in the request.
     * @return
     */
    public int getCount()
    {
        return m_parts.size();
    }

    /**
     * Add a part to the set of parts in this multipart form data object.
     * @param part
     */
    private void addPart(Part part)
    {
        if (false == m_parts.containsKey(part.getName()))
        {
            m_parts.put(part.getName(), part);
            m_partsMap.add(part.getName());
        }
        else
        {
            Object o = m_parts.get(part.getName());
            java.util.LinkedList parts;
            if (o instanceof Part)
            {
                parts = new java.util.LinkedList();
                parts.add(o);
                parts.add(part);
                m_parts.put(part.getName(), parts);
            }
            else
            {
                parts = (java.util.LinkedList)o;
                parts.add(part);
                m_parts.put(part.getName(), parts);
            }
        }
    }

    /**
     * Finds the next occurrence of given boundary string in byte array, starting
     * from the given starting index.
     *
     * @param bytes Input bytes
     * @param iStartIndex Position to start looking for the next boundary
     * @param sBoundary String whose existence is searched for
     * @return Index just past the next match of boundary, or -1 if no matches
     */
    static int findNextPart(byte []bytes, int iStartIndex, String sBoundary)
    {
        // The boundary is encoded with the platform default charset.
        byte []boundary = sBoundary.getBytes();
        int iLastStart = 0;
        for (int i = iStartIndex, iBoundaryIndex = 0; i < bytes.length; i++)
        {
            if (bytes[i] == boundary[iBoundaryIndex])
            {
                if (0 == iBoundaryIndex) iLastStart = i;
                // A full match returns the position just after its last byte.
                if (++iBoundaryIndex >= boundary.length) return i + 1;
            }
            else if (0 != iBoundaryIndex)
            {
                i = iLastStart + 1;
                iBoundaryIndex = 0;
            }
        }
        return -1;
    }
}
