package com.evtavel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts a program of the project the way its README does, in a JVM of its own,
 * and hands back what it printed.
 */
public class Programs
{
  /**
   * Runs <code>main</code> of the named class with the arguments and returns its output.
   * @param sJvmOptions JVM options such as -D settings, may be empty
   * @param lSeconds time after which the program is stopped
   */
  public static String run(String[] sJvmOptions, long lSeconds, String sClass, String... sArguments) throws Exception
  {
    List command = new ArrayList();
    // The same Java with the test's class path, so the child JVM sees the project and test
    // classes.
    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    command.addAll(Arrays.asList(sJvmOptions));
    command.add("-cp");
    command.add(System.getProperty("java.class.path"));
    command.add(sClass);
    command.addAll(Arrays.asList(sArguments));
    ProcessBuilder builder = new ProcessBuilder(command);
    // One stream carries both outputs, so one reader drains them and the child cannot block on a
    // full pipe.
    builder.redirectErrorStream(true);
    Process process = builder.start();
    final InputStream is = process.getInputStream();
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Reading on its own thread lets the timed wait below proceed while output still flows.
    Thread reader = new Thread()
    {
      public void run()
      {
        try
        {
          is.transferTo(output);
        }
        catch (java.io.IOException ioe)
        {
        }
      }
    };
    reader.start();
    if (!process.waitFor(lSeconds, TimeUnit.SECONDS))
    {
      // A program still running at the timeout is killed; what it printed so far is still
      // returned, with no failure.
      process.destroyForcibly().waitFor();
    }
    // Joining only after the process ends ensures every byte is in output before it is decoded.
    reader.join();
    return output.toString("UTF-8");
  }

  public static String run(String sClass, String... sArguments) throws Exception
  {
    return run(new String[0], 60, sClass, sArguments);
  }
}
