/*
 * Tests several util classes on real inputs: a class path built from the compiled classes
 * directory and the JUnit jar, a contract XML written to a temporary folder, a properties file
 * placed beside the test classes, and in-memory writers. The tests share no state and need no call
 * order. Each gets a fresh temporary folder from the rule.
 */
package com.evtavel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evtavel.util.evolution.XMLParser;
import com.evtavel.util.xml.XmlPrinter;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The util calls that other code makes: class path iteration, contract parsing,
 * reloading settings, XML printing and template filtering.
 */
public class LibraryTest
{
  /**
   * As a JUnit rule, the folder is created before each test and deleted after it, so contract.xml
   * never carries over between tests.
   */
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void classPathIteratesDirectoriesAndJarsOnce() throws Exception
  {
    // The jar path is taken from the code source URL as it stands, while the classes directory on
    // the next line goes through toURI and File.
    String sJar = junit.framework.TestCase.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    String sClasses = new File(Guid.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // The two entries are joined with the platform separator, ':' on Unix and ';' on Windows.
    ClassPath classPath = new ClassPath(sClasses + File.pathSeparator + sJar);
    classPath.addInclude("com.evtavel.util.xml.");
    List names = new ArrayList();
    for (Iterator it = classPath.classNamesIterator(); it.hasNext();)
    {
      names.add(it.next());
    }
    assertTrue(names.toString(), names.contains("com.evtavel.util.xml.XmlPrinter"));
    // The first and last index are equal only when the name occurs exactly once, so the iterator
    // must not report a class twice.
    assertEquals(names.toString(), names.indexOf("com.evtavel.util.xml.XmlPrinter"), names.lastIndexOf("com.evtavel.util.xml.XmlPrinter"));

    // A fresh instance starts without the xml include added above.
    classPath = new ClassPath(sClasses + File.pathSeparator + sJar);
    classPath.addInclude("junit.framework.Assert");
    // A prefix match on junit.framework.Assert would also catch AssertionFailedError; with this
    // exclude, the test expects Assert alone.
    classPath.addExclude("junit.framework.AssertionFailedError");
    List classes = new ArrayList();
    // classIterator yields Class objects rather than names, as the comparison with Assert.class
    // shows.
    for (Iterator it = classPath.classIterator(); it.hasNext();)
    {
      classes.add(it.next());
    }
    assertEquals(1, classes.size());
    assertEquals(junit.framework.Assert.class, classes.get(0));
  }

  @Test
  public void contractIsParsed() throws Exception
  {
    File contract = m_folder.newFile("contract.xml");
    // The contract holds one class with a modifier, a superclass, one interface, a field, a
    // constructor with one parameter and a throws clause, and one method.
    Files.writeString(contract.toPath(), "<?xml version=\"1.0\"?>\n<contract>\n <class>\n  <name>com.example.Account</name>\n"
      + "  <modifier>public</modifier><extends>java.lang.Object</extends><implements>java.io.Serializable</implements>\n"
      + "  <field><name>m_lBalance</name><classtype>long</classtype><modifier>private</modifier></field>\n"
      + "  <constructor><name>Account</name><modifier>public</modifier><parameter>long</parameter>"
      + "<throws>java.io.IOException</throws></constructor>\n"
      + "  <method><name>deposit</name><modifier>public</modifier><returns>void</returns><parameter>long</parameter></method>\n"
      + " </class>\n</contract>\n");
    List classes = new XMLParser(contract.getPath()).parse();
    assertEquals(1, classes.size());
    // The class header comes first, then each member indented by two spaces. The constructor line
    // ends with a space after its throws list, and the last line has no newline.
    assertEquals("class public com.example.Account extends java.lang.Object implements java.io.Serializable\n"
      + "  field private long m_lBalance\n"
      + "  constructor public Account( long ) throws java.io.IOException \n"
      + "  method public void deposit( long )", classes.get(0).toString());
    // This second contract never closes the contract element, so it is not well-formed XML and
    // parsing must fail.
    Files.writeString(contract.toPath(), "<contract><class><name>com.example.Account</name></class>");
    assertThrows(RuntimeException.class, () -> new XMLParser(contract.getPath()).parse());
  }

  @Test
  public void changedResourceIsReloaded() throws Exception
  {
    // The file is written into the root of the test class path so that ResourceProperties can find
    // it by resource name alone.
    File file = new File(new File(getClass().getResource("/").toURI()), "reloaded.properties");
    Files.writeString(file.toPath(), "value=first\n");
    // Backdating by 60 seconds makes the next write carry a clearly newer timestamp, even where
    // the file system stores times in whole seconds.
    file.setLastModified(System.currentTimeMillis() - 60000);
    ResourceProperties properties = new ResourceProperties("reloaded.properties");
    assertEquals("first", properties.getProperty("value"));
    Files.writeString(file.toPath(), "value=second\n");
    // The loop polls up to 150 times at 100 ms, about 15 seconds, and stops as soon as the value
    // changes, so the test waits only as long as the reload takes.
    for (int i = 0; i < 150 && "first".equals(properties.getProperty("value")); i++)
    {
      Thread.sleep(100);
    }
    assertEquals("second", properties.getProperty("value"));
    Files.writeString(file.toPath(), "value=third\n");
    // Moving the timestamp one second ahead keeps this write from looking as old as the previous
    // one when both land in the same clock tick.
    file.setLastModified(System.currentTimeMillis() + 1000);
    for (int i = 0; i < 150 && "second".equals(properties.getProperty("value")); i++)
    {
      Thread.sleep(100);
    }
    assertEquals("third", properties.getProperty("value"));
  }

  @Test
  public void printedXmlIsEscaped() throws Exception
  {
    XmlPrinter printer = new XmlPrinter();
    // The value holds all five XML special characters, and the check expects a named entity for
    // each, including &apos; for the apostrophe.
    printer.writeProperty("D", "displayname", "Tom & Jerry's <b>\"show\"</b>");
    assertTrue(printer.toString(), printer.toString().contains("Tom &amp; Jerry&apos;s &lt;b&gt;&quot;show&quot;&lt;/b&gt;"));
  }

  @Test
  public void singleCharactersPassTheFilter() throws Exception
  {
    StringWriter out = new StringWriter();
    HashMap replacements = new HashMap();
    replacements.put("name", "Ann");
    SubstitutionWriter writer = new SubstitutionWriter(out, replacements);
    String sText = "Hi %%name%%!\n";
    for (int i = 0; i < sText.length(); i++)
    {
      // Each character goes through write(int), the single-character path, instead of a string
      // write.
      writer.write(sText.charAt(i));
    }
    writer.flush();
    assertEquals("Hi Ann!", out.toString().trim());
    // 72 is the code of 'H', so this check fails if write(int) prints the character's number
    // instead of the character.
    assertFalse(out.toString().contains("72"));
  }
}
