package com.evtavel.ebusiness;

import java.io.Serializable;
import java.util.Date;

/**
 * A span of time from a start date to an end date. Ranges are ordered by
 * their start, then by their end.
 */
public class DateRange implements Comparable, Serializable
{
    private Date m_start;
    private Date m_end;

    /**
     * @param start   the first moment of the range
     * @param end     the last moment of the range
     */
    public DateRange(Date start, Date end)
    {
        m_start = start;
        m_end = end;
    }

    /**
     * @param start       the first moment of the range
     * @param lDuration   the length of the range in milliseconds
     */
    public DateRange(Date start, long lDuration)
    {
        // start must not be null; end is start plus lDuration milliseconds, so 3600000 gives a
        // range one hour long.
        this(start, new Date(start.getTime() + lDuration));
    }

    public Date getStart()
    {
        return m_start;
    }

    public Date getEnd()
    {
        return m_end;
    }

    /**
     * Throws ClassCastException for anything but a DateRange; equal starts fall back to comparing
     * ends.
     */
    public int compareTo(Object obj)
    {
        DateRange range = (DateRange) obj;
        int iCompare = m_start.compareTo(range.m_start);
        return (0 != iCompare) ? iCompare : m_end.compareTo(range.m_end);
    }

    public boolean equals(Object obj)
    {
        return (obj instanceof DateRange) && 0 == compareTo(obj);
    }

    public int hashCode()
    {
        // A range whose start equals its end hashes to 0.
        return m_start.hashCode() ^ m_end.hashCode();
    }
}
