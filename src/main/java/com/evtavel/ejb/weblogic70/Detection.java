package com.evtavel.ejb.weblogic70;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Detection implements IDetection
{
  private static final String SERVER_NAME = "weblogic70";
  private static final String VERSION_CLASS = "weblogic.version";

  /**
   * Determines if the EJB server is WebLogic Server 7.0.
   *
   *@return true if we can detect WebLogic Server 7.0, false otherwise
   */
  public boolean isDetected () {
    try {
      // Loaded by name so this class runs without WebLogic on the classpath; a missing class
      // simply means another server and is not logged.
      Class versionClass = Class.forName(VERSION_CLASS);
      // getBuildVersion is static, hence the null target when it is invoked.
      Method getVersionMethod = versionClass.getMethod("getBuildVersion", null);
      String sVersion = (String)getVersionMethod.invoke(null, null);
      // "7.0" may appear anywhere in the build version string to count as detected.
      if (null != sVersion && sVersion.indexOf("7.0") != -1)
      {
        return true;
      }
    } catch (NoSuchMethodException nsm) {
      SystemLog.i().printStackTrace(nsm);
    } catch (IllegalAccessException iae) {
      SystemLog.i().printStackTrace(iae);
    } catch (InvocationTargetException ite) {
      SystemLog.i().printStackTrace(ite);
    } catch (ClassNotFoundException cnf) {
      // do nothing, the class isn't there
    }
    return false;
  }

  /**
   * Retrieves the string representation for this application server.
   */
  public String getName ()
  {
    return SERVER_NAME;
  }

  public static void main (String[] args) {
    try {
      Detection detection = new Detection();
      System.out.println(detection.isDetected());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
