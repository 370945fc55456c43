/*
 * Runs the distributed load test end to end inside a fresh network namespace made by unshare, so
 * the multicast that Master uses to find Slaves stays on loopback. A bash script starts a Tomcat
 * stub serving a temporary folder and two Slave JVMs, runs Master with a chosen script class, then
 * kills the background processes. The first test checks Master's console output and the report
 * LogProcessor builds from Master's output file, once for TestScript and once for HttpScript. The
 * second test runs one ScriptWrapperThread in process, with a counting ILogger and a script whose
 * main always throws.
 */
package com.evtavel.util.loadtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A distributed load test: two Slaves and a Master in a network namespace of their own,
 * where multicast stays on loopback, then the report of LogProcessor.
 */
public class LoadTestTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  /**
   * Returns everything the namespace script printed, stdout and stderr merged; readAllBytes
   * returns only once every process sharing the pipe has closed it, so the background JVMs must be
   * gone first.
   */
  private String runInNamespace(String sScriptClass, String sScriptArgs, File output) throws Exception
  {
    File docs = m_folder.newFolder();
    Files.writeString(new File(docs, "hello.txt").toPath(), "hello");
    String sJava = System.getProperty("java.home") + "/bin/java -cp \"$CP\" ";
    String sScript = "ip link set lo up; ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo\n"
      + sJava + "stubs.http.TomcatServer 8080 " + docs + " & T=$!\n"
      + sJava + "com.evtavel.util.loadtest.Slave & S1=$!\n"
      + sJava + "com.evtavel.util.loadtest.Slave & S2=$!\n"
      + "sleep 5\n"
      + "cd " + m_folder.getRoot() + "\n"
      + "timeout 120 " + sJava + "-Dscript.class=" + sScriptClass + " -Dscript.args=" + sScriptArgs
      + " -Dthreads.max=2 -Dthreads.iterations=3 -Dthreads.plateau_iterations=3 -Doutput.file=" + output
      + " com.evtavel.util.loadtest.Master\n"
      + "echo master exit $?\nkill $T $S1 $S2\n";
    ProcessBuilder builder = new ProcessBuilder(new String[] {"unshare", "-n", "bash", "-c", sScript});
    // The class path goes in as an environment variable so the script can quote it once as "$CP".
    builder.environment().put("CP", System.getProperty("java.class.path"));
    builder.redirectErrorStream(true);
    Process process = builder.start();
    String sOutput = new String(process.getInputStream().readAllBytes());
    // The output has already been read to its end here, and the result of waitFor is not checked.
    process.waitFor(30, TimeUnit.SECONDS);
    return sOutput;
  }

  @Test
  public void masterRampsTheSlavesAndTheReportAverages() throws Exception
  {
    String[][] scripts = {{"com.evtavel.util.loadtest.TestScript", ""},
      {"com.evtavel.util.loadtest.HttpScript", "http://127.0.0.1:8080,/hello.txt"}};
    for (int i = 0; i < scripts.length; i++)
    {
      File output = new File(m_folder.getRoot(), "run" + i + ".out");
      String sOutput = runInNamespace(scripts[i][0], scripts[i][1], output);
      assertTrue(sOutput, sOutput.contains("2 slaves found"));
      assertTrue(sOutput, sOutput.contains("ramp threads=2"));
      assertTrue(sOutput, sOutput.contains("master exit 0"));
      assertTrue(sOutput, !sOutput.contains("Exception"));
      String sReport = Programs.run("com.evtavel.util.loadtest.LogProcessor", output.getPath());
      // The totals section runs from the last "# <total # threads>" header. The regex wants that
      // header line followed by exactly two rows, starting with 2 and then 4, each followed by two
      // numbers.
      String sTotals = sReport.substring(sReport.lastIndexOf("# <total # threads>"));
      assertTrue(sReport, sTotals.matches("(?s)[^\\n]*\\n2 \\d+ \\d+\\s+4 \\d+ \\d+\\s*"));
      for (int iProcess = 1; iProcess <= 2; iProcess++)
      {
        // For process 1 and process 2, the report must hold two consecutive rows whose first
        // fields are the process number followed by 1 and then 2.
        assertTrue(sReport, sReport.matches("(?s).*\\n" + iProcess + " 1 \\d+ \\d+\\n" + iProcess + " 2 \\d+ \\d+\\n.*"));
      }
    }
  }

  @Test
  public void failedRunIsLoggedOnce() throws Exception
  {
    final int[] iCounts = new int[2];
    ILogger logger = new ILogger()
    {
      public void logResult(ScriptWrapperThread thread, long lElapsed, int iRun, Exception exception)
      {
        // Slot 0 counts runs logged without an exception and slot 1 counts runs logged with one.
        iCounts[null == exception ? 0 : 1]++;
      }

      public void logNumClients(int iNumClients)
      {
      }

      public void writeResult(LogResult result)
      {
      }

      public void close()
      {
      }
    };
    // The assertions expect three failures and no success, so each throwing run must reach
    // logResult exactly once, carrying its exception.
    ScriptWrapperThread thread = new ScriptWrapperThread(new ClassScript(FailingScript.class, null), logger, 0, 0, 3, 1, 1);
    thread.run();
    assertEquals(0, iCounts[0]);
    assertEquals(3, iCounts[1]);
  }

  public static class FailingScript
  {
    public static void main(String[] args) throws Exception
    {
      throw new Exception("failed on purpose");
    }
  }
}
