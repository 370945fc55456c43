package com.evtavel.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers over java.util.Calendar and SimpleDateFormat. Methods that take a Calendar change
 * that Calendar's fields, so pass one that may be altered. Month and day lists are cached per
 * locale and field width for the life of the class.
 */
public class CalendarUtility
{
    /** Default locale for method calls that don't accept a locale. */
    private static Locale m_defaultLocale = Locale.getDefault();

    /** Common list of time zones. */
    private static TimeZone[] s_commonTimeZones = {   TimeZone.getTimeZone("MIT"),
            TimeZone.getTimeZone("HST"),
            TimeZone.getTimeZone("AST"),
            TimeZone.getTimeZone("PST"),
            TimeZone.getTimeZone("America/Tijuana"),
            TimeZone.getTimeZone("America/Phoenix"),
            TimeZone.getTimeZone("MST"),
            TimeZone.getTimeZone("America/Chicago"),
            TimeZone.getTimeZone("CST"),
            TimeZone.getTimeZone("America/Mexico_City"),
            TimeZone.getTimeZone("America/Winnipeg"),
            TimeZone.getTimeZone("America/Bogota"),
            TimeZone.getTimeZone("America/Lima"),
            TimeZone.getTimeZone("America/New_York"),
            TimeZone.getTimeZone("EST"),
            TimeZone.getTimeZone("America/Caracas"),
            TimeZone.getTimeZone("America/Santiago"),
            TimeZone.getTimeZone("PRT"),
            TimeZone.getTimeZone("CNT"),
            TimeZone.getTimeZone("AGT"),
            TimeZone.getTimeZone("America/Buenos_Aires"),
            TimeZone.getTimeZone("America/Fortaleza"),
            TimeZone.getTimeZone("America/Godthab"),
            TimeZone.getTimeZone("America/Scoresbysund"),
            TimeZone.getTimeZone("Atlantic/Azores"),
            TimeZone.getTimeZone("Atlantic/Cape_Verde"),
            TimeZone.getTimeZone("Atlantic/South_Georgia"),
            TimeZone.getTimeZone("Africa/Casablanca"),
            TimeZone.getTimeZone("GMT"),
            TimeZone.getTimeZone("Africa/Monrovia"),
            TimeZone.getTimeZone("Europe/Dublin"),
            TimeZone.getTimeZone("Europe/Lisbon"),
            TimeZone.getTimeZone("Europe/London"),
            TimeZone.getTimeZone("UTC"),
            TimeZone.getTimeZone("Europe/Amsterdam"),
            TimeZone.getTimeZone("Europe/Berlin"),
            TimeZone.getTimeZone("Europe/Brussels"),
            TimeZone.getTimeZone("Europe/Vienna"),
            TimeZone.getTimeZone("Europe/Rome"),
            TimeZone.getTimeZone("Europe/Stockholm"),
            TimeZone.getTimeZone("Europe/Belgrade"),
            TimeZone.getTimeZone("Europe/Budapest"),
            TimeZone.getTimeZone("Europe/Brussels"),
            TimeZone.getTimeZone("Europe/Prague"),
            TimeZone.getTimeZone("Europe/Copenhagen"),
            TimeZone.getTimeZone("Europe/Madrid"),
            TimeZone.getTimeZone("Europe/Paris"),
            TimeZone.getTimeZone("Europe/Warsaw"),
            TimeZone.getTimeZone("Europe/Vilnius"),
            TimeZone.getTimeZone("Europe/Sofia"),
            TimeZone.getTimeZone("CAT"),
            TimeZone.getTimeZone("Europe/Athens"),
            TimeZone.getTimeZone("Europe/Istanbul"),
            TimeZone.getTimeZone("Europe/Minsk"),
            TimeZone.getTimeZone("Europe/Bucharest"),
            TimeZone.getTimeZone("Africa/Cairo"),
            TimeZone.getTimeZone("Africa/Harare"),
            TimeZone.getTimeZone("Europe/Helsinki"),
            TimeZone.getTimeZone("Europe/Tallinn"),
            TimeZone.getTimeZone("Europe/Riga"),
            TimeZone.getTimeZone("Asia/Jerusalem"),
            TimeZone.getTimeZone("Asia/Baghdad"),
            TimeZone.getTimeZone("Asia/Kuwait"),
            TimeZone.getTimeZone("Asia/Riyadh"),
            TimeZone.getTimeZone("Europe/Moscow"),
            TimeZone.getTimeZone("Africa/Nairobi"),
            TimeZone.getTimeZone("Asia/Tehran"),
            TimeZone.getTimeZone("Asia/Dubai"),
            TimeZone.getTimeZone("Asia/Muscat"),
            TimeZone.getTimeZone("Asia/Baku"),
            TimeZone.getTimeZone("Asia/Tbilisi"),
            TimeZone.getTimeZone("Asia/Yerevan"),
            TimeZone.getTimeZone("Asia/Kabul"),
            TimeZone.getTimeZone("Asia/Yekaterinburg"),
            TimeZone.getTimeZone("Asia/Karachi"),
            TimeZone.getTimeZone("Asia/Tashkent"),
            TimeZone.getTimeZone("Asia/Calcutta"),
            TimeZone.getTimeZone("Asia/Novosibirsk"),
            TimeZone.getTimeZone("Asia/Dhaka"),
            TimeZone.getTimeZone("Asia/Rangoon"),
            TimeZone.getTimeZone("Asia/Jakarta"),
            TimeZone.getTimeZone("Asia/Bangkok"),
            TimeZone.getTimeZone("Asia/Krasnoyarsk"),
            TimeZone.getTimeZone("Asia/Hong_Kong"),
            TimeZone.getTimeZone("Asia/Irkutsk"),
            TimeZone.getTimeZone("Asia/Ulaanbaatar"),
            TimeZone.getTimeZone("Asia/Singapore"),
            TimeZone.getTimeZone("Asia/Kuala_Lumpur"),
            TimeZone.getTimeZone("Australia/Perth"),
            TimeZone.getTimeZone("CTT"),
            TimeZone.getTimeZone("Asia/Tokyo"),
            TimeZone.getTimeZone("Asia/Seoul"),
            TimeZone.getTimeZone("Asia/Yakutsk"),
            TimeZone.getTimeZone("Australia/Adelaide"),
            TimeZone.getTimeZone("Australia/Darwin"),
            TimeZone.getTimeZone("Australia/Brisbane"),
            TimeZone.getTimeZone("Australia/Sydney"),
            TimeZone.getTimeZone("Pacific/Guam"),
            TimeZone.getTimeZone("Pacific/Port_Moresby"),
            TimeZone.getTimeZone("Australia/Hobart"),
            TimeZone.getTimeZone("Asia/Vladivostok"),
            TimeZone.getTimeZone("Asia/Magadan"),
            TimeZone.getTimeZone("SST"),
            TimeZone.getTimeZone("Pacific/Auckland"),
            TimeZone.getTimeZone("NST"),
            TimeZone.getTimeZone("Pacific/Fiji"),
    };

    /** Sets the default locale for the <tt>CalendarUtility</tt> class.
     *  @param locale   the new default locale for the <tt>CalendarUtility</tt>
     *                  class.
     */
    public static void setDefaultLocale(Locale locale)
    {
        // Only the overloads without a Locale argument read this value. The caches are keyed by
        // locale, so after a change the new locale gets its own entries, and the earlier lists
        // stay valid for the old one.
        m_defaultLocale = locale;
    }

    /** Returns a static list of common time zones.<p>
     *  @return an array of common time zones.
     */
    public static TimeZone[] getCommonTimeZones()
    {
        // The shared array itself is returned, so writing into it changes what every later caller
        // sees. TimeZone.getTimeZone resolves an unknown ID to GMT.
        return(s_commonTimeZones);
    }

    /** Returns the (default-locale) month-string for the given month number.
     */
    public static String getMonthByNumber(int iMonth)
    {
        // A width of 4 gives "MMMM", which SimpleDateFormat shows as the full month name. A width
        // of 3 gives the short form, and 1 or 2 give the month number.
        return(getMonthByNumber(iMonth, 4));
    }

    /** Returns the month-string for the given month number in the
     *  given locale.
     */
    public static String getMonthByNumber(int iMonth, Locale locale)
    {
        return(getMonthByNumber(iMonth, 4, locale));
    }

    /** Returns the (default-locale) month-string for the given month number.
     */
    public static String getMonthByNumber(int iMonth, int iFieldWidth)
    {
        return(getMonthByNumber(iMonth, iFieldWidth, m_defaultLocale));
    }

    /** Returns the month-string for the given month number in the
     *  given locale.
     */
    public static String getMonthByNumber(   int iMonth,
                                             int iFieldWidth,
                                             Locale locale)
    {
        return(getMonthByNumber(iMonth,
                iFieldWidth,
                Calendar.getInstance(locale),
                locale));
    }

    /** Retrieve display string for month using given Calendar and Locale.
     *  Details: uses <tt>SimpleDateFormat</tt> and its 'MMMM' model string
     *           to retrieve the required string.
     */
    public static String getMonthByNumber(   int iMonth,
                                             int iFieldWidth,
                                             Calendar cal,
                                             Locale locale)
    {
        StringBuffer buffer = new StringBuffer();
        // The pattern is iFieldWidth repetitions of 'M', so 3 gives "MMM". A width of 0 or less
        // gives an empty pattern and so an empty string.
        for(int i = 0; i < iFieldWidth; i++)
        {
            buffer.append("M");
        }
        SimpleDateFormat monthFormatter = new SimpleDateFormat(buffer.toString(),
                locale);
        // iMonth is a zero-based Calendar.MONTH value, with 0 for January. The day is forced to 1
        // because the calendar still holds its current day. On the 31st, asking for February would
        // otherwise roll into March in a lenient calendar.
        cal.set(Calendar.MONTH, iMonth);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return(monthFormatter.format(cal.getTime()));
    }

    /** Returns the (default-locale) day-string for the given day number.
     */
    public static String getDayByNumber(int iDay)
    {
        // A width of 4 gives "EEEE", the full weekday name. Widths 1 to 3 give the short name.
        return(getDayByNumber(iDay, 4));
    }

    /** Returns the day-string for the given day number in the
     *  given locale.
     */
    public static String getDayByNumber(int iDay,Locale locale)
    {
        return(getDayByNumber(iDay, 4, locale));
    }

    /** Returns the (default-locale) day-string for the given day number.
     */
    public static String getDayByNumber(int iDay, int iFieldWidth)
    {
        return(getDayByNumber(iDay, iFieldWidth, m_defaultLocale));
    }

    /** Returns the day-string for the given day number in the
     *  given locale.
     */
    public static String getDayByNumber(int iDay,
                                        int iFieldWidth,
                                        Locale locale)
    {
        return(getDayByNumber(iDay,
                iFieldWidth,
                Calendar.getInstance(locale),
                locale));
    }

    /** Retrieve display string for day using given Calendar and Locale.
     *  Details: uses <tt>SimpleDateFormat</tt> and its 'EEEE' model string
     *           to retrieve the required string.
     */
    public static String getDayByNumber(int iDay,
                                        int iFieldWidth,
                                        Calendar cal,
                                        Locale locale)
    {
        StringBuffer buffer = new StringBuffer();
        // The same pattern rule as for months applies here: iFieldWidth repetitions of 'E', or an
        // empty string for a width of 0 or less.
        for(int i = 0; i < iFieldWidth; i++)
        {
            buffer.append("E");
        }
        SimpleDateFormat dayFormatter = new SimpleDateFormat(buffer.toString(),
                locale);
        // iDay is a Calendar.DAY_OF_WEEK value, from 1 for SUNDAY through 7 for SATURDAY. Only the
        // weekday is set, so the date falls in the calendar's current week. The name does not
        // depend on which week that is.
        cal.set(Calendar.DAY_OF_WEEK, iDay);
        return(dayFormatter.format(cal.getTime()));
    }

    /** Returns a collection of month-names (as <tt>IntStringPair</tt>s)
     *  applicable to the default locale.
     */
    public static Collection getMonths()
    {
        return(getMonths(4));
    }

    /** Returns a collection of month-names (as <tt>IntStringPair</tt>s)
     *  applicable to the given locale.
     */
    public static Collection getMonths(Locale locale)
    {
        return(getMonths(4, locale));
    }

    /** Returns a collection of month-names (as <tt>IntStringPair</tt>s).
     *  @param iFieldWidth  the field width of the month-name strings.
     */
    public static Collection getMonths(int iFieldWidth)
    {
        return(getMonths(iFieldWidth, m_defaultLocale));
    }

    /** Returns a collection of month-names given the desired display locale.
     *  @param iFieldWidth  the field width of the month-name strings.
     *  @param locale       the locale for which the month-names are returned.
     */
    public static Collection getMonths(int iFieldWidth, Locale locale)
    {
        return(getMonths(iFieldWidth, Calendar.getInstance(locale), locale));
    }

    private static HashMap m_monthMap = new HashMap();

    /** Returns a collection of month-names given the current calendar and
     *  desired display locale.
     *  @param iFieldWidth  the field width of the month-name strings.
     *  @param locale       the locale for which the month-names are returned.
     */
    public static Collection getMonths( int iFieldWidth,
                                        Calendar cal,
                                        Locale locale)
    {
        // Check if we've done this before:
        String sCacheKey = locale + "/" + iFieldWidth;
        // The key holds only the locale and the width, for example "nl_BE/4". The Calendar
        // argument is not part of it, so a later call with another calendar gets the list built
        // with the first one. The cached list itself is returned, so changes made to it show in
        // every later call.
        Collection cachedList = (Collection)m_monthMap.get(sCacheKey);
        if(null != cachedList)
        {
            return(cachedList);
        }

        // Not yet cached; go fetch...
        LinkedList monthList = new LinkedList();
        // For a Gregorian calendar this range is 0 to 11, giving twelve pairs keyed by
        // Calendar.MONTH values.
        int iMin = cal.getMinimum(Calendar.MONTH);
        int iMax = cal.getMaximum(Calendar.MONTH);
        for(int i = iMin; i <= iMax; i++)
        {
            // getMonthByNumber builds its own Calendar from the locale, so cal only supplies the
            // range of months.
            monthList.add(new IntStringPair(i,
                    getMonthByNumber(i, iFieldWidth, locale)));
        }

        // Cache result (typically, locales won't change often):
        m_monthMap.put(sCacheKey, monthList);
        return(monthList);
    }

    /** Returns a collection of day-names (as <tt>IntStringPair</tt>s)
     *  applicable to the default locale.
     */
    public static Collection getDays()
    {
        return(getDays(4));
    }

    /** Returns a collection of day-names (as <tt>IntStringPair</tt>s)
     *  applicable to the given locale.
     */
    public static Collection getDays(Locale locale)
    {
        return(getDays(4, locale));
    }

    /** Returns a collection of day-names (as <tt>IntStringPair</tt>s).
     *  @param iFieldWidth  the field width of the day-name strings.
     */
    public static Collection getDays(int iFieldWidth)
    {
        return(getDays(iFieldWidth, m_defaultLocale));
    }

    /** Returns a collection of day-names given the desired display locale.
     *  @param iFieldWidth  the field width of the day-name strings.
     *  @param locale       the locale for which the day-names are returned.
     */
    public static Collection getDays(int iFieldWidth, Locale locale)
    {
        return(getDays(iFieldWidth, Calendar.getInstance(locale), locale));
    }

    private static HashMap m_dayMap = new HashMap();

    /** Returns a collection of day-names given the current calendar and
     *  desired display locale.
     *  @param iFieldWidth  the field width of the day-name strings.
     *  @param locale       the locale for which the day-names are returned.
     */
    public static Collection getDays(   int iFieldWidth,
                                        Calendar cal,
                                        Locale locale)
    {
        // Check if we've done this before:
        String sCacheKey = locale + "/" + iFieldWidth;
        Collection cachedList = (Collection)m_dayMap.get(sCacheKey);
        if(null != cachedList)
        {
            return(cachedList);
        }

        // Not yet cached; go fetch...
        LinkedList dayList = new LinkedList();
        // For a Gregorian calendar this range is 1 (SUNDAY) to 7 (SATURDAY). The list therefore
        // always starts on Sunday, whatever the locale's first day of the week.
        int iMin = cal.getMinimum(Calendar.DAY_OF_WEEK);
        int iMax = cal.getMaximum(Calendar.DAY_OF_WEEK);
        for(int i = iMin; i <= iMax; i++)
        {
            // As with months, cal only supplies the range, and the names come from a fresh
            // Calendar for the locale.
            dayList.add(new IntStringPair(i,
                    getDayByNumber(i, iFieldWidth, locale)));
        }

        // Cache result (typically, locales won't change often):
        m_dayMap.put(sCacheKey, dayList);
        return(dayList);
    }

    /** Returns a Date representing the first working day (Monday) of the
     *  week containing the given date.
     *  @param givenDate    a date that's part of some week.
     *  @return the Monday in that week.
     */
    public static Date getFirstWorkDayOfWeek(Date givenDate)
    {
        return(getFirstWorkDayOfWeek(givenDate, Calendar.getInstance()));
    }

    /** Returns a Date representing the first working day (Monday) of the
     *  week containing the given date.
     *  @param givenDate    a date that's part of some week.
     *  @param cal          a <tt>Calendar</tt> used for calculations.
     *  @return the Monday in that week.
     */
    public static Date getFirstWorkDayOfWeek(Date givenDate, Calendar cal)
    {
        // This walks back one day at a time, at most six steps. Sunday counts as the end of a
        // week, so it goes back to the Monday six days before. The time of day is kept, not reset
        // to midnight.
        cal.setTime(givenDate);
        int iDay = cal.get(Calendar.DAY_OF_WEEK);
        while(iDay != Calendar.MONDAY)
        {
            cal.add(Calendar.DATE, -1);
            iDay = cal.get(Calendar.DAY_OF_WEEK);
        }
        return(cal.getTime());
    }

    /** Returns a Date representing the last working day (Friday) of the
     *  week containing the given date.
     *  @param givenDate    a date that's part of some week.
     *  @return the Friday in that week.
     */
    public static Date getLastWorkDayOfWeek(Date givenDate)
    {
        return(getLastWorkDayOfWeek(givenDate, Calendar.getInstance()));
    }

    /** Returns a Date representing the last working day (Friday) of the
     *  week containing the given date.
     *  @param givenDate    a date that's part of some week.
     *  @param cal          a <tt>Calendar</tt> used for calculations.
     *  @return the Friday in that week.
     */
    public static Date getLastWorkDayOfWeek(Date givenDate, Calendar cal)
    {
        cal.setTime(givenDate);
        int iDay = cal.get(Calendar.DAY_OF_WEEK);
        // Saturday steps back one day to Friday. Every other day, Sunday included, steps forward
        // at most five days, so Sunday gives the Friday after it. The time of day is kept.
        int iStep = (iDay == Calendar.SATURDAY) ? -1 : 1;
        while(iDay != Calendar.FRIDAY)
        {
            cal.add(Calendar.DATE, iStep);
            iDay = cal.get(Calendar.DAY_OF_WEEK);
        }
        return(cal.getTime());
    }

    /** Truncates the <tt>Date</tt> to the given field.
     *  @param date     the <tt>Date</tt> to truncate.
     *  @param iField   a <tt>Calendar</tt> int field, such as a
     *                  <tt>Calendar.MONTH</tt>.
     */
    public static Date truncateDate(Date date, int iField)
    {
        return(truncateDate(date, iField, m_defaultLocale));
    }

    /** Truncates the <tt>Date</tt> to the given field for the given locale.
     *  @param date     the <tt>Date</tt> to truncate.
     *  @param iField   a <tt>Calendar</tt> int field, such as a
     *                  <tt>Calendar.MONTH</tt>.
     *  @param locale   the <tt>Locale</tt> for which the truncation occurs.
     */
    public static Date truncateDate(Date date, int iField, Locale locale)
    {
        return(truncateDate(date, iField, Calendar.getInstance(locale)));
    }

    /** Truncates the <tt>Date</tt> to the given field using the given
     *  <tt>Calendar</tt>.
     *  @param date     the <tt>Date</tt> to truncate.
     *  @param iField   a <tt>Calendar</tt> int field, such as a
     *                  <tt>Calendar.MONTH</tt>.
     *  @param cal      the <tt>Calendar</tt> to use for truncation.
     */
    public static Date truncateDate(Date date, int iField, Calendar cal)
    {
        cal.setTime(date);
        // Fields run from coarsest to finest. Every field after iField is set to its smallest
        // value, and iField itself is kept: truncating to MONTH turns 15 March 14:30 into 1 March
        // 00:00:00.000. A field not in this list, such as WEEK_OF_YEAR, matches nothing and the
        // date comes back unchanged, as it also does for MILLISECOND.
        int[] truncateFields = new int[] { Calendar.YEAR,
                Calendar.MONTH,
                Calendar.DAY_OF_MONTH,
                Calendar.HOUR_OF_DAY,
                Calendar.MINUTE,
                Calendar.SECOND,
                Calendar.MILLISECOND,
        };
        boolean bTruncate = false;
        for(int i = 0; i < truncateFields.length; i++)
        {
            if(bTruncate)
            {
                // Minimums are applied in the calendar's time zone, so midnight is local to that
                // zone. The overloads without a Calendar use the default zone.
                cal.set(truncateFields[i],
                        cal.getActualMinimum(truncateFields[i]));
            }
            else
            {
                if(truncateFields[i] == iField)
                {
                    bTruncate = true;
                }
            }
        }
        return(cal.getTime());
    }

    /** Returns a simple <tt>Date<tt> round date.<p>
     *  @param date     the <tt>Date</tt> to round.
     *  @return the rounded <tt>Date<tt>.
     */
    public static Date roundDate(Date date)
    {
        // Truncation here uses the default locale and the default time zone.
        Date truncatedDate = truncateDate(date, Calendar.DAY_OF_MONTH);
        long lDifference = date.getTime() - truncatedDate.getTime();
        // 1000 * 60 * 60 * 12 is 43,200,000 ms, or twelve hours, and fits in an int. Only times
        // strictly after 12:00:00.000 round up, so exactly noon stays on the same day. On a day
        // with a daylight-saving shift, the limit is still twelve elapsed hours after midnight
        // rather than wall-clock noon.
        if(lDifference > (1000 * 60 * 60 * 12))
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(truncatedDate);
            // Adding a day rolls the month and year as needed, so 31 December 18:00 rounds to 1
            // January of the next year.
            cal.add(Calendar.DAY_OF_MONTH, 1);
            truncatedDate = cal.getTime();
        }
        return(truncatedDate);
    }

    /** Convenience inner class.
     */
    public static class IntStringPair
    {
        private int i_iKey;
        private String i_sValue;

        /**
         * The constructor is package-private, so pairs are only built inside com.evtavel.util.
         */
        IntStringPair(int iKey, String sValue)
        {
            i_iKey = iKey;
            i_sValue = sValue;
        }

        public int getKey()
        {
            return(i_iKey);
        }

        public String getValue()
        {
            return(i_sValue);
        }

        public String toString()
        {
            return(new StringBuffer().append("[").append(i_iKey).append(", ")
                    .append(i_sValue).append("]").toString());
        }
    }

    /** Main method for testing.
     */
    public static void main(String[] args)
    {
        // System defaults:
        Iterator monthIt = getMonths().iterator();
        while(monthIt.hasNext())
        {
            System.out.println(monthIt.next().toString());
        }
        Iterator dayIt = getDays().iterator();
        while(dayIt.hasNext())
        {
            System.out.println(dayIt.next().toString());
        }

        // Dutch:
        System.out.println();
        System.out.println("Howsabout a little Dutch action:");
        System.out.println();
        // This changes the default for the whole class, so every later call without a locale in
        // this process uses nl_BE.
        setDefaultLocale(new Locale("nl", "BE"));

        monthIt = getMonths().iterator();
        while(monthIt.hasNext())
        {
            System.out.println(monthIt.next().toString());
        }
        dayIt = getDays().iterator();
        while(dayIt.hasNext())
        {
            System.out.println(dayIt.next().toString());
        }

        System.out.println();
        System.out.println("Truncate date:");
        Date current = new Date();
        System.out.println(truncateDate(current, Calendar.YEAR));
        System.out.println(truncateDate(current, Calendar.MONTH));
        System.out.println(truncateDate(current, Calendar.DAY_OF_MONTH));
        System.out.println(truncateDate(current, Calendar.HOUR_OF_DAY));
        System.out.println(truncateDate(current, Calendar.MINUTE));
        System.out.println(truncateDate(current, Calendar.SECOND));
        System.out.println(truncateDate(current, Calendar.MILLISECOND));
    }
}
