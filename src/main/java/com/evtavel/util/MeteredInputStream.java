package com.evtavel.util;

/**
 * The MeteredInputStream is a way to meter the usage of an input stream.
 * It has the following features:
 *
 * <ul>
 * <li>The reading of bytes from the stream can be throttled so that the
 * bytes-per-second does not exceed a specified number of bytes per second.</li>
 * <li>The total bytes read is tracked.</li>
 * <li>The average bytes-per-second is calculated.</li>
 * <li>A checksum of the input bytes can optionally be calculated.</li>
 * </ul>
 *
 */
public class MeteredInputStream extends java.io.FilterInputStream
{
    private boolean m_bCalculateChecksum;
    private long m_lInstantiationTime;
    private long m_lBytesRead;
    private int m_iMaxBytesPerSecond;
    private static final int SLEEP_INCREMENT = 1000;
    private int m_iSleepCount;
    private long m_lWait;
    private int m_iIndex;
    private byte []m_checksum;
    private int m_iNumReads;
    private int m_iAvgRead;

    /**
     * Constructs a metered-input stream with no throttling on the input,
     * and no optional checksum.
     * @param in
     */
    public MeteredInputStream(java.io.InputStream in)
    {
        this(in, false);
    }

    /**
     * Constructs a metered-input stream with no throttling on the input,
     * but with an optional checksum.
     * @param in
     */
    public MeteredInputStream(java.io.InputStream in, boolean bCalculateChecksum)
    {
        this(in, -1, bCalculateChecksum);
    }

    /**
     * Constructs a metered-input stream with throttling on the input of a given
     * number of bytes per second.  If iMaxBytesPerSeconds is -1, then no throttling
     * is done.
     * @param in
     * @param iMaxBytesPerSecond
     * @param bCalculateChecksum
     */
    public MeteredInputStream(java.io.InputStream in, int iMaxBytesPerSecond, boolean bCalculateChecksum)
    {
        super(in);
        m_bCalculateChecksum = bCalculateChecksum;
        m_lInstantiationTime = System.currentTimeMillis();
        // Starting values of the checksum slots. Changing them changes every checksum.
        m_checksum = new byte[] {125, 43, -4, 17, 88, 87, -7, -18};
        m_iMaxBytesPerSecond = iMaxBytesPerSecond;
        // Milliseconds to sleep per SLEEP_INCREMENT bytes, where 1E6 is 1000 ms times 1000 bytes.
        // At 10000 bytes per second this is 100 ms per 1000 bytes. It is unused when
        // iMaxBytesPerSecond is -1.
        m_lWait = (long)(1E6/iMaxBytesPerSecond);
    }

    /**
     * Closes the stream.
     * @throws IOException
     */
    public void close() throws java.io.IOException
    {
        super.close();
    }

    /**
     * Reads up to b.length bytes into b.
     *
     * @return Number of bytes actually read
     */
    public int read(byte []b) throws java.io.IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * Read up to iLength bytes into the array starting at iOffset.
     *
     * @param b
     * @param iOffset
     * @param iLength
     * @return Number of bytes read.
     * @throws IOException
     */
    public int read(
        byte []b,
        int iOffset,
        int iLength
    ) throws java.io.IOException
    {
        int iLengthRead = in.read(b, iOffset, iLength);
        // End of stream returns before any counting, so -1 never affects totals, checksum or
        // average.
        if (iLengthRead < 0) return iLengthRead;
        if (m_bCalculateChecksum)
        {
            int iFinal = iOffset + iLengthRead;
            for (int i = iOffset; i < iFinal; i++)
            {
                // Each byte is added to, then XORed into, the next of eight slots in turn. Byte
                // arithmetic wraps. Because m_iIndex carries over between calls, the result does
                // not depend on how reads split the data.
                m_checksum[m_iIndex] += b[i];
                m_checksum[m_iIndex] ^= b[i];
                if (++m_iIndex == m_checksum.length) m_iIndex = 0;
            }
        }
        if (-1 != m_iMaxBytesPerSecond)
        {
            m_iSleepCount += iLengthRead;
            if (m_iSleepCount > SLEEP_INCREMENT)
            {
                // Sleep time scales with the bytes counted since the last sleep. At 10000 bytes
                // per second and a count of 1024, it sleeps 102 ms. Nothing sleeps until the count
                // passes SLEEP_INCREMENT.
                long lWait = m_lWait*m_iSleepCount/SLEEP_INCREMENT;
                try
                {
                    // An interrupt ends the sleep early and is swallowed, and the thread's
                    // interrupt status is left cleared.
                    Thread.sleep(lWait);
                }
                catch (InterruptedException ie)
                {
                }
                m_iSleepCount = 0;
            }
        }

        m_lBytesRead += iLengthRead;
        // Running mean, truncated to int at each step. m_iNumReads is incremented before the
        // division, so reads of 100 and then 50 give 100, then 75.
        m_iAvgRead = (int)(((double)m_iAvgRead * m_iNumReads++ + iLengthRead) / m_iNumReads);

        return iLengthRead;
    }

    /**
     * Read a single byte and return it.
     * @return
     * @throws IOException
     */
    public int read() throws java.io.IOException
    {
        int iByte = in.read();
        if (iByte < 0) return iByte;
        if (m_bCalculateChecksum)
        {
            byte b = (byte)iByte;
            m_checksum[m_iIndex] += b;
            m_checksum[m_iIndex] ^= b;
            if (++m_iIndex == m_checksum.length) m_iIndex = 0;
        }

        if (-1 != m_iMaxBytesPerSecond)
        {
            ++m_iSleepCount;
            if (m_iSleepCount > SLEEP_INCREMENT)
            {
                long lWait = m_lWait*m_iSleepCount/SLEEP_INCREMENT;
                try
                {
                    Thread.sleep(lWait);
                }
                catch (InterruptedException ie)
                {
                }
                m_iSleepCount = 0;
            }
        }

        ++m_lBytesRead;
        m_iAvgRead = (int)(((double)m_iAvgRead * m_iNumReads++ + 1.0) / m_iNumReads);

        return iByte;
    }

    /**
     * Returns total number of bytes read.
     * @return
     */
    public long getBytesRead()
    {
        return m_lBytesRead;
    }

    /**
     * Returns the average number of bytes returned per read call.
     * @return
     */
    public int getAverageWriteLength()
    {
        return m_iAvgRead;
    }

    /**
     * Returns the number of bytes read per second since the creation of this
     * object.  If the stream was created less than 1 millisecond prior to
     * the call, then -1 is returned.
     * @return
     */
    public double getBytesPerSecond()
    {
        long lDuration = System.currentTimeMillis() - m_lInstantiationTime;
        // Duration is in whole milliseconds, so within the first millisecond this returns -1.0.
        return (0L == lDuration) ? -1.0 : 1000.0 * m_lBytesRead / lDuration;
    }

    /**
     * Returns checksum of all bytes that have been read.
     * @return
     */
    public long getChecksum()
    {
        // Slot 0 becomes the high byte. The 0xffL mask stops negative slots from sign-extending.
        return
            ((m_checksum[0] & 0xffL) << 56)
            | ((m_checksum[1] & 0xffL) << 48)
            | ((m_checksum[2] & 0xffL) << 40)
            | ((m_checksum[3] & 0xffL) << 32)
            | ((m_checksum[4] & 0xffL) << 24)
            | ((m_checksum[5] & 0xffL) << 16)
            | ((m_checksum[6] & 0xffL) << 8)
            | ((m_checksum[7] & 0xffL) << 0);
    }

    /**
     * Return string in format "... {lifetime=1234;bytes read=1234;avg read=12;bytes/sec=1234.0[;max bytes/sec=1234][;checksum=12345678]}".
     * For checksum, this value is the signed Java long value.
     *
     * @return A string describing the stream statistics.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer();
        str.append(super.toString());
        str.append(" {");
        str.append("lifetime=");
        str.append(System.currentTimeMillis() - m_lInstantiationTime);
        str.append(";bytes read=");
        str.append(m_lBytesRead);
        str.append(";avg read=");
        str.append(m_iAvgRead);
        str.append(";bytes/sec=");
        str.append(getBytesPerSecond());
        if (-1 != m_iMaxBytesPerSecond)
        {
            str.append(";max bytes/sec=");
            str.append(m_iMaxBytesPerSecond);
        }
        if (m_bCalculateChecksum)
        {
            str.append(";checksum=");
            str.append(getChecksum());
        }
        str.append("}");
        return str.toString();
    }

    /**
     * Test.
     */
    public static void main(String []args)
    {
        try
        {
            byte []buffer = new byte[1024];
            RandomInputStream ros = new RandomInputStream();
            MeteredInputStream mos = new MeteredInputStream(ros, 10000, false);
            // 100 reads of 1024 bytes at 10000 bytes per second sleep 102 ms each, about ten
            // seconds in all.
            for (int i = 0; i < 100; i++)
            {
                mos.read(buffer);
            }
            System.out.println(mos);
        }
        catch (java.io.IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    public static class RandomInputStream extends java.io.InputStream
    {
        private java.util.Random i_random = new java.util.Random();

        /**
         * This stream never reports end of input, so callers must limit how much they read.
         */
        public int read()
        {
            return i_random.nextInt();
        }

        public int read(byte []b)
        {
            return read(b, 0, b.length);
        }

        public int read(byte []b, int iOffset, int iLength)
        {
            int iEnd = iOffset + iLength;
            for (int i = iOffset; i < iEnd; i++)
            {
                b[i] = (byte)i_random.nextInt();
            }

            return iLength;
        }
    }
}
