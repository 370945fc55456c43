/*
 * Runs util mains that need no outside service, each in its own JVM through Programs.run, and
 * checks their printed output. Some runs pass system properties as JVM options to fix the locale,
 * the home folder or a setting. Any file a program reads is written into the temporary folder
 * first. A few tests also call the classes directly, such as the object round trip through Base64
 * in StringUtility.
 */
package com.evtavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evtavel.Programs;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The util programs that need nothing outside, started by their main.
 */
public class LocalProgramsTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  /**
   * JVM options that fix the default locale to US English, so month and day names match the
   * English expectations.
   */
  private static final String[] s_english = {"-Duser.language=en", "-Duser.country=US"};

  @Test
  public void calendarNamesInEnglishAndFlemish() throws Exception
  {
    String sOutput = Programs.run(s_english, 60, "com.evtavel.util.CalendarUtility");
    assertTrue(sOutput, sOutput.contains("[0, January]"));
    assertTrue(sOutput, sOutput.contains("[1, Sunday]"));
    assertTrue(sOutput, sOutput.contains("januari"));
    String[] sTruncated = sOutput.substring(sOutput.indexOf("Truncate date:")).split("\\R");
    assertTrue(sTruncated[1], sTruncated[1].matches("\\w+ Jan 01 00:00:00 .*"));
    assertTrue(sTruncated[3], sTruncated[3].contains(" 00:00:00 "));
    assertTrue(sTruncated[4], sTruncated[4].matches(".* \\d\\d:00:00 .*"));
    assertTrue(sTruncated[5], sTruncated[5].matches(".* \\d\\d:\\d\\d:00 .*"));
  }

  @Test
  public void guidsAreUnique() throws Exception
  {
    String[] sLines = Programs.run("com.evtavel.util.Guid").trim().split("\\R");
    assertEquals(5, sLines.length);
    Set guids = new HashSet();
    for (int i = 0; i < sLines.length; i++)
    {
      // Each GUID is three hex groups followed by a fixed 16-digit hex group, all separated by
      // dashes.
      assertTrue(sLines[i], sLines[i].matches("[0-9a-f]+-[0-9a-f]+-[0-9a-f]+-[0-9a-f]{16}"));
      guids.add(sLines[i]);
    }
    // The set drops duplicates, so a size of 5 means all five lines differ.
    assertEquals(5, guids.size());
  }

  @Test
  public void fileSearchIgnoresCase() throws Exception
  {
    // The file sits two folders deep and its name differs in case from the search term. The search
    // must therefore recurse and ignore case, and other.txt must not match.
    File found = new File(m_folder.newFolder("a", "b"), "Foo.TXT");
    Files.writeString(found.toPath(), "x");
    m_folder.newFile("other.txt");
    String sOutput = Programs.run("com.evtavel.util.IoUtility", m_folder.getRoot().getPath(), "foo.txt");
    assertEquals(found.getAbsolutePath(), sOutput.trim());
  }

  @Test
  public void localesAreListed() throws Exception
  {
    assertTrue(Programs.run(s_english, 60, "com.evtavel.util.LocaleUtility").contains("German (Germany)"));
    // The German locale reports de from getLanguage.
    assertTrue(Programs.run("com.evtavel.util.xml.LocaleTest").contains("getLanguage(): de"));
  }

  @Test
  public void meteredStreamKeepsToItsRate() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.util.MeteredInputStream");
    // All 102400 bytes must be read. The reported lifetime must reach at least 9000, a lower bound
    // showing that the read was held back.
    assertTrue(sOutput, sOutput.contains("bytes read=102400"));
    java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("lifetime=(\\d+)").matcher(sOutput);
    assertTrue(sOutput, matcher.find());
    assertTrue(sOutput, Long.parseLong(matcher.group(1)) >= 9000);
  }

  @Test
  public void checksumFollowsTheContent() throws Exception
  {
    File first = m_folder.newFile("first");
    File second = m_folder.newFile("second");
    Files.writeString(first.toPath(), "the first file's content");
    Files.writeString(second.toPath(), "the second file's content");
    // Running the same file twice gives identical output, while different content gives a
    // different checksum.
    String sFirst = Programs.run("com.evtavel.util.XorChecksumOutputStream", first.getPath());
    assertTrue(sFirst, sFirst.startsWith("checksum = "));
    assertEquals(sFirst, Programs.run("com.evtavel.util.XorChecksumOutputStream", first.getPath()));
    assertNotEquals(sFirst, Programs.run("com.evtavel.util.XorChecksumOutputStream", second.getPath()));
  }

  @Test
  public void namespacePrefixesAreAssigned() throws Exception
  {
    // The program prints exactly four lines, one per assigned prefix.
    assertEquals("U\nR\nD\nH", Programs.run("com.evtavel.util.xml.XmlNamespaces").trim().replaceAll("\\R", "\n"));
  }

  @Test
  public void productsAreListed() throws Exception
  {
    // ProductInformation output starts with the first product entry. SystemInformation lists all
    // four products together with the Java system properties.
    assertTrue(Programs.run("com.evtavel.util.ProductInformation").startsWith("Harmony/2.5"));
    String sOutput = Programs.run("com.evtavel.util.SystemInformation");
    assertTrue(sOutput, sOutput.contains("Products: Harmony/2.5,EJB Runtime/2.5,Persistence/2.5,Security/2.5"));
    assertTrue(sOutput, sOutput.contains("java.version"));
  }

  @Test
  public void objectGoesToBase64AndBack() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.util.StringUtility");
    assertTrue(sOutput, sOutput.contains("test1 &lt; test2 &gt; test3 &amp; test4 &#163;"));
    assertTrue(sOutput, sOutput.contains("encoded str (length "));
    assertFalse(sOutput, sOutput.contains("Exception"));
    // Non-ASCII characters and a less-than sign check that the serialized object survives encoding
    // intact.
    StringBuffer buffer = new StringBuffer("\u00e9t\u00e9 < hiver");
    String sEncoded = StringUtility.objectToBase64(buffer);
    // Inserts CRLF after every 76 characters, as MIME wraps Base64, so decoding must accept line
    // breaks.
    String sWrapped = sEncoded.replaceAll("(.{76})", "$1\r\n");
    assertEquals(buffer.toString(), StringUtility.objectFromBase64(sWrapped).toString());
    try
    {
      // Dropping the last three characters must raise IOException rather than return a partial
      // object.
      StringUtility.objectFromBase64(sEncoded.substring(0, sEncoded.length() - 3));
      fail("text cut short decoded");
    }
    catch (java.io.IOException ioe)
    {
      // reported as its callers expect
    }
  }

  @Test
  public void countriesHaveTheirRegions() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.util.CountryRegionEnumerator");
    assertTrue(sOutput, sOutput.contains("Country: Belgium (BE)"));
    assertTrue(sOutput, sOutput.contains("    Region: Limburg (VLI)"));
    assertTrue(sOutput, sOutput.contains("Country: South Korea (KR)"));
    assertFalse(sOutput, sOutput.contains("Exception"));
  }

  @Test
  public void settingsFromEvtavelPropertiesFilesAndResources() throws Exception
  {
    // Without any override the setting comes from the properties files as debug. A -D system
    // property overrides it to info.
    assertEquals("log.default.loglevel = debug", Programs.run("com.evtavel.util.EvtavelProperties", "log.default.loglevel").trim());
    assertEquals("log.default.loglevel = info",
      Programs.run(new String[] {"-Dlog.default.loglevel=info"}, 60, "com.evtavel.util.EvtavelProperties", "log.default.loglevel").trim());
    File file = m_folder.newFile("settings.properties");
    // log refers to dir through ${dir}, and the program prints the expanded value.
    Files.writeString(file.toPath(), "dir=/opt\nlog=${dir}/log\n");
    assertEquals("dir = /opt\nlog = /opt/log", Programs.run("com.evtavel.util.FileProperties", file.getPath(), "dir", "log").trim().replaceAll("\\R", "\n"));
    assertTrue(Programs.run("com.evtavel.util.ResourceProperties", "evtavel.properties").contains("log.default.outputstreams=java.lang.System.out"));
    // Only the two service. keys are counted as entries; the other line is not.
    Files.writeString(file.toPath(), "service.java.util.Map=java.util.HashMap\nservice.java.util.List=java.util.LinkedList;size=2,named\nother=x\n");
    assertTrue(Programs.run("com.evtavel.util.ServiceRegistry", file.getPath()).contains("ServiceRegistry: read 2 entries"));
  }

  @Test
  public void templateIsFilledIn() throws Exception
  {
    File template = m_folder.newFile("template.txt");
    // Placeholders are names between double percent signs, filled from the name=value arguments.
    Files.writeString(template.toPath(), "Dear %%name%%,\nyour order %%order%% is ready.\n");
    String sOutput = Programs.run("com.evtavel.util.SubstitutionWriter", template.getPath(), "name=Ann", "order=A-7");
    assertTrue(sOutput, sOutput.contains("Dear Ann,"));
    assertTrue(sOutput, sOutput.contains("your order A-7 is ready."));
  }

  @Test
  public void systemLogWritesItsLines() throws Exception
  {
    String[] sLines = Programs.run("com.evtavel.util.log.SystemLog").trim().split("\\R");
    // SystemLog prints five lines, the first a debug string and the last a debug number.
    assertEquals(5, sLines.length);
    assertTrue(sLines[0], sLines[0].endsWith("DBG: Here is a debug string"));
    assertTrue(sLines[4], sLines[4].endsWith("DBG: 3000.0"));
    File home = m_folder.newFolder();
    // With user.home pointed at a new folder and a log file named, the same five lines are written
    // to logs/x.log under that folder.
    Programs.run(new String[] {"-Duser.home=" + home, "-Dlog.default.files=x.log"}, 60, "com.evtavel.util.log.SystemLog");
    assertEquals(5, Files.readAllLines(new File(home, "logs/x.log").toPath()).size());
  }

  @Test
  public void classBytesAreFound() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.util.ClassPath", "com.evtavel.util.Guid");
    // The output must be exactly a byte array's default toString on one line, then a number on the
    // next.
    assertTrue(sOutput, sOutput.matches("(?s)\\[B@\\p{XDigit}+\\R\\d+\\R"));
  }

  @Test
  public void stressMainsRunBounded() throws Exception
  {
    File xml = m_folder.newFile("a.xml");
    Files.writeString(xml.toPath(), "<?xml version=\"1.0\"?><a><b>x</b></a>");
    // Both pool mains must report three threads and print no exception.
    String sOutput = Programs.run(new String[0], 6, "com.evtavel.util.xml.SaxParserPool", xml.getPath());
    assertTrue(sOutput, sOutput.contains("num threads = 3"));
    assertTrue(sOutput, sOutput.contains("parse time: "));
    assertFalse(sOutput, sOutput.contains("Exception"));
    sOutput = Programs.run(new String[0], 6, "com.evtavel.util.ObjectFactoryPool");
    assertTrue(sOutput, sOutput.contains("num threads = 3"));
    assertFalse(sOutput, sOutput.contains("Exception"));
    assertTrue(Programs.run("com.evtavel.util.xml.SaxParserFactoryPool").startsWith("total time: "));
  }
}
