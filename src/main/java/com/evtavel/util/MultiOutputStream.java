package com.evtavel.util;

/**
 * This is an implementation of an output stream that passes the calls it
 * receives along to multiple other output streams.
 * These objects do not maintain a buffer of the written output.
 *
 */
public class MultiOutputStream extends java.io.OutputStream implements java.io.Serializable
{
    private java.io.OutputStream [] m_outputStreams;
    private java.util.LinkedList m_outputStreamList;

    public MultiOutputStream()
    {
        m_outputStreams = new java.io.OutputStream[0];
        m_outputStreamList = new java.util.LinkedList();
    }

    public MultiOutputStream(java.io.OutputStream []outputStreams)
    {
        // The caller's array is kept by reference until the next add or remove. The list is a
        // separate copy.
        m_outputStreams = outputStreams;
        m_outputStreamList
            = new java.util.LinkedList(java.util.Arrays.asList(m_outputStreams));
    }

    public MultiOutputStream(java.util.Collection outputStreams)
    {
        m_outputStreamList = new java.util.LinkedList(outputStreams);
        m_outputStreams = getArrayFromList(m_outputStreamList);
    }

    /**
     * Add an output stream to the ones to which this passes output requests.
     *
     * @param os
     */
    public void addOutputStream(java.io.OutputStream os)
    {
        // Duplicates are allowed, and such a stream receives every write once per entry.
        m_outputStreamList.add(os);
        m_outputStreams = getArrayFromList(m_outputStreamList);
    }

    /**
     * Remove first occurrence of this output stream from the ones
     * to which this passes output requests.
     * @param os
     */
    public void removeOutputStream(java.io.OutputStream os)
    {
        if (true == m_outputStreamList.remove(os))
        {
            m_outputStreams = getArrayFromList(m_outputStreamList);
        }
    }

    public void close() throws java.io.IOException
    {
        // The field is read once, and add and remove replace the array rather than change it. A
        // change made during this loop therefore does not affect this call.
        java.io.OutputStream [] outputStreams = m_outputStreams;
        for (int i = 0; i < outputStreams.length; i++)
        {
            // An exception from one stream stops the loop, and later streams stay open.
            outputStreams[i].close();
        }
    }

    public void flush() throws java.io.IOException
    {
        java.io.OutputStream [] outputStreams = m_outputStreams;
        for (int i = 0; i < outputStreams.length; i++)
        {
            outputStreams[i].flush();
        }
    }

    /**
     * Write integer value to each output stream.
     *
     * @param i
     */
    public void write(int i) throws java.io.IOException
    {
        java.io.OutputStream [] outputStreams = m_outputStreams;
        for (int j = 0; j < outputStreams.length; j++)
        {
            // Streams are written in list order. A failure in one means the later ones miss this
            // write.
            outputStreams[j].write(i);
        }
    }

    /**
     * Write byte array to each output stream.
     *
     * @param bytes
     * @see write(byte []bytes, int iOffset, int iLength)
     */
    public void write(byte []bytes) throws java.io.IOException
    {
        java.io.OutputStream [] outputStreams = m_outputStreams;
        for (int i = 0; i < outputStreams.length; i++)
        {
            outputStreams[i].write(bytes);
        }
    }

    /**
     * Write byte array with given offset to each output stream.
     *
     * @param bytes
     * @param iOffset
     * @param iLength
     */
    public void write(byte []bytes, int iOffset, int iLength) throws java.io.IOException
    {
        java.io.OutputStream [] outputStreams = m_outputStreams;
        for (int i = 0; i < outputStreams.length; i++)
        {
            outputStreams[i].write(bytes, iOffset, iLength);
        }
    }

    /**
     * Copies the elements from a list of output streams into an array.
     * This is a cast to OutputStream.
     *
     * @param coll The list of output streams
     * @return The array of output streams
     */
    private java.io.OutputStream [] getArrayFromList(java.util.Collection coll)
    {
        java.io.OutputStream [] outputStreams = new java.io.OutputStream[coll.size()];
        // The array is sized exactly, so toArray fills it in place. An element that is not an
        // OutputStream raises ArrayStoreException.
        coll.toArray(outputStreams);
        return outputStreams;
    }
}
