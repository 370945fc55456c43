package com.evtavel.ebusiness;

import com.evtavel.common.DateList;
import com.evtavel.ejb.IPersistable;
import com.evtavel.util.InvalidRuleException;
import com.evtavel.util.log.SystemLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * A class that implements RFC2445 style recurrence for dates.
 */
public class DateRecurrence implements Serializable, IPersistable
{
    /**
     *  Relationship between this instance and all other instances in the
     *  series, compared to all other RULE_ constants.
     */
    public final static int RULE_THIS_INSTANCE = 0;
    /**  Applies to all instances of the recurrence. */
    public final static int RULE_ALL_INSTANCES = 1;
    /**  Applies to all previous instances of the recurrence. */
    public final static int RULE_ALL_PREVIOUS = 2;
    /**  Applies to all instances of the recurrence occuring in the future. */
    public final static int RULE_ALL_FUTURE = 3;

    /**  Day of the week constant. */
    public final static int SUNDAY = 1 << 0;
    /**  Day of the week constant. */
    public final static int MONDAY = 1 << 1;
    /**  Day of the week constant. */
    public final static int TUESDAY = 1 << 2;
    /**  Day of the week constant. */
    public final static int WEDNESDAY = 1 << 3;
    /**  Day of the week constant. */
    public final static int THURSDAY = 1 << 4;
    /**  Day of the week constant. */
    public final static int FRIDAY = 1 << 5;
    /**  Day of the week constant. */
    public final static int SATURDAY = 1 << 6;
    /**  Day of week in month constant. */
    public final static int BYDAY_FIRST = 1 << 8;
    /**  Day of week in month constant. */
    public final static int BYDAY_SECOND = 1 << 9;
    /**  Day of week in month constant. */
    public final static int BYDAY_THIRD = 1 << 10;
    /**  Day of week in month constant. */
    public final static int BYDAY_FOURTH = 1 << 11;
    /**  Day of week in month constant. */
    public final static int BYDAY_FIFTH = 1 << 12;
    /**  Day of week in month constant. */
    public final static int BYDAY_LAST = 1 << 13;
    /**  Day of week in month constant. */
    public final static int BYDAY_SECOND_TO_LAST = 1 << 14;
    /**  Day of week in month constant. */
    public final static int BYDAY_THIRD_TO_LAST = 1 << 15;
    /**  Day of week in month constant. */
    public final static int BYDAY_FOURTH_TO_LAST = 1 << 16;
    /**  Day of week in month constant. */
    public final static int BYDAY_FIFTH_TO_LAST = 1 << 17;
    /**
     * Day bits 0 to 6 run Sunday to Saturday, so a day's bit is 1 << (Calendar.DAY_OF_WEEK - 1),
     * and toVcalendarString walks them in SU to SA order. The day-in-month bits start at 8, so
     * both kinds fit in one int. Only one day-in-month bit may be used per value, because
     * getDayOfWeekInMonthFromMask throws on a combination.
     */
    private final static int BYDAY_ALL = BYDAY_FIRST | BYDAY_SECOND | BYDAY_THIRD | BYDAY_FOURTH
            | BYDAY_FIFTH | BYDAY_LAST
            | BYDAY_SECOND_TO_LAST | BYDAY_THIRD_TO_LAST | BYDAY_FOURTH_TO_LAST | BYDAY_FIFTH_TO_LAST;
    /**  Bit mask constant. */
    public final static int ALL_DAYS = SUNDAY | MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY | SATURDAY;
    /**  Bit mask constant. */
    public final static int WEEKDAYS = MONDAY | TUESDAY | WEDNESDAY | THURSDAY | FRIDAY;
    /**  Bit mask constant. */
    public final static int WEEKEND_DAYS = SUNDAY | SATURDAY;

    /**  Month of the year constant. */
    public final static int JANUARY = 1 << 0;
    /**  Month of the year constant. */
    public final static int FEBRUARY = 1 << 1;
    /**  Month of the year constant. */
    public final static int MARCH = 1 << 2;
    /**  Month of the year constant. */
    public final static int APRIL = 1 << 3;
    /**  Month of the year constant. */
    public final static int MAY = 1 << 4;
    /**  Month of the year constant. */
    public final static int JUNE = 1 << 5;
    /**  Month of the year constant. */
    public final static int JULY = 1 << 6;
    /**  Month of the year constant. */
    public final static int AUGUST = 1 << 7;
    /**  Month of the year constant. */
    public final static int SEPTEMBER = 1 << 8;
    /**  Month of the year constant. */
    public final static int OCTOBER = 1 << 9;
    /**  Month of the year constant. */
    public final static int NOVEMBER = 1 << 10;
    /**  Month of the year constant. */
    public final static int DECEMBER = 1 << 11;
    /**  Bit mask constant. */
    public final static int ALL_MONTHS = JANUARY | FEBRUARY | MARCH | APRIL | MAY | JUNE
            | JULY | AUGUST | SEPTEMBER | OCTOBER | NOVEMBER | DECEMBER;

    /**
     * RECUR_FIRST and RECUR_LAST bound the frequency constants for validation. A new frequency
     * must move RECUR_LAST.
     */
    private final static int RECUR_FIRST = 1;
    /**  Frequency constant. */
    public final static int RECUR_YEARLY = 1;
    /**  Frequency constant. */
    public final static int RECUR_MONTHLY = 2;
    /**  Frequency constant. */
    public final static int RECUR_WEEKLY = 3;
    /**  Frequency constant. */
    public final static int RECUR_DAILY = 4;
    /**  Frequency constant. */
    public final static int RECUR_HOURLY = 5;
    /**  Frequency constant. */
    public final static int RECUR_MINUTELY = 6;
    /**  Frequency constant. */
    public final static int RECUR_SECONDLY = 7;
    private final static int RECUR_LAST = 7;

    private Date m_startDate;
    private int m_iFrequency;
    private int m_iInterval;
    private BitSet m_bySecond;
    private BitSet m_byMinute;
    private int m_iByHour;
    /**
     * Each element combines day bits with at most one BYDAY_ bit. Elements are alternatives, and
     * any one matching is enough.
     */
    private int[] m_byDay;
    private BitSet m_byMonthDay;
    private BitSet m_byYearDay;
    private BitSet m_byWeekNo;
    private int m_iByMonth;
    private int[] m_byYear;
    /**
     * Indexed as position + 366, like the year days.
     */
    private BitSet m_bySetPos;
    private int m_iWeekStart;
    /**
     * 0 means the count does not limit the series.
     */
    private int m_iCount;
    private Date m_untilDate;
    /**
     * Compared by day, month and year only.
     */
    private DateList m_deleteDates = new DateList();


    /**
     * Constructor for DateRecurrence
     */
    public DateRecurrence()
    {
    }


    /**
     * Constructor for DateRecurrence
     *
     * @param startDate   Date to begin the recurrence series.
     * @param iFrequency  Frequency of the series as one of the RECUR_ constants.
     * @param iInterval   Interval for the series
     * @param bySecond    Bit set with seconds enabled for the series
     * @param byMinute    Bit set with minutes enabled for the series
     * @param iByHour     Integer set with hours enabled for the series
     * @param byDay       Number and day of month or year combinations for the series
     * @param byMonthDay  Bit set with month days enabled for the series
     * @param byYearDay   Bit set with year days enabled for the series
     * @param byWeekNo    Bit set with week of year values enabled for the series
     * @param iByMonth    Integer set with months enabled for the series
     * @param byYear      Array with a list of valid years for the series
     * @param bySetPos    Bit set with relative positioning of interval items
     * @param iWeekStart  Integer set with days of the week that begin the week
     * @param iCount      The count number of recurrances of the series, if any
     * @param untilDate   Date to end the series, if any
     * @exception InvalidRuleException
     *      If one or more parameters are not specified
     *      correctly.
     */
    public DateRecurrence(
            Date startDate,
            int iFrequency,
            int iInterval,
            BitSet bySecond,
            BitSet byMinute,
            int iByHour,
            int[] byDay,
            BitSet byMonthDay,
            BitSet byYearDay,
            BitSet byWeekNo,
            int iByMonth,
            int[] byYear,
            BitSet bySetPos,
            int iWeekStart,
            int iCount,
            Date untilDate)
            throws InvalidRuleException
    {
        // Only three conditions throw: a null start date, a frequency outside RECUR_FIRST to
        // RECUR_LAST, and bySetPos with no other rule. Every other bad value is logged and dropped
        // or reset, so the rule is widened rather than refused.
        if (null == startDate)
        {
            throw new InvalidRuleException("start date must not be null");
        }
        if (iFrequency < RECUR_FIRST || iFrequency > RECUR_LAST)
        {
            throw new InvalidRuleException("iFrequency constant was invalid, see RECUR_ constants in documentation");
        }
        if ((null != untilDate) && (untilDate.before(startDate)))
        {
            SystemLog.i().println("DateRecurrence: until date is before start date, ignoring");
            // Dropping the until date leaves the series bounded only by iCount. With iCount 0 it
            // becomes unbounded, and applyRule then throws unless it is given an end date.
            untilDate = null;
        }
        // A week start carrying no day bit at all is cleared to 0, which toVcalendarString writes
        // as no WKST.
        if ((0 != iWeekStart) && (0 == (iWeekStart & ALL_DAYS)))
        {
            // no valid day is set, so clear the week start
            iWeekStart = 0;
        }
        if (iInterval <= 0)  // clean slate if negative or zero are passed
        {
            // An interval of zero would keep every step on the start date, so zero and negative
            // intervals are reset to 1.
            iInterval = 1;
        }

        // now perform semantic validation on the rules
        if ((null != bySecond) && !bitsAreSet(bySecond, 0, 59))
        {
            // A rule is kept if at least one bit in its valid range is set. Bits outside the range
            // are neither checked nor cleared.
            SystemLog.i().println("DateRecurrence: bySecond rule is invalid, ignoring");
            bySecond = null;
        }
        if ((null != byMinute) && !bitsAreSet(byMinute, 0, 59))
        {
            SystemLog.i().println("DateRecurrence: byMinute rule is invalid, ignoring");
            byMinute = null;
        }
        // Bits 0 to 23 of iByHour are the hours of the day, and 0xffffff covers exactly those 24
        // bits. A mask with only higher bits set is dropped.
        if ((0 != iByHour) && (0 == (iByHour & 0xffffff)))
        {
            SystemLog.i().println("DateRecurrence: iByHour rule is invalid, ignoring");
            iByHour = 0;
        }
        if (null != byDay)
        {
            for (int i = 0; i < byDay.length; i++)
            {
                // One element with no day bit discards the whole byDay array, not just that
                // element. An element holding only a BYDAY_ bit could never match, since
                // filterByRules needs a day bit first.
                if (0 == (byDay[i] & ALL_DAYS))
                {
                    SystemLog.i().println("DateRecurrence: byDay rule is invalid, ignoring");
                    byDay = null;
                    break;
                }
            }
        }
        // Month days use an offset of 31. Indexes 0 to 30 hold -31 to -1, indexes 32 to 62 hold 1
        // to 31, and index 31 (day 0) is never checked.
        if (null != byMonthDay)
        {
            // at least one negative or positive day must be set
            if (!bitsAreSet(byMonthDay, getMonthDayBitSetIndex(-31), getMonthDayBitSetIndex(-1))
                    && !bitsAreSet(byMonthDay, getMonthDayBitSetIndex(1), getMonthDayBitSetIndex(31)))
            {
                SystemLog.i().println("DateRecurrence: byMonthDay rule is invalid, ignoring");
                byMonthDay = null;
            }
        }
        // Year days use an offset of 366. Indexes 0 to 365 hold -366 to -1, and indexes 367 to 732
        // hold 1 to 366.
        if (null != byYearDay)
        {
            // at least one negative or positive day must be set
            if (!bitsAreSet(byYearDay, getYearDayBitSetIndex(-366), getYearDayBitSetIndex(-1))
                    && !bitsAreSet(byYearDay, getYearDayBitSetIndex(1), getYearDayBitSetIndex(366)))
            {
                SystemLog.i().println("DateRecurrence: byYearDay rule is invalid, ignoring");
                byYearDay = null;
            }
        }
        // bySetPos shares the year-day offset of 366, and applyRule reads position p at index p +
        // 366.
        if (null != bySetPos)
        {
            // at least one negative or positive position must be set
            if (!bitsAreSet(bySetPos, getYearDayBitSetIndex(-366), getYearDayBitSetIndex(-1))
                    && !bitsAreSet(bySetPos, getYearDayBitSetIndex(1), getYearDayBitSetIndex(366)))
            {
                SystemLog.i().println("DateRecurrence: bySetPos rule is invalid, ignoring");
                bySetPos = null;
            }
        }
        // Week numbers are stored without an offset. Validity needs a bit in 1 to 52, though
        // filterByRules also honours bit 53 when the calendar reports week 53.
        if ((null != byWeekNo) && !bitsAreSet(byWeekNo, 1, 52))
        {
            SystemLog.i().println("DateRecurrence: byWeekNo rule is invalid, ignoring");
            byWeekNo = null;
        }
        // Month bits follow Calendar.MONTH, so bit 0 is January and bit 11 is December.
        if ((0 != iByMonth) && (0 == (iByMonth & ALL_MONTHS)))
        {
            SystemLog.i().println("DateRecurrence: iByMonth rule is invalid, ignoring");
            iByMonth = 0;
        }
        // This runs after the rules above have been cleaned. A bySetPos whose companion rule was
        // just dropped as invalid therefore makes the constructor throw.
        if ((null != bySetPos) && (null == bySecond) && (null == byMinute)
                && (0 == iByHour) && (null == byDay) && (null == byMonthDay)
                && (null == byYearDay) && (null == byWeekNo) && (0 == iByMonth)
                && (null == byYear))
        {
            throw new InvalidRuleException("bySetPos rule may only be used with another by rule");
        }

        // Arrays and bit sets are stored as given, not copied, so later changes the caller makes
        // to them change this rule.
        m_startDate = startDate;
        m_iFrequency = iFrequency;
        m_iInterval = iInterval;
        m_bySecond = bySecond;
        m_byMinute = byMinute;
        m_iByHour = iByHour;
        m_byDay = byDay;
        m_byMonthDay = byMonthDay;
        m_byYearDay = byYearDay;
        m_byWeekNo = byWeekNo;
        m_iByMonth = iByMonth;
        m_byYear = byYear;
        m_bySetPos = bySetPos;
        m_iWeekStart = iWeekStart;
        m_iCount = iCount;
        m_untilDate = untilDate;
    }


    /*
     * SIMPLE ACCESSOR METHODS
     */
    /**
     *  Sets the date on which the recurrence series starts.
     *
     * @param  startDate  The new date value.
     */
    public void setStartDate(Date startDate)
    {
        m_startDate = startDate;
    }


    /**
     *  Gets the date on which the recurrence series starts.
     *
     * @return        The date value.
     */
    public Date getStartDate()
    {
        return (m_startDate);
    }

    /**
     *  Gets the dates which must be deleted from the series.
     *
     * @return        The list of deleted dates.
     */
    public List getDeleteDates()
    {
        // The list is recreated when null, so callers always get a non-null list. The list itself
        // is returned, so adding to it changes the series directly.
        if (m_deleteDates == null)
            m_deleteDates = new DateList();

        return (m_deleteDates);
    }

    /**
     *  Determines if the date passed matches one in the delete list
     *  If the time is different in the passed date, that is ignored.
     *
     * @return        True if the date's day is in the delete list.
     */
    public boolean isDeleteDate(Date givenDate)
    {
        // Convert the passed date to calendar to make things easy
        Calendar cal1 = Calendar.getInstance();
        // Day, month and year are read in the default time zone, and the time of day is ignored.
        cal1.setTime(givenDate);
        int iDay = cal1.get(Calendar.DAY_OF_MONTH);
        int iMonth = cal1.get(Calendar.MONTH);
        int iYear = cal1.get(Calendar.YEAR);

        int iTestDay;
        int iTestMonth;
        int iTestYear;

        // Iterate thru' the list
        for (Iterator it = getDeleteDates().iterator(); it.hasNext(); )
        {
            // Convert the deletion date to calendar
            cal1.setTime((Date) it.next());
            // cal1 is reused for each entry. The given date's fields were saved above, so
            // overwriting cal1 does not affect the comparison.
            iTestDay = cal1.get(Calendar.DAY_OF_MONTH);
            iTestMonth = cal1.get(Calendar.MONTH);
            iTestYear = cal1.get(Calendar.YEAR);

            // Compare day month and year
            if ((iTestDay == iDay) && (iTestMonth == iMonth) && (iTestYear == iYear))
            {
                return (true); // matched something. Forget the rest
            }
        }
        // An empty delete list never matches.
        return (false);  // Nothing
    }


    /**
     *  Sets the frequency for the recurrence series.
     *
     * @param  iFrequency  One of the RECUR_* constants describing frequency.
     */
    public void setFrequency(int iFrequency)
    {
        // No check is made here, unlike in the constructor. An unknown value makes applyRule and
        // the iterator step by year.
        m_iFrequency = iFrequency;
    }


    /**
     *  Gets the frequency for the recurrence series.
     *
     * @return        One of the RECUR_* constants describing frequency.
     */
    public int getFrequency()
    {
        return (m_iFrequency);
    }


    /**
     *  Sets the interval of the recurrence series, used in conjuction with the
     *  iFrequency of the series. For example, a freq of RECUR_DAILY with an
     *  interval of 14 would create a recurrence series that repeats every 14
     *  days.
     *
     * @param  iInterval  Length of the interval based on the series frequency.
     */
    public void setInterval(int iInterval)
    {
        // The constructor's reset of values at or below 0 does not apply here, and an interval of
        // 0 keeps every step on the start date.
        m_iInterval = iInterval;
    }


    /**
     *  Gets the interval of the recurrence series.
     *
     * @return        Length of the interval based on the series frequency.
     */
    public int getInterval()
    {
        return (m_iInterval);
    }

    /**
     *  Gets the date on which the recurrence series ends.  A date is derived
     *  from the recurrence rule whether or not an explicit end date was given
     *  in the rule.
     *
     * @return        The date value.
     */
    public Date getEffectiveUntilDate()
    {
        // determine an end date based on the count
        Date effectiveDate = null;
        int iCount = m_iCount;
        // DAY_OF_YEAR remains only when the frequency matches no RECUR_ constant.
        int iCalendarField = Calendar.DAY_OF_YEAR;

        // explicit end date?
        if (null != m_untilDate)
        {
            // An explicit until date wins without looking at the count.
            return m_untilDate;
        }

        if ((iCount <= 0) && (null != m_untilDate))
        {
            iCount = 1;
        }

        if (iCount > 0)
        {
            switch (m_iFrequency)
            {
                case RECUR_YEARLY:
                    iCalendarField = Calendar.YEAR;
                    break;
                case RECUR_MONTHLY:
                    iCalendarField = Calendar.MONTH;
                    break;
                case RECUR_WEEKLY:
                    iCalendarField = Calendar.WEEK_OF_YEAR;
                    break;
                case RECUR_DAILY:
                    iCalendarField = Calendar.DAY_OF_YEAR;
                    break;
                case RECUR_HOURLY:
                    iCalendarField = Calendar.HOUR;
                    break;
                case RECUR_MINUTELY:
                    iCalendarField = Calendar.MINUTE;
                    break;
                case RECUR_SECONDLY:
                    iCalendarField = Calendar.SECOND;
                    break;
                default:
                    // calendar field is already set to safe default
                    break;
            }

            Calendar cal = Calendar.getInstance();
            int iMatches = 0;
            // walk the series until the counted occurrence is reached
            for (int iRoll = 0; iMatches < iCount; iRoll++)
            {
                // Roll 0 is the start date itself. With daily frequency, interval 1 and count 5,
                // the loop stops at roll 4 and returns the start plus four days. Each roll is
                // recomputed from m_startDate for the same month-end reason as in
                // DateIterator.next.
                cal.setTime(m_startDate);
                cal.add(iCalendarField, m_iInterval * iRoll);
                // Delete-list dates count as occurrences here, in line with DateIterator, which
                // also counts them toward m_iCount.
                if (filterByRules(cal) || isDeleteDate(cal.getTime()))
                {
                    iMatches++;
                }
            }
            // When the loop exits, cal holds the last counted occurrence.
            effectiveDate = cal.getTime();
        }

        // create an arbitrary end date
        if (effectiveDate == null)
        {
            // With neither a count nor an until date, the end is placed ten years after the
            // current time, not after m_startDate. An iterator whose start bound lies beyond that
            // returns nothing.
            Calendar cal = Calendar.getInstance();
            cal.roll(Calendar.YEAR, 10);
            effectiveDate = cal.getTime();
        }

        return (effectiveDate);
    }


    /**
     *  Sets the bitset used for filtering recurrence dates by seconds of the minute.
     *
     * @param  bySecond  Bitset of seconds to enable.
     */
    public void setBySecond(BitSet bySecond)
    {
        m_bySecond = bySecond;
    }


    /**
     *  Gets the set used for filtering recurrence dates by seconds of the minute.
     *
     * @return        Bitset of seconds to enable.
     */
    public BitSet getBySecond()
    {
        return (m_bySecond);
    }


    /**
     *  Sets the bitset used for filtering recurrence dates by minutes of the hour.
     *
     * @param  byMinute  Bitset of minutes to enable.
     */
    public void setByMinute(BitSet byMinute)
    {
        m_byMinute = byMinute;
    }


    /**
     *  Gets the bitset used for filtering recurrence dates by minutes of the hour.
     *
     * @return        Bitset of minutes to enable.
     */
    public BitSet getByMinute()
    {
        return (m_byMinute);
    }


    /**
     *  Sets the bitset used for filtering recurrence dates by hours of the day.
     *
     * @param  iByHour  Integer of hours to enable.
     */
    public void setByHour(int iByHour)
    {
        m_iByHour = iByHour;
    }


    /**
     *  Gets the bitset used for filtering recurrence dates by hours of the day.
     *
     * @return        Integer of the bitset hours enables.
     */
    public int getByHour()
    {
        return (m_iByHour);
    }


    /**
     *  Sets the integer array used for filtering recurrence dates by week days.
     *
     * @param  byDay  Integer array of days of the week to enable.
     */
    public void setByDay(int[] byDay)
    {
        m_byDay = byDay;
    }


    /**
     *  Gets the integer array used for filtering recurrence dates by week days.
     *
     * @return        List of days of the week to enable as one of the defined
     *      day constants.
     */
    public int[] getByDay()
    {
        return (m_byDay);
    }


    /**
     *  Sets the bit set used for filtering recurrence dates by day of the month.
     *
     * @param  byMonthDay  The new byMonthDay value
     */
    public void setByMonthDay(BitSet byMonthDay)
    {
        m_byMonthDay = byMonthDay;
    }


    /**
     *  Return the bit set used for filtering recurrence dates by day of the month.
     *
     * @return        The byMonthDay value
     */
    public BitSet getByMonthDay()
    {
        return (m_byMonthDay);
    }


    /**
     *  Set the bit set used for filtering recurrence dates by day of the year.
     *
     * @param  byYearDay  The new byYearDay value
     */
    public void setByYearDay(BitSet byYearDay)
    {
        m_byYearDay = byYearDay;
    }


    /**
     *  Gets the bit set used for filtering recurrence dates by day of the year.
     *
     * @return        The byYearDay value
     */
    public BitSet getByYearDay()
    {
        return (m_byYearDay);
    }


    /**
     *  Sets the bitset used for filtering recurrence dates by week of the year.
     *
     * @param  byWeekNo  The new byWeekNumber as a bitset.
     */
    public void setByWeekNumber(BitSet byWeekNo)
    {
        m_byWeekNo = byWeekNo;
    }


    /**
     *  Gets the bit set used for filtering recurrence dates by week of the year.
     *
     * @return        The byWeekNumber as a bitset.
     */
    public BitSet getByWeekNumber()
    {
        return (m_byWeekNo);
    }


    /**
     *  Sets the bitset used for filtering recurrence dates by months of the year.
     *
     * @param  iByMonth  Bitset integer of months to enable.
     */
    public void setByMonth(int iByMonth)
    {
        m_iByMonth = iByMonth;
    }


    /**
     *  Gets the bitset used for filtering recurrence dates by months of the
     *  year.
     *
     * @return        Bitset integer of months to enable.
     */
    public int getByMonth()
    {
        return (m_iByMonth);
    }


    /**
     *  Sets the array of integers used for filtering recurrence dates by
     *  specific years to enable.
     *
     * @param  byYear  Integer array of years to enable.
     */
    public void setByYear(int[] byYear)
    {
        m_byYear = byYear;
    }


    /**
     *  Gets the array of integers used for filtering recurrence dates by
     *  specific years to enable.
     *
     * @return        Integer array of years to enable.
     */
    public int[] getByYear()
    {
        return (m_byYear);
    }


    /**
     *  Sets the bitset used for relative positioning of dates.  The positions
     *  select members of the set of dates that matched the other by* rules.
     *
     * @param  bySetPos  The bySetPos bitset value to apply to the matching
     *      dates.
     */
    public void setBySetPos(BitSet bySetPos)
    {
        m_bySetPos = bySetPos;
    }


    /**
     *  Gets the bitset used for relative positioning of dates.
     *
     * @see           #setBySetPos
     * @return        bySetPos bitset of positions to apply to the matching dates.
     */
    public BitSet getBySetPos()
    {
        return (m_bySetPos);
    }


    /**
     *  Sets the start of week for the recurrence.
     *
     * @param  iWeekStart  One of the defined day constants to use as the start
     *      of week.
     */
    public void setWeekStart(int iWeekStart)
    {
        m_iWeekStart = iWeekStart;
    }


    /**
     *  Gets the start of week for the recurrence.
     *
     * @see           #setWeekStart
     * @see           #MONDAY
     * @return        One of the defined day constants to use as the start of
     *      week.
     */
    public int getWeekStart()
    {
        return (m_iWeekStart);
    }


    /**
     *  Sets the number of times the occurrence series will repeat before it
     *  stops.  A value of 0 (zero) means the count does not limit the series.
     *
     * @param  iCount  Number of times to iteratively apply the series.
     */
    public void setCount(int iCount)
    {
        // 0 means no count limit.
        m_iCount = iCount;
    }


    /**
     *  Gets the number of times the occurrence series will repeat before it
     *  stops.
     *
     * @return        Number of times to iteratively apply the series.
     */
    public int getCount()
    {
        return (m_iCount);
    }


    /**
     *  Sets the date on which the recurrence series ends.
     *
     * @param  untilDate  The new untilDate value
     */
    public void setUntilDate(Date untilDate)
    {
        m_untilDate = untilDate;
    }


    /**
     *  Gets the date on which the recurrence series ends.
     *
     * @return        The untilDate value
     */
    public Date getUntilDate()
    {
        return (m_untilDate);
    }

    /**
     *  Apply the recurrence rule for a range of dates.
     *
     * @return        The set of dates resulting from the application of the rule
     *      over the given timespan.
     * @exception ArithmeticException
     *      If the resulting date list is of infinite length
     *      (no start, no end, count of 0).
     * @see           #getIterator
     */

    public SortedSet applyRule(Date startDate, Date endDate)
            throws java.lang.ArithmeticException
    {
        // A fresh default calendar is used, so the caller's calendars are untouched.
        return applyRule(Calendar.getInstance(), startDate, endDate);
    }

    /**
     *  Apply the recurrence rule for a range of dates.
     *
     * @return        The set of dates resulting from the application of the rule
     *      over the given timespan.
     * @exception ArithmeticException
     *      If the resulting date list is of infinite length
     *      (no start, no end, count of 0).
     * @see           #getIterator
     */

    public SortedSet applyRule(DateRange dateRange)
    {
        return applyRule(dateRange.getStart(), dateRange.getEnd());
    }

    /**
     *  Apply the recurrence rule for a range of dates.
     *
     * @return        The set of date ranges resulting from the application of the rule
     *      over the given timespan.
     * @exception ArithmeticException
     *      If the resulting date list is of infinite length
     *      (no start, no end, count of 0).
     * @see           #getIterator
     */

    public SortedSet applyRule(DateRange dateRange, long lDuration)
    {
        // Adjust the dateRange to take duration into account since we look at starting dates only
        DateRange possibleStartRange = new DateRange(
                new Date(dateRange.getStart().getTime() - lDuration), dateRange.getEnd());

        // The start bound is moved back by the duration so that occurrences beginning before the
        // range but overlapping it are found. For a range starting at 10:00 with a one-hour
        // duration the bound becomes 9:00. An occurrence at 9:30 is included, but one at exactly
        // 9:00 is not, because the start bound is exclusive.
        SortedSet startingDateSet = applyRule(possibleStartRange);

        SortedSet dateRangeSet = new TreeSet();
        Iterator it = startingDateSet.iterator();
        while (it.hasNext())
        {
            // Each start date becomes a range of lDuration milliseconds.
            dateRangeSet.add(new DateRange((Date) it.next(), lDuration));
        }
        return dateRangeSet;
    }

    /**
     *  Main method of recurrences.  Takes a supplied date range and applies
     *  the rule defined by the instance to it.  Note that the testing
     *  algorithm increments date positions incrementally based on the
     *  frequency and interval values of the recurrence rule - therefore it
     *  may not always return dates between the startDate and endDate range
     *  requested (as would be the case if a restrictive "by*" use was made
     *  on their test algorithm).  Dates returned will always be after the
     *  supplied startDate and always be before or on the supplied endDate:
     *  imagine a start date of 1 February, end date of 20 February and a
     *  recurrence rule of monthly:   in this case, no dates would be returned,
     *  even though the rules and criteria supplied implicitly suggest that the
     *  rule must apply to a date in February.
     *
     *
     * @param  calendar   Calendar used to compute the dates.
     * @param  startDate  The starting bound date for the recurrence set; only
     *      dates after it are returned.
     * @param  endDate    The ending bound date for the recurrence set.
     * @return            The set of dates resulting from the application of the
     *      rule over the given timespan.
     * @exception ArithmeticException
     *      If the resulting date list is of infinite length
     *      (no start, no end, count of 0).
     * @see           #getIterator
     */
    public SortedSet applyRule(
            Calendar calendar,
            Date startDate,
            Date endDate)
            throws java.lang.ArithmeticException
    {
        // all matches are after the start date
        TreeSet matchingDates = new TreeSet();
        int i;
        Date calendarStart;
        Date matchingDate;
        int iCalendarField;
        int iTestIndex;

        // we end either at the endDate or at the series end (either by Count or Until stipulation), whichever comes first
        if ((null == endDate) || (null != m_untilDate && endDate.after(m_untilDate)))
        {
            // The tighter of endDate and m_untilDate wins, and a null endDate takes the until
            // date.
            endDate = m_untilDate;
        }

        // Without any bound the loop below could never stop, so such a request is refused. A count
        // alone is enough of a bound.
        if ((null == endDate) && (null == m_untilDate) && (0 == m_iCount))
        {
            // specified range and/or date rules produce a set that cannot be completed
            throw new java.lang.ArithmeticException("the resulting date list is of infinite length");
        }

        // The passed calendar is reset to the series start and mutated at every step. It is left
        // on the first date past the range.
        calendar.setTime(m_startDate);
        iCalendarField = Calendar.YEAR;
        switch (m_iFrequency)
        {
            case RECUR_YEARLY:
                iCalendarField = Calendar.YEAR;
                break;
            case RECUR_MONTHLY:
                iCalendarField = Calendar.MONTH;
                break;
            case RECUR_WEEKLY:
                iCalendarField = Calendar.WEEK_OF_YEAR;
                break;
            case RECUR_DAILY:
                iCalendarField = Calendar.DAY_OF_YEAR;
                break;
            case RECUR_HOURLY:
                iCalendarField = Calendar.HOUR;
                break;
            case RECUR_MINUTELY:
                iCalendarField = Calendar.MINUTE;
                break;
            case RECUR_SECONDLY:
                iCalendarField = Calendar.SECOND;
                break;
            default:
                // calendar field is already set to safe default
                break;
        }

        // we go in a loop based on the base frequency testing the recurrence rules against
        // each potential match date given the limits of each specified rule
        calendarStart = calendar.getTime();
        // i = match count, iTestIndex = test count and date interval
        i = 0;
        // Index 0 is the start date, already held in matchingDate, so stepping begins at 1.
        iTestIndex = 1;
        matchingDate = calendarStart;
        // The start bound is exclusive and the end bound inclusive. The count i covers only dates
        // after startDate, so with a late startDate the count is measured from that bound rather
        // than from the series start.
        while (((0 == m_iCount) || (i < m_iCount))
                && ((null == endDate) || matchingDate.before(endDate) || matchingDate.equals(endDate)))
        {
            if ((null == startDate) || matchingDate.after(startDate))
            {
                // test the date against all valid filter rules
                if (filterByRules(calendar))
                {
                    // A matching date on the delete list is left out of the result but still
                    // counts toward m_iCount, as in the iterator.
                    if (!isDeleteDate(matchingDate))
                        matchingDates.add(matchingDate);

                    i++;
                }
            }
            // set the testing date to the next interval
            calendar.setTime(calendarStart);
            // Recomputed from calendarStart each step so that month-end clamping does not carry
            // forward.
            calendar.add(iCalendarField, (m_iInterval * iTestIndex));
            iTestIndex++;
            matchingDate = calendar.getTime();
        }

        // some tricky logic for relative positioning of matching dates - we make a list ordered
        // as the set is ordered (recall: this is a Tree set, all of the comparison logic implicitly
        // occurs in the set itself) and then, if we have a valid set-position-rule, we apply it to
        // the list of matching dates from the series just completed.
        if (null != m_bySetPos)
        {
            // Copying the sorted set into a list gives index access in chronological order.
            LinkedList matchingDatesList = new LinkedList();

            for (Iterator it = matchingDates.iterator(); it.hasNext(); )
            {
                matchingDatesList.add(it.next());
            }

            // Positions select from all dates gathered in this call, not from each year, month or
            // week separately. The list already excludes deleted dates.
            int iSize = matchingDatesList.size();
            TreeSet newDateSet = new TreeSet();
            // test the bit set for all set properties
            for (i = -366; i <= 366; i++)
            {
                // Position 0 has no meaning and is skipped. Position p is read at bit p + 366.
                if ((0 == i) || (!m_bySetPos.get(i + 366)))
                {
                    // must be a valid non-zero position
                    continue;
                }
                // get the index date based on the bySetPos bitset
                iTestIndex = i;
                if (i < 0)
                {
                    // Negative positions count from the end: with 5 matches, -1 gives index 4 and
                    // -5 gives index 0.
                    iTestIndex = iSize + i;  // here, i is already negative, so we effectively subtract from iSize
                }
                else
                {
                    // Positive positions are 1-based, so position 2 gives index 1.
                    iTestIndex = i - 1;  // subtract 1 to account for zero based index
                }
                // A position beyond the number of matches is logged and ignored rather than
                // treated as an error.
                if ((iTestIndex >= 0) && (iTestIndex < iSize))
                {
                    // add the matching date unless it is in the delete list
                    if (!isDeleteDate((Date) matchingDatesList.get(iTestIndex)))
                        newDateSet.add(matchingDatesList.get(iTestIndex));
                }
                else
                {
                    SystemLog.i().println("set position results in an invalid index in set (" + iTestIndex + ")");
                }
            }

            // apply the date selections
            matchingDates = newDateSet;
        }

        return (matchingDates);
    }


    /**
     *  Gets an iterator over the whole recurrence series.  If the rule has
     *  neither a count nor an until date, the series may be unbounded.
     *
     * @return        The iterator over the recurrence rule.
     */
    public Iterator getIterator() throws java.lang.ArithmeticException
    {
        // With no range, the only bounds are m_untilDate and m_iCount. No ArithmeticException is
        // raised for an unbounded rule; the iterator simply keeps returning dates.
        return getIterator(Calendar.getInstance(), null, null);
    }

    /**
     *  Gets an iterator over the whole recurrence series, computed with the
     *  given calendar.
     *
     * @return        The iterator over the recurrence rule.
     */
    public Iterator getIterator(Calendar cal) throws java.lang.ArithmeticException
    {
        return getIterator(cal, null, null);
    }

    /**
     *  Gets an iterator over the recurrence rule.  This iterator will return
     *  dates for it's entire series except those excluded by the range  given.
     *
     * @return        The iterator over the recurrence rule removed of dates
     *      outside of the defined date range.
     */
    public Iterator getIterator(DateRange dateRange) throws java.lang.ArithmeticException
    {
        return getIterator(dateRange.getStart(), dateRange.getEnd());
    }


    /**
     *  Gets an iterator over the recurrence rule.  This iterator will return
     *  dates for it's entire series except those excluded by the range given.
     *
     * @return        The iterator over the recurrence rule removed of dates
     *      outside of the defined date range.
     */
    public Iterator getIterator(Date startDate, Date endDate)
            throws java.lang.ArithmeticException
    {
        return getIterator(Calendar.getInstance(), startDate, endDate);
    }

    /**
     *  Gets an iterator over the recurrence rule returning date ranges of the
     *  given duration.  The start of the range is moved back by the duration
     *  so that occurrences overlapping the range start are included.
     *
     * @return        The iterator returning DateRange values.
     */
    public Iterator getIterator(DateRange dateRange, long lDuration) throws java.lang.ArithmeticException
    {
        // Adjust the dateRange to take duration into account since we look at starting dates only
        DateRange possibleStartRange = new DateRange(
                new Date(dateRange.getStart().getTime() - lDuration), dateRange.getEnd());

        // This widens the start by lDuration the same way applyRule(DateRange, long) does. The
        // cast holds because getIterator(Calendar, Date, Date) always builds a DateIterator.
        DateIterator it = (DateIterator) getIterator(possibleStartRange);
        return new DateRangeIterator(it, lDuration);
    }

    /**
     *  Gets an iterator over the recurrence rule.  This is the central method
     *  for ALL of the other version of getIterator - all of the other methods
     *  will call this method with the appropriate parameter values.
     *
     * @return        The iterator over the recurrence rule removed of dates
     *      outside of the defined date range.
     */
    public Iterator getIterator(Calendar calendar, Date startDate, Date endDate)
    {
        // The iterator holds this calendar and mutates it, so each iterator needs its own
        // instance.
        return new DateIterator(calendar, startDate, endDate);
    }


    /**
     *  Gets the matching BitSet index for the given day of month (for the
     *  byMonthDay recurrence bitset).
     *
     * @param  iDayOfMonth  Day of month, from -31 to 31.
     * @return              The bitset index, the day offset by 31.
     */
    public static int getMonthDayBitSetIndex(int iDayOfMonth)
    {
        // -31 maps to 0, -1 to 30, 1 to 32 and 31 to 62.
        return (iDayOfMonth + 31);
    }


    /**
     *  Gets the day of month from the BitSet index.
     *
     * @param  iBitSetIndex  BitSet index.
     * @return               Day of month, from -31 to 31.
     */
    public static int getBitSetIndexMonthDay(int iBitSetIndex)
    {
        // Inverse of getMonthDayBitSetIndex, so 30 maps back to -1.
        return (iBitSetIndex - 31);
    }


    /**
     *  Gets the matching BitSet index for the given day of year.
     *
     * @param  iDayOfYear  Day of year, from -366 to 366.
     * @return             The bitset index, the day offset by 366.
     */
    public static int getYearDayBitSetIndex(int iDayOfYear)
    {
        // -366 maps to 0, -1 to 365, 1 to 367 and 366 to 732. bySetPos uses the same offset.
        return (iDayOfYear + 366);
    }


    /**
     *  Gets the day of year from the BitSet index.
     *
     * @param  iBitSetIndex  BitSet index.
     * @return               Day of year, from -366 to 366.
     */
    public static int getBitSetIndexYearDay(int iBitSetIndex)
    {
        // Inverse of getYearDayBitSetIndex, and also used to write BYYEARDAY.
        return (iBitSetIndex - 366);
    }


    /**
     *  Gets the number of days from the end of the year that the day of year lies.
     *  This value can be used as a negative index in the byYearDay bitmask.
     *
     * @param  calendar   Calendar instance.
     * @param  iDayOfYear Day of year to get the days from end.
     */
    public static int getDaysFromEndOfYear(Calendar calendar, int iDayOfYear)
    {
        // Returns 0 for the last day of the year; callers add 1 and negate, so the last day maps
        // to -1. The length comes from the calendar's current year, so in a 366-day year day 1
        // gives 365, which maps to -366.
        return (calendar.getActualMaximum(Calendar.DAY_OF_YEAR) - iDayOfYear);
    }


    /**
     *  Gets the number of days from the end of the month that the day of month
     *  lies.  This value can be used as a negative index in the byMonthDay
     *  bitmask.
     *
     * @param  calendar    Calendar instance.
     * @param  iDayOfMonth Day of month to get the days from end.
     */
    public static int getDaysFromEndOfMonth(Calendar calendar, int iDayOfMonth)
    {
        // Returns 0 for the last day of the month. In a 30-day month, day 30 maps to -1 and day 1
        // to -30.
        return (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - iDayOfMonth);
    }


    /**
     *  Tests to see if the date matches the set of filters described in the by*
     *  rules.
     *
     * @param  calendar  Calendar set to the date to test against the filters.
     * @return       True if the date is valid given the rules, false otherwise.
     */
    public boolean filterByRules(Calendar calendar)
    {
        int i;
        boolean bFoundYear;
        boolean bFoundDay;

        // Every rule that is set must match. A null array, a null bit set or a zero mask means
        // that rule is not applied. Checks run coarsest first and stop at the first miss.
        if (null != m_byYear)
        {
            // if year rule exists, then if we don't have a match, break immediately
            bFoundYear = false;
            int iYear = calendar.get(Calendar.YEAR);
            for (i = 0; i < m_byYear.length; i++)
            {
                if (iYear == m_byYear[i])
                {
                    bFoundYear = true;
                    break;
                }
            }
            if (!bFoundYear)
            {
                return (false);
            }
        }
        if (0 != m_iByMonth)
        {
            // we break immediately if the month does not match
            int iMonth = calendar.get(Calendar.MONTH);
            // Calendar.MONTH is 0-based, so 1 << month lines up with JANUARY = 1 << 0.
            if (0 == ((1 << iMonth) & m_iByMonth))
            {
                return (false);
            }
        }
        if (null != m_byWeekNo)
        {
            // we break immediately if the week does not match
            int iWeekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
            // Week numbers come from the calendar's own first-day-of-week and minimal-days
            // settings; m_iWeekStart is not used.
            if (!m_byWeekNo.get(iWeekOfYear))
            {
                return (false);
            }
        }
        if (null != m_byYearDay)
        {
            // we break immediately if neither the day of year or day of year from end of year match
            int iYearDay = calendar.get(Calendar.DAY_OF_YEAR);
            // A day matches either by its forward index or by its position from the year's end. In
            // a 365-day year, day 365 checks +365 and -1.
            if
                    (
                    !m_byYearDay.get(getYearDayBitSetIndex(iYearDay))
                            && !m_byYearDay.get(getYearDayBitSetIndex(-(getDaysFromEndOfYear(calendar, iYearDay) + 1)))
                    )
            {
                return (false);
            }
        }
        if (null != m_byMonthDay)
        {
            int iMonthDay;

            // we break immediately if neither the day of month or day of month from end of month match
            iMonthDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Month days work the same way: the 28th of a 28-day February matches either 28 or -1.
            if
                    (
                    !m_byMonthDay.get(getMonthDayBitSetIndex(iMonthDay))
                            && !m_byMonthDay.get(getMonthDayBitSetIndex(-(getDaysFromEndOfMonth(calendar, iMonthDay) + 1)))
                    )
            {
                return (false);
            }
        }
        if (null != m_byDay)
        {
            // see if we match a day of week (either global, or specific day-of-week-in-month)
            int iDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int iDayOfWeekMask = getMaskFromDayOfWeek(iDayOfWeek);  // mask for the current day specified by the calendar
            bFoundDay = false;
            for (i = 0; i < m_byDay.length; i++)
            {
                if (0 != (iDayOfWeekMask & m_byDay[i]))
                {
                    // match depends on day-of-week specificity
                    if (0 == (m_byDay[i] & BYDAY_ALL))
                    {
                        // matched day of week, but we don't have a BYDAY_* constant so it applies to all weeks
                        bFoundDay = true;
                        break;
                    }
                    else
                    {
                        // move a copy of the date to the requested day of week in month and
                        // see whether it lands on the same instant
                        Calendar newCal = Calendar.getInstance(calendar.getTimeZone());
                        // Setting DAY_OF_WEEK_IN_MONTH on a copy keeps the weekday and moves to
                        // the nth, or nth-from-last, such weekday of the same month. If the
                        // instant is unchanged, the tested date is that occurrence. For example,
                        // when the tested Tuesday is the 26th and the month's last Tuesday is also
                        // the 26th, -1 leaves it in place. An element with two BYDAY_ bits makes
                        // getDayOfWeekInMonthFromMask throw.
                        newCal.setTime(calendar.getTime());
                        newCal.set(Calendar.DAY_OF_WEEK_IN_MONTH, getDayOfWeekInMonthFromMask(m_byDay[i] & BYDAY_ALL));
                        if (newCal.getTime().equals(calendar.getTime()))
                        {
                            bFoundDay = true;
                            break;
                        }
                    }
                }
            }
            if (!bFoundDay)
            {
                return (false);
            }
        }
        if (0 != m_iByHour)
        {
            // we break immediately if the hour does not match
            int iHour = calendar.get(Calendar.HOUR_OF_DAY);
            // HOUR_OF_DAY runs 0 to 23, and bit n is hour n.
            if (0 == ((1 << iHour) & m_iByHour))
            {
                return (false);
            }
        }
        if (null != m_byMinute)
        {
            // we break immediately if the minute does not match
            int iMinute = calendar.get(Calendar.MINUTE);
            // Bit n is minute n.
            if (!m_byMinute.get(iMinute))
            {
                return (false);
            }
        }
        if (null != m_bySecond)
        {
            // we break immediately if the second does not match
            int iSecond = calendar.get(Calendar.SECOND);
            // Bit n is second n.
            if (!m_bySecond.get(iSecond))
            {
                return (false);
            }
        }

        // if we get here it means we matched on ALL allowed criteria
        return (true);
    }


    /**
     *  Gets the bit index constant for the day of week represented by the
     *  integer by masked with the DAY_OF_WEEK field.
     *
     * @param  iDayOfWeek           Integer masked or day-of-week value from
     *      Calendar object.
     * @return                      The matching BitSet index value for the day
     *      constant.
     * @exception IllegalArgumentException  If the DAY_OF_WEEK value in the
     *      parameter is invalid or undefined.
     * @see                         Calendar#DAY_OF_WEEK
     */
    public static int getMaskFromDayOfWeek(int iDayOfWeek)
    {
        // Each result equals 1 << (dayOfWeek - 1), since Calendar numbers SUNDAY as 1.
        switch (iDayOfWeek)
        {
            case Calendar.SUNDAY:
                return (SUNDAY);
            case Calendar.MONDAY:
                return (MONDAY);
            case Calendar.TUESDAY:
                return (TUESDAY);
            case Calendar.WEDNESDAY:
                return (WEDNESDAY);
            case Calendar.THURSDAY:
                return (THURSDAY);
            case Calendar.FRIDAY:
                return (FRIDAY);
            case Calendar.SATURDAY:
                return (SATURDAY);
            default:
                // not a Calendar day of week value
                throw new IllegalArgumentException("invalid calendar day of week specified");
        }
    }


    /**
     *  Gets the bit index constant for the day of the week represented by the
     *  integer by masked with the DAY_OF_WEEK_IN_MONTH field.
     *
     * @param  iDayOfWeekInMonth    Day-of-week-in-month value, 1 to 5 or -1 to -5.
     * @return                      The matching BYDAY_ constant.
     * @exception IllegalArgumentException  If the DAY_OF_WEEK_IN_MONTH value
     *      in the parameter is invalid or undefined.
     * @see                         Calendar#DAY_OF_WEEK_IN_MONTH
     */
    public static int getMaskFromDayOfWeekInMonth(int iDayOfWeekInMonth)
    {
        // Inverse of getDayOfWeekInMonthFromMask. 0, or anything beyond plus or minus 5, throws.
        switch (iDayOfWeekInMonth)
        {
            case 1:
                return (BYDAY_FIRST);
            case 2:
                return (BYDAY_SECOND);
            case 3:
                return (BYDAY_THIRD);
            case 4:
                return (BYDAY_FOURTH);
            case 5:
                return (BYDAY_FIFTH);
            case -1:
                return (BYDAY_LAST);
            case -2:
                return (BYDAY_SECOND_TO_LAST);
            case -3:
                return (BYDAY_THIRD_TO_LAST);
            case -4:
                return (BYDAY_FOURTH_TO_LAST);
            case -5:
                return (BYDAY_FIFTH_TO_LAST);
            default:
                throw new IllegalArgumentException("invalid calendar day of week in month specified (" + iDayOfWeekInMonth + ")");
        }
    }


    /**
     *  Gets the DAY_OF_WEEK_IN_MONTH for the constant identified by the index,
     *
     */
    public static int getDayOfWeekInMonthFromMask(int iDayOfWeekInMonthMask)
    {
        // Exactly one BYDAY_ bit and nothing else must be passed, so callers mask with BYDAY_ALL
        // first. Negative results count from the end of the month, as DAY_OF_WEEK_IN_MONTH does.
        switch (iDayOfWeekInMonthMask)
        {
            case BYDAY_FIRST:
                return (1);
            case BYDAY_SECOND:
                return (2);
            case BYDAY_THIRD:
                return (3);
            case BYDAY_FOURTH:
                return (4);
            case BYDAY_FIFTH:
                return (5);
            case BYDAY_LAST:
                return (-1);
            case BYDAY_SECOND_TO_LAST:
                return (-2);
            case BYDAY_THIRD_TO_LAST:
                return (-3);
            case BYDAY_FOURTH_TO_LAST:
                return (-4);
            case BYDAY_FIFTH_TO_LAST:
                return (-5);
            default:
                throw new IllegalArgumentException("invalid calendar day of week in month specified (" + iDayOfWeekInMonthMask + ")");
        }
    }


    /**
     *  Utility function for quickly testing if any of the indices in this
     *  BitSet are set between the lower and upper index (inclusive).
     *
     * @param  bitset       Bit set to test.
     * @param  iLowerIndex  Lowest index to test.
     * @param  iUpperIndex  Highest index to test.
     * @return              True if any bit in the range is set.
     */
    private boolean bitsAreSet(BitSet bitset, int iLowerIndex, int iUpperIndex)
    {
        // Both bounds are inclusive, and a lower bound above the upper bound returns false.
        for (int i = iLowerIndex; i <= iUpperIndex; i++)
        {
            if (bitset.get(i))
            {
                return (true);
            }
        }

        // we didn't find any bits set anywhere, so indicate that
        return (false);
    }

    /**
     *  Creates a daily recurrence pattern filtered to the given day of the year.
     *
     * @param time  The date the pattern starts from; must not be null.
     * @param iDayOfYear  Day of the year to match.
     * @param iCount  Number of occurances.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */

    static public DateRecurrence createAnnual(Date time, int iDayOfYear,
                                              int iCount)
            throws InvalidRuleException
    {

        // Daily stepping filtered by one year day: every day is tested and only the chosen one
        // passes. A negative iDayOfYear counts from the year's end, so -1 is the last day. A value
        // below -366 gives a negative index and BitSet.set throws IndexOutOfBoundsException. A
        // value of 0 or above 366 sets no bit the constructor checks, so the filter is dropped and
        // every day matches.
        BitSet yearDays = new BitSet();

        // the day of year to match
        yearDays.set(getYearDayBitSetIndex(iDayOfYear));

        return new DateRecurrence(time,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                yearDays,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }

    /**
     *   See previous method for details. Diff is this one accepts a end date instead of an occurace count.
     */

    static public DateRecurrence createAnnual(Date time, int iDayOfYear,
                                              Date endDate)
            throws InvalidRuleException
    {

        // Same year-day rules as the count variant above.
        BitSet yearDays = new BitSet();

        // the day of year to match
        yearDays.set(getYearDayBitSetIndex(iDayOfYear));

        return new DateRecurrence(time,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                yearDays,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }

    /**
     *   Builds a pattern for an annual occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date, month of the year (0-11) and the day of that month
     *   we build the pattern over a default calendar.
     *
     *
     * @param time The date that specifies the year the recurance is to start
     * @param iMonth Zero-based month, 0 for January
     * @param iDay  Day of the month to use as the annual date.
     * @param iCount  Number of occurances.
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    public static DateRecurrence createAnnual(Date time,
                                              int iMonth,
                                              int iDay,
                                              int iCount)
            throws InvalidRuleException
    {
        // Calendar.getInstance() gives a lenient calendar, so an overflowing day rolls forward
        // rather than throwing.
        return createAnnual(time, iMonth, iDay, iCount, Calendar.getInstance());
    }

    /**
     *   Builds a pattern for an annual occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date, month of the year (0-11) and the day of that month
     *   we build the pattern over the supplied calendar.
     *
     *
     * @param time The date that specifies the year the recurance is to start
     * @param iMonth Zero-based month, 0 for January
     * @param iDay  Day of the month to use as the annual date.
     * @param iCount  Number of occurances.
     * @param calendar the calendar to use
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createAnnual(Date time, int iMonth, int iDay, int iCount, Calendar calendar)
            throws InvalidRuleException
    {
        // The calendar is mutated, and the time of day from time is kept. A lenient calendar rolls
        // an overflowing day into the next month, so month 1 with day 30 lands on the 1st or 2nd
        // of the month after. The start may fall before time when the month is earlier in the
        // year.
        calendar.setTime(time);
        calendar.set(Calendar.MONTH, iMonth);
        calendar.set(Calendar.DATE, iDay);

        return new DateRecurrence(calendar.getTime(), // start date
                DateRecurrence.RECUR_YEARLY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }


    /**
     *   The pattern recurs every N years starting from the given date
     *
     * @param startDate The date that specifies the day the recurance is to start
     * @param iNYears  Number of years between occurances
     * @param endDate Last date of the recurrance
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createEveryNYears(Date startDate, int iNYears,
                                                   Date endDate)
            throws InvalidRuleException
    {
        // An iNYears at or below 0 becomes 1 in the constructor.
        return new DateRecurrence(startDate,        // start date
                DateRecurrence.RECUR_YEARLY,            // iFrequency
                iNYears,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }

    /**
     *   Builds a pattern for an annual occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date, month of the year (0-11) and the day of that month
     *   we build the pattern over a default calendar.
     *
     *
     * @param time The date that specifies the year the recurance is to start
     * @param iMonth Zero-based month, 0 for January
     * @param iDay  Day of the month to use as the annual date.
     * @param endDate  Last date in the pattern.
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createAnnual(Date time, int iMonth, int iDay, Date endDate)
            throws InvalidRuleException
    {
        return createAnnual(time, iMonth, iDay, endDate, Calendar.getInstance());
    }

    /**
     *   Builds a pattern for an annual occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date, month of the year (0-11) and the day of that month
     *   we build the pattern over the supplied calendar.
     *
     *
     * @param time The date that specifies the year the recurance is to start
     * @param iMonth Zero-based month, 0 for January
     * @param iDay  Day of the month to use as the annual date.
     * @param endDate  Last date in the pattern.
     * @param calendar the calendar to use
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createAnnual(Date time, int iMonth, int iDay,
                                              Date endDate, Calendar calendar)
            throws InvalidRuleException
    {
        // Same lenient roll-over and mutation as the count variant.
        calendar.setTime(time);
        calendar.set(Calendar.MONTH, iMonth);
        calendar.set(Calendar.DATE, iDay);

        return new DateRecurrence(calendar.getTime(), // start date
                DateRecurrence.RECUR_YEARLY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }

    /**
     *   Builds a pattern for a monthly occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date and the day number of the month the pattern is built over
     *   a default calendar.
     *
     *
     * @param  time The date that specifies the month to recur in and the starting date
     * @param iDayOfMonth  Day of the month to use as the month day.
     * @param iCount  Number of occurances.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createMonthly(Date time, int iDayOfMonth, int iCount)
            throws InvalidRuleException
    {
        return createMonthly(time, iDayOfMonth, iCount, Calendar.getInstance());
    }

    /**
     *   Builds a pattern for a monthly occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date and the day number of the month the pattern is built over
     *   the supplied calendar.
     *
     *
     * @param  time The date that specifies the month to recur in and the starting date
     * @param iDayOfMonth  Day of the month to use as the month day.
     * @param iCount  Number of occurances.
     * @param calendar the calendar to use
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createMonthly(Date time, int iDayOfMonth, int iCount, Calendar calendar)
            throws InvalidRuleException
    {
        // Only the day is changed; month and time of day come from time. Day 31 in a 30-day month
        // becomes the 1st of the next month. Monthly steps from a start on the 31st fall on the
        // last day of shorter months and return to the 31st afterwards.
        calendar.setTime(time);
        calendar.set(Calendar.DATE, iDayOfMonth);
        return new DateRecurrence(calendar.getTime(), // start date
                DateRecurrence.RECUR_MONTHLY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }


    /**
     *   Builds a pattern for a monthly occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date and the day number of the month the pattern is built over
     *   a default calendar.
     *
     *
     * @param  time The date that specifies the month to recur in and the starting date
     * @param iDayOfMonth  Day of the month to use as the month day.
     * @param endDate  Last date in the pattern.
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createMonthly(Date time, int iDayOfMonth, Date endDate)
            throws InvalidRuleException
    {
        return createMonthly(time, iDayOfMonth, endDate, Calendar.getInstance());
    }

    /**
     *   Builds a pattern for a monthly occurance. This is a convenience to avoid the caller
     *   needing to worry about the relationship between interval and frequency.
     *   Given a date and the day number of the month the pattern is built over
     *   the supplied calendar.
     *
     *
     * @param  time The date that specifies the month to recur in and the starting date
     * @param iDayOfMonth  Day of the month to use as the month day.
     * @param endDate  Last date in the pattern.
     * @param calendar the calendar to use
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createMonthly(Date time, int iDayOfMonth, Date endDate, Calendar calendar)
            throws InvalidRuleException
    {
        // Same day handling as the count variant above.
        calendar.setTime(time);
        calendar.set(Calendar.DATE, iDayOfMonth);

        return new DateRecurrence(calendar.getTime(), // start date
                DateRecurrence.RECUR_MONTHLY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }

    /**
     *   The pattern recurs every N months starting from the given date.
     *
     *
     * @param startDate The date that specifies the day the recurance is to start
     * @param iNMonths  Number of months between occurances
     * @param endDate Last date of the recurrance
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createEveryNMonths(Date startDate, int iNMonths,
                                                    Date endDate)
            throws InvalidRuleException
    {
        // An iNMonths at or below 0 becomes 1 in the constructor.
        return new DateRecurrence(startDate,        // start date
                DateRecurrence.RECUR_MONTHLY,            // iFrequency
                iNMonths,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }

    /**
     *   Builds a daily pattern filtered by a day-of-week mask, which may include
     *   a BYDAY_ constant to select a weekday of the month (e.g. the last friday).
     *
     *
     * @param  time The starting date
     * @param iDaysOfWeekMask Day of week mask, optionally combined with a BYDAY_ constant.
     * @param iInterval Number of days between tested dates.
     * @param iCount  Number of occurances.
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createMonthlyOnWeekdayOfMonth(Date time,
                                                        int iDaysOfWeekMask,
                                                        int iInterval,
                                                        int iCount)
            throws InvalidRuleException
    {
        // Only dates on the interval step are tested, so an interval above 1 can step over the
        // wanted weekday; with interval 2 only every other day is checked. A mask without any day
        // bit makes the constructor drop byDay, and every tested day then matches.
        int [] daysOfMonth = new int [1];

        daysOfMonth[0] = iDaysOfWeekMask;

        return new DateRecurrence(time, // start date
                DateRecurrence.RECUR_DAILY,            // iFrequency
                iInterval,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }

    /**
     *   Builds a daily pattern filtered by a day-of-week mask, which may include
     *   a BYDAY_ constant to select a weekday of the month (e.g. the last friday),
     *   until the date passed.
     *
     *
     * @param  time The starting date
     * @param iDaysOfWeekMask Day of week mask, optionally combined with a BYDAY_ constant.
     * @param endDate  When to stop the recurrence.
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    static public DateRecurrence createMonthlyOnWeekdayOfMonth(Date time,
                                                               int iDaysOfWeekMask,
                                                               Date endDate)
            throws InvalidRuleException
    {
        // A mask without any day bit makes the constructor drop byDay, and every day then matches.
        int [] daysOfMonth = new int [1];

        daysOfMonth[0] = iDaysOfWeekMask;

        return new DateRecurrence(time, // start date
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }


    /**
     *   Builds a pattern for a daily freq constrained to the given
     *   weekdays like MONDAY/TUESDAY.
     *
     *
     * @param  time The starting date.
     * @param iDaysOfWeek Day of week mask, e.g. TUESDAY | FRIDAY.
     * @param iCount  Number of times to recur for
     * @return  The completed date recurrence pattern.
     * @exception InvalidRuleException thrown if the rule is invalid.
     */
    public static DateRecurrence createDaily(Date time, int iDaysOfWeek, int iCount)
            throws InvalidRuleException
    {
        // Valid day, but only using it for one selection, so define
        // the array and fill.
        int [] daysOfMonth = new int [1];

        // A mask without any day bit makes the constructor drop byDay, and every day then matches.
        daysOfMonth[0] = iDaysOfWeek;

        return new DateRecurrence(time,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }

    /**
    *   Builds a pattern for a daily freq constrained to the given
    *   weekdays like MONDAY/TUESDAY and repeats until a date.
    *
    *
    * @param  time The starting date.
    * @param iDaysOfWeek Day of week mask, e.g. TUESDAY | FRIDAY.
    * @param endDate  Last date of the pattern.
    * @return  The completed date recurrence pattern.
    * @exception InvalidRuleException thrown if the rule is invalid.
     */
    public static DateRecurrence createDaily(Date time, int iDaysOfWeek, Date endDate)
            throws InvalidRuleException
    {
        // Valid day, but only using it for one selection, so define
        // the array and fill.
        int [] daysOfMonth = new int [1];

        daysOfMonth[0] = iDaysOfWeek;

        return new DateRecurrence(time,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }

    /**
     *   Every N days as a reccurence daily with a interval, simply a pass thru to the core method.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param iNDays    Interval. Every 7 days for eg. the intervl is 7
     * @param iCount  Number of repetitions pattern  should apply
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    public static DateRecurrence createEveryNDays(Date startDate, int iNDays,
                                                  int iCount)
            throws InvalidRuleException
    {
        // An iNDays at or below 0 becomes 1 in the constructor.
        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                iNDays,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,  // Repetition
                null);  // untildate
    }

    /**
     *   Every N days as a reccurence daily with a interval, pass thru for the core method
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param iNDays    Interval. Every 7 days for eg. the intervl is 7
     * @param endDate  Last date at which pattern should stop
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    public static DateRecurrence createEveryNDays(Date startDate, int iNDays,
                                                  Date endDate)
            throws InvalidRuleException
    {
        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                iNDays,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                null,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,  // Repetition
                endDate);  // untildate
    }


    /**
     *   Every weeks as a reccurence weekly on same day as specifiec date.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param iCount    Number of times for which this pattern applies.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    static public DateRecurrence createWeekly(Date startDate, int iCount)
            throws InvalidRuleException
    {
        return createWeekly(Calendar.getInstance(), startDate, iCount);
    }

    /**
     *   Every weeks as a reccurence weekly on same day as specifiec date.
     *
     * @param   cal    the calendar to use
     * @param   startDate      Date to begin the recurrence series.
     * @param iCount    Number of times for which this pattern applies.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    static public DateRecurrence createWeekly(Calendar cal, Date startDate, int iCount)
            throws InvalidRuleException
    {
        // cal is mutated, and the weekday is read in its zone. filterByRules later reads the
        // weekday from the calendar given to applyRule or getIterator, so both should share a zone
        // for the same day to match.
        cal.setTime(startDate);
        int [] daysOfMonth = new int [1];

        daysOfMonth[0] = getMaskFromDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));

        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_WEEKLY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);  // untildate
    }

    /**
     *   Every weeks as a reccurence weekly on same day as specifiec date.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param endDate    Last date after which the pattern must stop.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    static public DateRecurrence createWeekly(Date startDate, Date endDate)
            throws InvalidRuleException
    {
        return createWeekly(Calendar.getInstance(), startDate, endDate);
    }

    /**
     *   Every weeks as a reccurence weekly on same day as specifiec date.
     *
     * @param   cal    the calendar to use
     * @param   startDate      Date to begin the recurrence series.
     * @param endDate    Last date after which the pattern must stop.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    static public DateRecurrence createWeekly(Calendar cal, Date startDate, Date endDate)
            throws InvalidRuleException
    {
        cal.setTime(startDate);
        int [] daysOfMonth = new int [1];

        // Same weekday derivation and zone rule as the count variant.
        daysOfMonth[0] = getMaskFromDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));

        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_WEEKLY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);  // untildate
    }


    /**
     *   Every N weeks as a reccurence weekly on same day as specifiec date.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param iNWeeks    Number of weeks between occurances
     * @param endDate    Last date after which the pattern must stop.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    static public DateRecurrence createEveryNWeeks(Date startDate, int iNWeeks, Date endDate)
            throws InvalidRuleException
    {
        return createEveryNWeeks(Calendar.getInstance(), startDate, iNWeeks, endDate);
    }

    /**
     *   Every N weeks as a reccurence weekly on same day as specifiec date.
     *
     * @param   cal    the calendar to use
     * @param   startDate      Date to begin the recurrence series.
     * @param iNWeeks    Number of weeks between occurances
     * @param endDate    Last date after which the pattern must stop.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */
    static public DateRecurrence createEveryNWeeks(Calendar cal,
                                                   Date startDate,
                                                   int iNWeeks,
                                                   Date endDate)
            throws InvalidRuleException
    {
        cal.setTime(startDate);
        int [] daysOfMonth = new int [1];

        // Same weekday derivation and zone rule as createWeekly.
        daysOfMonth[0] = getMaskFromDayOfWeek(cal.get(Calendar.DAY_OF_WEEK));

        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_WEEKLY,            // iFrequency
                iNWeeks,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);  // untildate
    }

    /**
     *   Generates a pattern comprosing Mon-Friday only for a count number at
     *   a daily freq.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param iCount    Number times this pattern applies in total.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */

    static public DateRecurrence createWeekday(Date startDate, int iCount)
            throws InvalidRuleException
    {
        int [] daysOfMonth = new int [1];
        // One element with five day bits matches any of those days.
        daysOfMonth[0] = WEEKDAYS;
        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }

    /**
     *   Generates a pattern comprosing Mon-Friday only until an end date at
     *   a daily freq.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param endDate    Last date after which the pattern must stop.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */

    static public DateRecurrence createWeekday(Date startDate, Date endDate)
            throws InvalidRuleException
    {
        int [] daysOfMonth = new int [1];
        daysOfMonth[0] = WEEKDAYS;
        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }


    /**
     *   Generates a pattern comprising Saturday and Sunday only for a count number at
     *   a daily freq.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param   iCount       Number times for which this pattern applies
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */

    static public DateRecurrence createWeekend(Date startDate, int iCount)
            throws InvalidRuleException
    {
        int [] daysOfMonth = new int [1];
        // One element with two day bits matches either day.
        daysOfMonth[0] = WEEKEND_DAYS;
        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                iCount,
                null);
    }

    /**
     *   Generates a pattern comprising Saturday and Sunday only until an end date at
     *   a daily freq.
     *
     * @param   startDate      Date to begin the recurrence series.
     * @param   endDate        Last date after which the pattern must stop.
     * @return       The completed date recurrence pattern.
     * @exception InvalidRuleException
     */

    static public DateRecurrence createWeekend(Date startDate, Date endDate)
            throws InvalidRuleException
    {
        int [] daysOfMonth = new int [1];
        daysOfMonth[0] = WEEKEND_DAYS;
        return new DateRecurrence(startDate,          // startDate
                DateRecurrence.RECUR_DAILY,            // iFrequency
                1,  // Interval
                null,                               // Seconds
                null,                               // Minutes
                0,                               // Hours
                daysOfMonth,                               // DOW
                null,                               // Month Day
                null,                               // Year Day
                null,                               // Week no.
                0,                               // Month of yr
                null,                               // Year Rule
                null,                               // Set Pos Day
                0,
                0,
                endDate);
    }


    /**
     *   Generate a string that contains the recurrence dates as calculated using the
     *   recurrence rule. Note that this is a conveniance routine for developers to
     *   ensure the set generated was as expected. That's why it limits the set of dates
     *   rendered to 100.
     *
     */
    public String toRecurrenceString()
    {
        int i;

        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);

        // super.toString() is the Object form of class name and hash, which identifies the
        // instance.
        writer.println(super.toString() + ":");

        // walk the series
        Date date;
        // With neither a count nor an until date the series is endless, and only the cap of 100
        // ends this loop.
        Iterator it = getIterator();
        i = 0;
        while (it.hasNext() && i < 100)
        {
            date = (Date) it.next();
            writer.println("   date " + i++ + ": " + date);
        }
        writer.flush();
        return (stringWriter.toString());
    }

    /**
     *  Class that implements a standard iterator interface against a
     *  date recurrence.
     *
     */
    public class DateIterator implements Iterator, Serializable
    {
        /**
         * The calendar is transient. writeObject and readObject carry it as the instant in
         * i_lCurrentTime and the zone id in i_sTimeZoneID. As a non-static inner class, the
         * iterator also serializes its enclosing DateRecurrence.
         */
        private transient Calendar i_calendar;
        private long i_lCurrentTime;
        private String i_sTimeZoneID = null;
        private Date i_startDate;
        private Date i_endDate;
        private Date i_effectiveDate;
        private int i_iCurrent;
        private int i_iRoll;
        private int i_iCalendarField;
        private Object i_next;

        /**  Constructor for DateIterator  */
        public DateIterator(
                Calendar calendar,
                Date startDate,
                Date endDate)
        {
            // The caller's calendar is kept and reset at every step, so it is mutated and must not
            // be used elsewhere while iterating. i_iRoll starts at 1 because roll 0 is the start
            // date, which is the first date tested.
            i_calendar = calendar;
            i_startDate = startDate;
            i_endDate = endDate;
            i_iCurrent = 0;
            i_iRoll = 1;

            // we end either at the endDate or at the series end (either by Count or Until stipulation), whichever comes first
            if ((null == i_endDate) || (null != m_untilDate && i_endDate.after(m_untilDate)))
            {
                // Same bound rule as applyRule: the caller's end date is used unless it is null or
                // later than m_untilDate.
                i_endDate = m_untilDate;
            }

            i_calendar.setTime(m_startDate);
            i_iCalendarField = Calendar.YEAR;
            // This frequency-to-field mapping also appears in applyRule and getEffectiveUntilDate
            // and must stay the same in all three. WEEK_OF_YEAR adds seven days per unit, and HOUR
            // adds whole hours just as HOUR_OF_DAY would.
            switch (m_iFrequency)
            {
                case RECUR_YEARLY:
                    i_iCalendarField = Calendar.YEAR;
                    break;
                case RECUR_MONTHLY:
                    i_iCalendarField = Calendar.MONTH;
                    break;
                case RECUR_WEEKLY:
                    i_iCalendarField = Calendar.WEEK_OF_YEAR;
                    break;
                case RECUR_DAILY:
                    i_iCalendarField = Calendar.DAY_OF_YEAR;
                    break;
                case RECUR_HOURLY:
                    i_iCalendarField = Calendar.HOUR;
                    break;
                case RECUR_MINUTELY:
                    i_iCalendarField = Calendar.MINUTE;
                    break;
                case RECUR_SECONDLY:
                    i_iCalendarField = Calendar.SECOND;
                    break;
                default:
                    // calendar field is already set to safe default
                    break;
            }
        }

        /**
         *  Checks for next true date to be returned.
         */
        public boolean hasNext()
        {
            // hasNext computes the next date eagerly through next() and parks it in i_next, and
            // the following next() hands back that parked value. Calling hasNext twice in a row
            // yields the same date, because next() releases the cache and it is parked again here.
            i_next = next();
            return null != i_next;
        }

        /**
         *  Gets the the next value from the iterator.
         */
        public Object next()
        {
            // The effective end is worked out on first use and kept, since getEffectiveUntilDate
            // may walk the whole counted series.
            if (i_effectiveDate == null)
            {
                i_effectiveDate = getEffectiveUntilDate();
            }
            // if it will not occur within the range - bop
            if (i_startDate != null && i_effectiveDate.before(i_startDate))
            {
                return null;
            }
            // A date parked by hasNext is returned as is, without moving the calendar. It was
            // already counted and rolled past when it was computed.
            if (null != i_next)
            {
                Object retNext = i_next;
                i_next = null;
                return retNext;
            }
            // we break after end or after requested number of dates have been processed
            Date date = null;
            Date matchingDate = null;
            date = i_calendar.getTime();
            // Each pass tests the date the calendar holds now and then moves the calendar one step
            // on. With m_iCount of 0 only i_endDate stops the loop. When nothing is left, null is
            // returned rather than a NoSuchElementException being thrown.
            while ((0 == m_iCount) || (i_iCurrent < m_iCount))
            {
                // The end bound is inclusive: only a date strictly after i_endDate ends the
                // series.
                if ((null != i_endDate) && !date.before(i_endDate) && !date.equals(i_endDate))
                {
                    // whoops - we ended on the date just past the end
                    matchingDate = null;
                    break;
                }
                // The filter must run before the calendar is moved below, because filterByRules
                // reads the fields of i_calendar itself.
                matchingDate = i_calendar.getTime();
                // test the date against all valid filter rules
                boolean bMatches = filterByRules(i_calendar);
                // set the testing date to the next interval and pre-test
                i_calendar.setTime(m_startDate);
                // Each step is computed from m_startDate as interval times roll rather than by
                // adding to the previous date. This keeps month-end clamping from accumulating.
                // From a start on the 31st, monthly steps give the 28th or 29th, then the 31st
                // again, instead of staying on the 28th for good.
                i_calendar.add(i_iCalendarField, (m_iInterval * i_iRoll));
                date = i_calendar.getTime();
                // A date on the delete list is not returned but still counts toward m_iCount. With
                // a count of 5 and one deleted occurrence, four dates come back.
                if (isDeleteDate(matchingDate))
                {
                    // The matching date is in the list of dates to be deleted
                    // so lets not return it as a match
                    matchingDate = null;
                    ++i_iCurrent;
                }
                else if ((null == i_startDate) || matchingDate.after(i_startDate))
                {
                    // Reached only for dates strictly after i_startDate. Dates at or before it are
                    // stepped past without counting toward m_iCount.
                    if (bMatches)
                    {
                        ++i_iCurrent;
                        // i_iRoll advances exactly once per tested date. A match advances it here,
                        // because the break skips the increment below.
                        ++i_iRoll;
                        break;  // valid match
                    }
                }
                ++i_iRoll;
            }

            // return a matching date, or null if we found none
            return (matchingDate);
        }

        /**
         *  Not supported.
         */
        public void remove()
        {
            throw new UnsupportedOperationException("DateIterator: remove() not supported");
        }

        /**
         * Load self from serialized form.
         *
         * @param ois serialize stream
         */
        private void readObject(ObjectInputStream ois)
                throws IOException, ClassNotFoundException
        {
            ois.defaultReadObject();

            // Get the time zone from it's id string first
            if (i_sTimeZoneID != null)
            {
                // Only the zone and the instant survive. The calendar type, locale and
                // first-day-of-week settings come from defaults on restore, and these shape the
                // WEEK_OF_YEAR values that filterByRules sees.
                i_calendar = Calendar.getInstance(TimeZone.getTimeZone(i_sTimeZoneID));
            }
            else
            {
                // No zone id was written, so the default zone is used.
                i_calendar = Calendar.getInstance();
            }

            // Set the instant
            i_calendar.setTime(new Date(i_lCurrentTime));
        }


        /**
         * Serialize self for persistence.
         *
         * @param oos serialize stream
         */
        private void writeObject(ObjectOutputStream oos)
                throws IOException
        {
            // Get the current instant, serialze as long
            i_lCurrentTime = i_calendar.getTime().getTime();

            // Get the time zone id string,  serialze as String
            TimeZone tz = i_calendar.getTimeZone();
            if (tz != null)
            {
                i_sTimeZoneID = tz.getID();
            }

            // The two snapshot fields are refreshed only here, so they must be set before
            // defaultWriteObject writes them.
            oos.defaultWriteObject();
        }

    }

    /**
     *  Class that implements a standard iterator interface against a
     *  date range recurrence.
     *
     */
    public class DateRangeIterator implements Iterator, Serializable
    {
        private DateIterator i_dateIterator;
        private long i_lDuration;

        /**  Constructor for DateRangeIterator  */
        public DateRangeIterator(DateIterator it, long lDuration)
        {
            i_dateIterator = it;
            i_lDuration = lDuration;
        }

        /**
         *  Checks for next true date to be returned.
         */
        public boolean hasNext()
        {
            // Parking of the next date is left to the wrapped DateIterator.
            return i_dateIterator.hasNext();
        }

        /**
         *  Gets the the next value from the iterator.
         */
        public Object next()
        {
            Date nextDate = (Date) i_dateIterator.next();
            // lDuration is in milliseconds, as in applyRule(DateRange, long).
            return new DateRange(nextDate, i_lDuration);
        }

        /**
         *  Not supported.
         */
        public void remove()
        {
            throw new UnsupportedOperationException("DateRangeIterator: remove() not supported");
        }

    }

    /**
     *  Generates an equivalent representation of the date recurrence as an
     *  iCalendar RRULE string, for example &quot;RRULE:FREQ=WEEKLY;INTERVAL=2;BYDAY=TU,TH&quot;.
     *
     * @return        The iCalendar representation of the rule.
     */
    public String toVcalendarString()
    {
        StringWriter vCalWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(vCalWriter, false);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        // UNTIL is written in UTC with a trailing Z, and HH is the 24-hour field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        dateFormat.setTimeZone(tz);

        int i;
        int j;
        String sDay;
        String sPrefix;
        boolean bFirst;
        int iBitSetSize;

        // Only the RRULE line is produced; the start date is not written.
        writer.print("RRULE:FREQ=");
        switch (m_iFrequency)
        {
            case RECUR_YEARLY:
                writer.print("YEARLY");
                break;
            case RECUR_MONTHLY:
                writer.print("MONTHLY");
                break;
            case RECUR_WEEKLY:
                writer.print("WEEKLY");
                break;
            case RECUR_DAILY:
                writer.print("DAILY");
                break;
            case RECUR_HOURLY:
                writer.print("HOURLY");
                break;
            case RECUR_MINUTELY:
                writer.print("MINUTELY");
                break;
            case RECUR_SECONDLY:
                writer.print("SECONDLY");
                break;
            default:
                break;
        }
        // INTERVAL is omitted when it is 1, which is its iCalendar default.
        if (1 != m_iInterval)
        {
            writer.print(";INTERVAL=" + m_iInterval);
        }
        if (null != m_byYearDay)
        {
            writer.print(";BYYEARDAY=");
            bFirst = true;
            // BitSet.size() is the capacity in bits, at least one past the highest set bit, so all
            // set bits are visited.
            iBitSetSize = m_byYearDay.size();
            for (i = 0; i < iBitSetSize; i++)
            {
                if (m_byYearDay.get(i))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    writer.print(getBitSetIndexYearDay(i));
                    bFirst = false;
                }
            }
        }
        if (0 != m_iByMonth)
        {
            writer.print(";BYMONTH=");
            bFirst = true;
            // Bit i becomes month i + 1 in iCalendar's 1-based numbering.
            for (i = 0; i < 13; i++)
            {
                if (0 != ((1 << i) & m_iByMonth))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    writer.print(i + 1);
                    bFirst = false;
                }
            }
        }
        if (null != m_byWeekNo)
        {
            writer.print(";BYWEEKNO=");
            bFirst = true;
            iBitSetSize = m_byWeekNo.size();
            for (i = 0; i < iBitSetSize; i++)
            {
                if (m_byWeekNo.get(i))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    // Week numbers are written as stored, with no offset.
                    writer.print(i);
                    bFirst = false;
                }
            }
        }
        if (null != m_byMonthDay)
        {
            writer.print(";BYMONTHDAY=");
            bFirst = true;
            iBitSetSize = m_byMonthDay.size();
            for (i = 0; i < iBitSetSize; i++)
            {
                if (m_byMonthDay.get(i))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    writer.print(getBitSetIndexMonthDay(i));
                    bFirst = false;
                }
            }
        }
        if (null != m_byDay)
        {
            writer.print(";BYDAY=");
            bFirst = true;
            // standard days and day-of-week-based day occurance are blended for ICAL
            for (i = 0; i < m_byDay.length; i++)
            {
                sPrefix = "";
                // One prefix applies to every day in the element, so TUESDAY | FRIDAY | BYDAY_LAST
                // gives -1TU,-1FR. An element with two BYDAY_ bits reaches the default branch and
                // gets no prefix.
                if (0 != (m_byDay[i] & BYDAY_ALL))
                {
                    switch (m_byDay[i] & BYDAY_ALL)
                    {
                        case BYDAY_FIRST:
                            sPrefix = "1";
                            break;
                        case BYDAY_SECOND:
                            sPrefix = "2";
                            break;
                        case BYDAY_THIRD:
                            sPrefix = "3";
                            break;
                        case BYDAY_FOURTH:
                            sPrefix = "4";
                            break;
                        case BYDAY_FIFTH:
                            sPrefix = "5";
                            break;
                        case BYDAY_LAST:
                            sPrefix = "-1";
                            break;
                        case BYDAY_SECOND_TO_LAST:
                            sPrefix = "-2";
                            break;
                        case BYDAY_THIRD_TO_LAST:
                            sPrefix = "-3";
                            break;
                        case BYDAY_FOURTH_TO_LAST:
                            sPrefix = "-4";
                            break;
                        case BYDAY_FIFTH_TO_LAST:
                            sPrefix = "-5";
                            break;
                        default:
                            break;
                    }
                }
                for (j = 0; j < 7; j++)
                {
                    sDay = "";
                    // Each j isolates one day bit, in SU to SA order.
                    switch ((1 << j) & (m_byDay[i] & ALL_DAYS))
                    {
                        case SUNDAY:
                            sDay = "SU";
                            break;
                        case MONDAY:
                            sDay = "MO";
                            break;
                        case TUESDAY:
                            sDay = "TU";
                            break;
                        case WEDNESDAY:
                            sDay = "WE";
                            break;
                        case THURSDAY:
                            sDay = "TH";
                            break;
                        case FRIDAY:
                            sDay = "FR";
                            break;
                        case SATURDAY:
                            sDay = "SA";
                            break;
                        default:
                            break;
                    }
                    if (!sDay.equals(""))
                    {
                        if (!bFirst)
                        {
                            writer.print(",");
                        }
                        writer.print(sPrefix + sDay);
                        bFirst = false;
                    }
                }
            }
        }
        if (0 != m_iByHour)
        {
            writer.print(";BYHOUR=");
            bFirst = true;
            for (i = 0; i < 24; i++)
            {
                if (0 != ((1 << i) & m_iByHour))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    writer.print(i);
                    bFirst = false;
                }
            }
        }
        if (null != m_byMinute)
        {
            writer.print(";BYMINUTE=");
            bFirst = true;
            iBitSetSize = m_byMinute.size();
            for (i = 0; i < iBitSetSize; i++)
            {
                if (m_byMinute.get(i))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    writer.print(i);
                    bFirst = false;
                }
            }
        }
        if (null != m_bySecond)
        {
            writer.print(";BYSECOND=");
            bFirst = true;
            iBitSetSize = m_bySecond.size();
            for (i = 0; i < iBitSetSize; i++)
            {
                if (m_bySecond.get(i))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    writer.print(i);
                    bFirst = false;
                }
            }
        }
        if (null != m_bySetPos)
        {
            writer.print(";BYSETPOS=");
            bFirst = true;
            iBitSetSize = m_bySetPos.size();
            for (i = 0; i < iBitSetSize; i++)
            {
                if (m_bySetPos.get(i))
                {
                    if (!bFirst)
                    {
                        writer.print(",");
                    }
                    // Set positions share the year-day offset of 366.
                    writer.print((i - 366));
                    bFirst = false;
                }
            }
        }
        // A count of 0 means unlimited and is omitted.
        if (0 != m_iCount)
        {
            writer.print(";COUNT=" + m_iCount);
        }
        if (null != m_untilDate)
        {
            writer.print(";UNTIL=" + dateFormat.format(m_untilDate));
        }
        // Only the first set day in SU to SA order is written, since WKST takes a single day.
        if (0 != (m_iWeekStart & ALL_DAYS))
        {
            writer.print(";WKST=");
            for (j = 0; j < 7; j++)
            {
                if (0 != ((1 << j) & m_iWeekStart))
                {
                    writer.print(new String[] {"SU", "MO", "TU", "WE", "TH", "FR", "SA"}[j]);
                    break;
                }
            }
        }
        return (vCalWriter.toString());
    }

    /**
     * Demo that prints each sample rule's RRULE and up to 100 of its dates, with starts taken from
     * the current time.
     */
    public static void main(String[] args)
    {
        try
        {
            Calendar calendar = Calendar.getInstance();
            // set leaves the milliseconds of the current time in place.
            calendar.set(2003, Calendar.DECEMBER, 25, 12, 0, 0);
            DateRecurrence recurrence;

            System.out.println("Today, for 5 days:");
            recurrence = createEveryNDays(new Date(), 1, 5);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Day 259 of year, end Dec 2003:");
            recurrence = createAnnual(new Date(), 259, calendar.getTime());
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Day 259 of year, count 7:");
            recurrence = createAnnual(new Date(), 259, 7);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Day 31 of month 2, end 2003:");
            recurrence = createAnnual(new Date(), 2, 31, calendar.getTime());
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Day 5 of month 5, count 7:");
            recurrence = createAnnual(new Date(), 5, 5, 7);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Day 31 of every month, count 13:");
            recurrence = createMonthly(new Date(), 31, 13);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Day 15 of every month, end Dec 2003:");
            recurrence = createMonthly(new Date(), 15, calendar.getTime());
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Every Tuesday, count 15:");
            recurrence = createDaily(new Date(), TUESDAY, 15);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Every 3 days, count 10:");
            recurrence = createEveryNDays(new Date(), 3, 10);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Weekdays, count 16:");
            recurrence = createWeekday(new Date(), 16);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Weekends, count 6:");
            recurrence = createWeekend(new Date(), 6);
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Weekly, end Dec 2003:");
            recurrence = createWeekly(new Date(), calendar.getTime());
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("Weekly until Dec 2003:");
            recurrence = new DateRecurrence(
                    new Date(),          // startDate
                    DateRecurrence.RECUR_WEEKLY,            // iFrequency
                    1,  // Interval
                    null,                               // Seconds
                    null,                               // Minutes
                    0,                               // Hours
                    null,                               // DOW
                    null,                               // Month Day
                    null,                               // Year Day
                    null,                               // Week no.
                    0,                               // Month of yr
                    null,                               // Year Rule
                    null,                               // Set Pos Day
                    0,
                    0,
                    calendar.getTime());  // end untildate
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());

            System.out.println("The last Tuesday of every month until Dec 2003:");
            recurrence = createMonthlyOnWeekdayOfMonth(new Date(), TUESDAY | BYDAY_LAST, calendar.getTime());
            System.out.println(recurrence.toVcalendarString());
            System.out.println(recurrence.toRecurrenceString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
