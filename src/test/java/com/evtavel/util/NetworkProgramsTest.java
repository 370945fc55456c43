/*
 * Tests util programs that use the network. Their servers run as background JVMs on loopback,
 * their clients run through Programs.run, and the server's log is read after the server is
 * stopped. start and stop share the log file in m_log, so each start must be followed by its own
 * stop before the next start. The class also covers conversion between SIDs and account names, and
 * multicast discovery inside a separate network namespace.
 */
package com.evtavel.util;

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
 * The util programs that talk over the network, each with its server on loopback,
 * and the SIDs of the win32sid stand-in.
 */
public class NetworkProgramsTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  /**
   * Library path option passed to the programs that convert SIDs.
   */
  private static final String s_sLibraryPath = "-Djava.library.path=" + new File("target/classes").getAbsolutePath();

  private File m_log;

  /** Starts a server program in the background, its output to a log, and waits for its port; the caller stops it. */
  private Process start(int iPort, String... sCommand) throws Exception
  {
    // The first three slots hold the java binary, -cp and the class path, ahead of the caller's
    // options and class name.
    String[] sFull = new String[sCommand.length + 3];
    sFull[0] = System.getProperty("java.home") + "/bin/java";
    sFull[1] = "-cp";
    sFull[2] = System.getProperty("java.class.path");
    System.arraycopy(sCommand, 0, sFull, 3, sCommand.length);
    m_log = m_folder.newFile();
    // Output and errors both go to a fresh log file, which stop reads back.
    Process process = new ProcessBuilder(sFull).redirectErrorStream(true).redirectOutput(m_log).start();
    // Polls the port up to 200 times, 100 ms apart, for about 20 seconds. If nothing is listening
    // by then, the process is returned anyway.
    for (int i = 0; i < 200; i++)
    {
      try
      {
        new java.net.Socket("127.0.0.1", iPort).close();
        return process;
      }
      catch (java.io.IOException ioe)
      {
        Thread.sleep(100);
      }
    }
    return process;
  }

  private String stop(Process process) throws Exception
  {
    // Waiting up to ten seconds after destroy means the log is read once the process has ended, or
    // after the timeout.
    process.destroy();
    process.waitFor(10, TimeUnit.SECONDS);
    return Files.readString(m_log.toPath());
  }

  @Test
  public void sidsRoundTripThroughAccountNames() throws Exception
  {
    String sOutput = Programs.run(new String[] {s_sLibraryPath}, 60, "com.evtavel.util.Win32Sid", "accounttosid", "nobody");
    assertTrue(sOutput, sOutput.contains("SID: 010200000000001601000000FEFF0000"));
    sOutput = Programs.run(new String[] {s_sLibraryPath}, 60, "com.evtavel.util.Win32Sid", "sidtoaccount", "01020000000000160100000000000000");
    assertTrue(sOutput, sOutput.contains("Account: root"));
    // An unknown account gives SID null, and an unknown SID gives Account null.
    sOutput = Programs.run(new String[] {s_sLibraryPath}, 60, "com.evtavel.util.Win32Sid", "accounttosid", "no-such-account");
    assertTrue(sOutput, sOutput.contains("SID: null"));
    sOutput = Programs.run(new String[] {s_sLibraryPath}, 60, "com.evtavel.util.Win32Sid", "sidtoaccount", "010500000000000515000000");
    assertTrue(sOutput, sOutput.contains("Account: null"));
  }

  @Test
  public void temporaryFilesAreUploadedPlainAndOverSsl() throws Exception
  {
    File upload = m_folder.newFile("upload.txt");
    Files.writeString(upload.toPath(), "x".repeat(10000));
    File keystore = new File(m_folder.getRoot(), "server.p12");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
      "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
      "-keystore", keystore.getPath(), "-storepass", "changeit").redirectErrorStream(true).start();
    assertEquals(0, keytool.waitFor());
    // The first mode runs plain and the second over SSL, with the same keystore on both sides.
    String[][] modes = {{"-Dssl=false"}, {"-Dssl=true", "-Djavax.net.ssl.keyStore=" + keystore, "-Djavax.net.ssl.keyStorePassword=changeit",
      "-Djavax.net.ssl.trustStore=" + keystore, "-Djavax.net.ssl.trustStorePassword=changeit"}};
    for (int i = 0; i < modes.length; i++)
    {
      // Each mode uses its own port, 21150 and then 21151.
      int iPort = 21150 + i;
      String sPort = "-Dport=" + iPort;
      String[] sServer = new String[modes[i].length + 5];
      System.arraycopy(modes[i], 0, sServer, 0, modes[i].length);
      // The server arguments are the mode options, then password, bind address, port, library path
      // and the main class.
      System.arraycopy(new String[] {"-Dpassword=pw", "-Dip=127.0.0.1", sPort, s_sLibraryPath, "com.evtavel.util.TemporaryFileServer"}, 0, sServer, modes[i].length, 5);
      Process server = start(iPort, sServer);
      String[] sClient = new String[modes[i].length + 4];
      System.arraycopy(modes[i], 0, sClient, 0, modes[i].length);
      // The last slot is left null and later filled with the -Dfile option. The password sits four
      // slots from the end and is replaced below for the wrong-password run.
      System.arraycopy(new String[] {"-Dpassword=pw", "-Dip=127.0.0.1", sPort, null}, 0, sClient, modes[i].length, 4);
      sClient[sClient.length - 1] = "-Dfile=" + upload;
      String sOutput = Programs.run(sClient, 60, "com.evtavel.util.TemporaryFileClient");
      // The server replies with the name of the temp file it wrote, which ends in upload.txt.
      assertTrue(sOutput, sOutput.matches("(?s)Server file or response: .*upload\\.txt\\s*"));
      if (0 == i)
      {
        // an array longer than the server's read buffer
        TemporaryFileClient client = new TemporaryFileClient(java.net.InetAddress.getByName("127.0.0.1"), iPort, "pw", "array.bin", false);
        client.connect();
        // Sends 10001 bytes in one write. dataComplete returns the server's reply, which must name
        // the file.
        client.write(new byte[10001]);
        assertTrue(client.dataComplete().endsWith("array.bin"));
        client.close();
      }
      // With a command:argument value the server replies with the conversion result instead of a
      // file name.
      sClient[sClient.length - 1] = "-Dfile=accounttosid:root";
      assertEquals("Server file or response: 01020000000000160100000000000000", Programs.run(sClient, 60, "com.evtavel.util.TemporaryFileClient").trim());
      sClient[sClient.length - 1] = "-Dfile=sidtoaccount:01020000000000160100000000000000";
      assertEquals("Server file or response: root", Programs.run(sClient, 60, "com.evtavel.util.TemporaryFileClient").trim());
      sClient[sClient.length - 4] = "-Dpassword=wrong";
      assertTrue(Programs.run(sClient, 60, "com.evtavel.util.TemporaryFileClient").contains("Password was invalid"));
      String sLog = stop(server);
      // The log must show the 10000-byte upload written and a temp file deleted.
      assertTrue(sLog, sLog.contains("wrote temp file of size 10000 bytes"));
      assertTrue(sLog, sLog.contains("deleted temp file: "));
    }
  }

  @Test
  public void classIsLoadedFromTheClassServer() throws Exception
  {
    Process server = start(21123, "com.evtavel.util.NetworkClassServer");
    try
    {
      // the loader's own class path lacks the test classes: com.evtavel.Programs comes over the network
      String[] sCommand = {System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(),
        "com.evtavel.util.NetworkClassLoader", "127.0.0.1", "com.evtavel.Programs"};
      // The loader must print the class it fetched from the server.
      Process loader = new ProcessBuilder(sCommand).redirectErrorStream(true).start();
      assertEquals("class com.evtavel.Programs", new String(loader.getInputStream().readAllBytes()).trim());
    }
    finally
    {
      stop(server);
    }
  }

  @Test
  public void discoveryClientFindsTheServerInANamespace() throws Exception
  {
    // The class path comes from $CP in the environment, so it is not pasted into the script text.
    String sJava = System.getProperty("java.home") + "/bin/java -cp \"$CP\" com.evtavel.util.";
    String sScript = "ip link set lo up; ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo\n"
      + sJava + "MulticastDiscoveryServer 224.0.0.1 40822 127.0.0.1 4711 2112 & S=$!\n"
      + "sleep 4\n" + sJava + "MulticastDiscoveryClient 224.0.0.1 40822 2112\n"
      + sJava + "MulticastDiscoveryClient 224.0.0.1 40822 9999\nkill $S\n";
    // unshare -n runs the script in a fresh network namespace, so the multicast traffic stays off
    // the host's interfaces.
    ProcessBuilder builder = new ProcessBuilder("unshare", "-n", "bash", "-c", sScript).redirectErrorStream(true);
    builder.environment().put("CP", System.getProperty("java.class.path"));
    Process process = builder.start();
    String sOutput = new String(process.getInputStream().readAllBytes());
    assertTrue(sOutput, sOutput.contains("127.0.0.1:4711"));
    // The address must appear exactly once, so only the client with the matching value gets an
    // answer.
    assertEquals(sOutput, 1, sOutput.split("127.0.0.1:4711").length - 1);
  }
}
