/*
 * Starts the Tomcat stub on a port the OS picks, serving a temporary docs folder with Basic auth
 * for one user. For each of the two exercisers, it runs a fixed series of WebDAV commands, each in
 * a child JVM through Programs.run, and checks what is printed. Each exerciser uses its own
 * collection (/col0, /col1) and property name (color0, color1), so the second pass is not affected
 * by what the first left behind. Tomcat is stopped in finally even when an assertion fails.
 */
package com.evtavel.util.webdav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import java.io.File;
import java.nio.file.Files;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.http.TomcatServer;

/**
 * Both WebDAV exercisers, each command against Tomcat's WebDAV servlet with Basic auth.
 */
public class ExerciserTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void bothExercisersRunEveryCommand() throws Exception
  {
    File docs = m_folder.newFolder("docs");
    Files.writeString(new File(docs, "a.txt").toPath(), "hello");
    Tomcat tomcat = TomcatServer.start(0, docs, "ann", "secret");
    // Port 0 was passed to start, so the actual port is read back from the connector.
    String sUrl = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
    try
    {
      String[] sExercisers = {"Exerciser30", "Exerciser"};
      for (int i = 0; i < sExercisers.length; i++)
      {
        String sCol = "/col" + i;
        // a.txt holds "hello", so a getcontentlength of 5 shows the propfind reached the file.
        assertTrue(run(sUrl, sExercisers[i], "/a.txt", "propfindall", "0").contains("name=getcontentlength, value=5, xmlns=DAV:"));
        assertTrue(run(sUrl, sExercisers[i], "/a.txt", "propfindnames", "0").contains("name=getetag"));
        assertTrue(run(sUrl, sExercisers[i], "/a.txt", "proppatch", "z", "urn:test", "color" + i, "blue", "false").contains("m_iStatusCode=207"));
        assertTrue(run(sUrl, sExercisers[i], "/a.txt", "propfind", "z", "urn:test", "color" + i, "0").contains("name=color" + i + ", value=blue, xmlns=urn:test"));
        assertTrue(run(sUrl, sExercisers[i], sCol, "mkcol").contains("m_iStatusCode=201"));
        assertTrue(run(sUrl, sExercisers[i], "/a.txt", "copy", sUrl + sCol + "/b.txt").contains("m_iStatusCode=201"));
        // The move target has an encoded space; the two fileexists checks then expect false for
        // the old name and true for the new one, each on a line of its own.
        assertTrue(run(sUrl, sExercisers[i], sCol + "/b.txt", "move", sUrl + sCol + "/c%20d.txt").contains("m_iStatusCode=201"));
        assertTrue(run(sUrl, sExercisers[i], sCol + "/b.txt", "fileexists").matches("(?s).*\\Rfalse\\R.*"));
        assertTrue(run(sUrl, sExercisers[i], sCol + "/c%20d.txt", "fileexists").matches("(?s).*\\Rtrue\\R.*"));
        assertTrue(run(sUrl, sExercisers[i], sCol + "/c%20d.txt", "delete").contains("m_iStatusCode=204"));
        // Copy must leave the source untouched, and after the delete the collection's directory on
        // disk must be empty.
        assertEquals("hello", Files.readString(new File(docs, "a.txt").toPath()));
        assertEquals(0, new File(docs, sCol).list().length);
      }
    }
    finally
    {
      tomcat.stop();
    }
  }

  private static String run(String sUrl, String sExerciser, String... sArguments) throws Exception
  {
    // The server URL and credentials reach the child JVM as -D system properties; the remaining
    // arguments are the resource path, the command and its parameters.
    return Programs.run(new String[] {"-DserverURL=" + sUrl, "-Dusername=ann", "-Dpassword=secret"}, 60,
      "com.evtavel.util.webdav." + sExerciser, sArguments);
  }
}
