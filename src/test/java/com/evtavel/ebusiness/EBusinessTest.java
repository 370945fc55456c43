/*
 * Exercises the e-business helpers: DateRecurrence through its main and its iterators, localised
 * names, recipient resolution, binary columns through the DAO on Derby, and page arithmetic. Dates
 * built in-process use the default time zone through Calendar. When a main's printed dates are
 * parsed, that main runs in English and UTC, and the shared formatter parses in UTC, so both sides
 * agree on weekday and day of year.
 */
package com.evtavel.ebusiness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import com.evtavel.common.CloudscapeDAO;
import com.evtavel.common.PaginationControls;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import org.junit.Test;

/**
 * Date recurrences, localised names, recipients, the Cloudscape DAO on Derby and paging.
 */
public class EBusinessTest
{
  /**
   * This is the pattern of Date.toString. Locale.US keeps the day and month names English whatever
   * the JVM default is.
   */
  private static final SimpleDateFormat s_format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

  @Test
  public void mainPrintsRecurrencesOnTheirDays() throws Exception
  {
    // English and UTC in the child JVM make its printed dates match the formatter and the UTC
    // calendar used by checkSection. Otherwise a date near midnight could land on a different
    // weekday once parsed.
    String sOutput = Programs.run(new String[] {"-Duser.language=en", "-Duser.timezone=UTC"}, 60, "com.evtavel.ebusiness.DateRecurrence");
    assertTrue(sOutput, sOutput.contains("RRULE:FREQ=DAILY;BYDAY=TU;COUNT=15"));
    // Each call locates a section by its title. It requires exactly the given number of dated
    // lines to follow, each with a field value from the allowed list; day 259 is checked through
    // DAY_OF_YEAR.
    checkSection(sOutput, "Every Tuesday, count 15:", 15, Calendar.DAY_OF_WEEK, new int[] {Calendar.TUESDAY});
    checkSection(sOutput, "Weekdays, count 16:", 16, Calendar.DAY_OF_WEEK,
      new int[] {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY});
    checkSection(sOutput, "Weekends, count 6:", 6, Calendar.DAY_OF_WEEK, new int[] {Calendar.SATURDAY, Calendar.SUNDAY});
    checkSection(sOutput, "Day 259 of year, count 7:", 7, Calendar.DAY_OF_YEAR, new int[] {259});
  }

  /**
   * Cuts the output at the first occurrence of the title, then reads lines until the first empty
   * one. Only lines beginning with three spaces and "date " count, and the date is the text after
   * the first ": ". A missing title makes indexOf return -1, and substring then throws, failing
   * the test.
   */
  private static void checkSection(String sOutput, String sTitle, int iCount, int iField, int[] iValues) throws Exception
  {
    String[] sLines = sOutput.substring(sOutput.indexOf(sTitle)).split("\\R");
    // Setting the zone here makes the parser and the calendar below both work in UTC.
    s_format.setTimeZone(TimeZone.getTimeZone("UTC"));
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    int iDates = 0;
    // Starting at 1 skips the title line itself; the first blank line ends the section.
    for (int i = 1; i < sLines.length && 0 < sLines[i].length(); i++)
    {
      if (sLines[i].startsWith("   date "))
      {
        calendar.setTime(s_format.parse(sLines[i].substring(sLines[i].indexOf(": ") + 2)));
        int iValue = calendar.get(iField);
        boolean bFound = false;
        for (int j = 0; j < iValues.length; j++)
        {
          // OR-accumulating keeps bFound true once any allowed value matches. For example, a
          // Wednesday in the weekday section matches at the third entry.
          bFound |= iValue == iValues[j];
        }
        assertTrue(sTitle + sLines[i], bFound);
        iDates++;
      }
    }
    assertEquals(sTitle, iCount, iDates);
  }

  /**
   * Builds a local-time date on the whole hour. clear() zeroes the seconds and milliseconds that
   * getInstance would carry over from the current time, so equal arguments give equal Dates.
   * iMonth is zero-based, like the Calendar month constants.
   */
  private static Date date(int iYear, int iMonth, int iDay, int iHour)
  {
    Calendar calendar = Calendar.getInstance();
    calendar.clear();
    calendar.set(iYear, iMonth, iDay, iHour, 0);
    return calendar.getTime();
  }

  /**
   * Drains an iterator into a list so that a whole recurrence can be compared in one assertion
   * with List.equals. An iterator without an end would never return.
   */
  private static List dates(Iterator it)
  {
    List dates = new ArrayList();
    while (it.hasNext())
    {
      dates.add(it.next());
    }
    return dates;
  }

  @Test
  public void weeklyMonthlyAndYearlyRulesFallOnTheCalendar() throws Exception
  {
    // A weekly rule with count 3 that starts on a Tuesday yields the start and the next two
    // Tuesdays at the same hour. applyRule over a wider two-month range must return the same
    // three, so the count also bounds the range query.
    DateRecurrence weekly = DateRecurrence.createWeekly(date(2024, Calendar.JANUARY, 2, 9), 3);
    List expected = List.of(date(2024, Calendar.JANUARY, 2, 9), date(2024, Calendar.JANUARY, 9, 9), date(2024, Calendar.JANUARY, 16, 9));
    assertEquals(expected, dates(weekly.getIterator()));
    assertEquals(expected, new ArrayList(weekly.applyRule(new DateRange(date(2024, Calendar.JANUARY, 1, 0), date(2024, Calendar.MARCH, 1, 0)))));

    // The start falls before day 15, so the first occurrence is the 15th of the same month, not
    // the start itself; the start's hour is kept.
    DateRecurrence monthly = DateRecurrence.createMonthly(date(2024, Calendar.JANUARY, 10, 9), 15, 3);
    assertEquals(List.of(date(2024, Calendar.JANUARY, 15, 9), date(2024, Calendar.FEBRUARY, 15, 9), date(2024, Calendar.MARCH, 15, 9)),
      dates(monthly.getIterator()));

    // The annual rule likewise skips the start and lands on the given month and day, once in each
    // of two consecutive years.
    DateRecurrence yearly = DateRecurrence.createAnnual(date(2024, Calendar.JANUARY, 10, 9), Calendar.JULY, 4, 2);
    assertEquals(List.of(date(2024, Calendar.JULY, 4, 9), date(2025, Calendar.JULY, 4, 9)), dates(yearly.getIterator()));
    assertTrue(yearly.toVcalendarString(), yearly.toVcalendarString().contains("FREQ=YEARLY"));
  }

  @Test
  public void iteratorStopsAtTheEndDateLikeApplyRule() throws Exception
  {
    // TUESDAY | THURSDAY combines day flags into one mask. The start is a Monday and the end falls
    // eleven days later on a Friday, so the iterator yields the two Tuesdays and two Thursdays in
    // between.
    DateRecurrence days = DateRecurrence.createDaily(date(2027, Calendar.MARCH, 1, 8), DateRecurrence.TUESDAY | DateRecurrence.THURSDAY,
      date(2027, Calendar.MARCH, 12, 8));
    assertEquals(List.of(date(2027, Calendar.MARCH, 2, 8), date(2027, Calendar.MARCH, 4, 8), date(2027, Calendar.MARCH, 9, 8),
      date(2027, Calendar.MARCH, 11, 8)), dates(days.getIterator()));
    // FRIDAY | BYDAY_FIRST asks for the first Friday of each month. Rather than listing the dates,
    // the test requires getIterator to agree with applyRule over a range wider than the rule's end
    // date.
    DateRecurrence fridays = DateRecurrence.createMonthlyOnWeekdayOfMonth(date(2027, Calendar.JANUARY, 1, 8),
      DateRecurrence.FRIDAY | DateRecurrence.BYDAY_FIRST, date(2027, Calendar.JUNE, 30, 8));
    assertEquals(new ArrayList(fridays.applyRule(date(2027, Calendar.JANUARY, 1, 0), date(2027, Calendar.JULY, 1, 0))),
      dates(fridays.getIterator()));
    // Every second day from the 1st with count 5 gives the 1st, 3rd, 5th, 7th and 9th. A range
    // starting on the 6th must leave only the 7th and 9th, from both the bounded iterator and
    // applyRule.
    DateRecurrence everyOtherDay = DateRecurrence.createEveryNDays(date(2027, Calendar.MARCH, 1, 8), 2, 5);
    Date rangeStart = date(2027, Calendar.MARCH, 6, 0);
    Date rangeEnd = date(2027, Calendar.MARCH, 31, 0);
    assertEquals(new ArrayList(everyOtherDay.applyRule(rangeStart, rangeEnd)), dates(everyOtherDay.getIterator(rangeStart, rangeEnd)));
    DateRecurrence monthEnds = new DateRecurrence();
    monthEnds.setStartDate(date(2027, Calendar.JANUARY, 1, 8));
    monthEnds.setFrequency(DateRecurrence.RECUR_DAILY);
    monthEnds.setInterval(1);
    BitSet lastDay = new BitSet();
    // Month day -1 means the last day. With a daily frequency this picks each month's final day,
    // 31, 28 and 31 across the three months counted.
    lastDay.set(DateRecurrence.getMonthDayBitSetIndex(-1));
    monthEnds.setByMonthDay(lastDay);
    monthEnds.setCount(3);
    assertEquals(List.of(date(2027, Calendar.JANUARY, 31, 8), date(2027, Calendar.FEBRUARY, 28, 8), date(2027, Calendar.MARCH, 31, 8)),
      dates(monthEnds.getIterator()));
  }

  @Test
  public void hourAndMonthRulesUseTheirCalendarValues() throws Exception
  {
    DateRecurrence hourly = new DateRecurrence();
    hourly.setStartDate(date(2024, Calendar.MARCH, 1, 0));
    hourly.setFrequency(DateRecurrence.RECUR_HOURLY);
    hourly.setInterval(1);
    // Bit n selects hour n, so 1 << 15 means 15:00. setByMonth takes Calendar's zero-based month
    // as the bit, so MARCH is bit 2, yet the vCalendar text must print it one-based as BYMONTH=3.
    hourly.setByHour(1 << 15);
    hourly.setByMonth(1 << Calendar.MARCH);
    hourly.setCount(2);
    assertEquals(List.of(date(2024, Calendar.MARCH, 1, 15), date(2024, Calendar.MARCH, 2, 15)), dates(hourly.getIterator()));
    assertTrue(hourly.toVcalendarString(), hourly.toVcalendarString().contains("BYMONTH=3"));
    // Setting the week start must add WKST with the two-letter day code to the rule text.
    hourly.setWeekStart(DateRecurrence.MONDAY);
    assertTrue(hourly.toVcalendarString(), hourly.toVcalendarString().contains("WKST=MO"));
  }

  @Test
  public void namesAreLocalised() throws Exception
  {
    // Although the JVM language is English, Flag's main is expected to print the French name as
    // well.
    String sOutput = Programs.run(new String[] {"-Duser.language=en"}, 60, "com.evtavel.ebusiness.Flag");
    assertTrue(sOutput, sOutput.contains("Organiser une réunion"));
    sOutput = Programs.run(new String[] {"-Duser.language=en"}, 60, "com.evtavel.ebusiness.RecipientRole");
    // \R matches any line break, so the comparison holds whether the child printed CRLF or LF.
    assertEquals("Chair\nRequired participant\nOptional participant\nNon-participant", sOutput.trim().replaceAll("\\R", "\n"));
    assertEquals("Haute", Priority.HIGH.toString(Locale.FRENCH));
    assertEquals("Descending", SortOrder.DESCENDING.toString(Locale.ENGLISH));
  }

  @Test
  public void recipientsResolveAndReportTheMalformed() throws Exception
  {
    // Three SMTP entries are added: a display name with an angle-bracketed address, a bare address
    // with the chair role, and a malformed one with a doubled at sign. Two resolve, the first
    // keeping only the address part. The malformed entry is the only unresolved one and keeps its
    // raw text as its name.
    Recipients recipients = new Recipients();
    recipients.addSmtp("Ann <ann@example.org>");
    recipients.addSmtp("bob@example.org", RecipientRole.CHAIR);
    recipients.addSmtp("carol@@example");
    recipients.resolve();
    assertFalse(recipients.isResolved());
    assertEquals(2, recipients.getResolved().length);
    assertEquals("ann@example.org", recipients.getResolved()[0].getAddress());
    assertEquals("carol@@example", recipients.getFirstUnresolved().getName());
    assertEquals(null, recipients.getNextUnresolved());
    // Only the entry added with the chair role is counted for that role.
    assertEquals(1, recipients.recipients(RecipientRole.CHAIR).size());
  }

  @Test
  public void cloudscapeDaoStoresBinaryData() throws Exception
  {
    // The lookup below relies on this start binding the data source. The row with key 7 must exist
    // before insertBinaryData, which is expected to fill its binary column and return the byte
    // count.
    stubs.ejb.Container.start(new String[] {"com/evtavel/common/AttachmentTable.sql"});
    DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/EvtavelDS");
    Connection conn = dataSource.getConnection();
    conn.createStatement().executeUpdate("INSERT INTO AttachmentTable (m_lAttachmentID) VALUES (7)");
    conn.close();
    byte[] data = new byte[5000];
    // A fixed seed makes the 5000 bytes the same on every run, so a failure can be repeated.
    new java.util.Random(1).nextBytes(data);
    CloudscapeDAO dao = new CloudscapeDAO();
    assertEquals(5000, dao.insertBinaryData(null, "AttachmentTable", "m_lAttachmentID", "m_data", 7, new ByteArrayInputStream(data)));
    assertArrayEquals(data, dao.getBinaryData(null, "AttachmentTable", "m_lAttachmentID", "m_data", 7).readAllBytes());
  }

  @Test
  public void pagesCoverTheItems()
  {
    // At ten items per page, page 3 of 95 items spans indexes 20 up to 30, end exclusive. The 95
    // items need ten pages because the division rounds up.
    PaginationControls pages = new PaginationControls(10);
    pages.init(95, 3);
    assertEquals(20, pages.getFromIndex());
    assertEquals(30, pages.getToIndex());
    assertEquals(2, pages.getPreviousPageNumber());
    assertEquals(4, pages.getNextPageNumber());
    assertEquals(10, pages.getTotalPageCount());
    // A page number past the end is clamped to the last page, 10. Its end index is the item count,
    // 95, rather than 100.
    pages.init(95, 12);
    assertEquals(10, pages.getPageNumber());
    assertEquals(95, pages.getToIndex());
    assertTrue(pages.isLastPage());
    assertFalse(pages.isFirstPage());
    // ListRange objects with equal bounds and sort order compare as equal; different bounds give a
    // non-zero result.
    assertEquals(0, new com.evtavel.common.ListRange(20, 30, null, SortOrder.ASCENDING).compareTo(
      new com.evtavel.common.ListRange(20, 30, null, SortOrder.ASCENDING)));
    assertTrue(0 != new com.evtavel.common.ListRange(20, 30).compareTo(new com.evtavel.common.ListRange(30, 40)));
  }
}
