package com.evtavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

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

  private static final String[] s_english = {"-Duser.language=en", "-Duser.country=US"};

  @Test
  public void calendarNamesInEnglishAndFlemish() throws Exception
  {
    String sOutput = Programs.run(s_english, 60, "com.evtavel.util.CalendarUtility");
    assertTrue(sOutput, sOutput.contains("[0, January]"));
    assertTrue(sOutput, sOutput.contains("[1, Sunday]"));
    assertTrue(sOutput, sOutput.contains("januari"));
  }

  @Test
  public void guidsAreUnique() throws Exception
  {
    String[] sLines = Programs.run("com.evtavel.util.Guid").trim().split("\\R");
    assertEquals(5, sLines.length);
    Set guids = new HashSet();
    for (int i = 0; i < sLines.length; i++)
    {
      assertTrue(sLines[i], sLines[i].matches("[0-9a-f]+-[0-9a-f]+-[0-9a-f]+-[0-9a-f]{16}"));
      guids.add(sLines[i]);
    }
    assertEquals(5, guids.size());
  }

  @Test
  public void fileSearchIgnoresCase() throws Exception
  {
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
    assertTrue(Programs.run("com.evtavel.util.xml.LocaleTest").contains("getLanguage(): de"));
  }

  @Test
  public void meteredStreamKeepsToItsRate() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.util.MeteredInputStream");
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
    String sFirst = Programs.run("com.evtavel.util.XorChecksumOutputStream", first.getPath());
    assertTrue(sFirst, sFirst.startsWith("checksum = "));
    assertEquals(sFirst, Programs.run("com.evtavel.util.XorChecksumOutputStream", first.getPath()));
    assertNotEquals(sFirst, Programs.run("com.evtavel.util.XorChecksumOutputStream", second.getPath()));
  }

  @Test
  public void namespacePrefixesAreAssigned() throws Exception
  {
    assertEquals("U\nR\nD\nH", Programs.run("com.evtavel.util.xml.XmlNamespaces").trim().replaceAll("\\R", "\n"));
  }
}
