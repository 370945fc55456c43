package com.evtavel.ejb.websphere40;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Detection implements IDetection {
  private static final String SERVER_NAME = "websphere40";
  private static final String VERSION_CLASS = "com.ibm.websphere.product.WASProduct";

  /**
   * Determines if the EJB server is WebSphere 4.0.
   *
   *@return true if we can detect WebSphere 4.0, false otherwise
   */
  public boolean isDetected () {
    try {
      // Loaded by name so this class runs without WebSphere on the classpath; a missing class
      // means another server.
      Class versionClass = Class.forName(VERSION_CLASS);
      // getProductVersion is static, hence the null target when it is invoked.
      Method method = versionClass.getMethod("getProductVersion", null);
      Object o = method.invoke(null, null);
      // The version must begin with "4.0"; a null or non-String result counts as not detected.
      if (null != o
        && o instanceof String
        && ((String)o).startsWith("4.0")
        ) {
        return true;
      }
    } catch (ClassNotFoundException cnf) {
      // do nothing, the class isn't there
    } catch (NoSuchMethodException nsfe) {
      // shouldn't happen
    } catch (IllegalAccessException iae) {
      SystemLog.i().printStackTrace(iae);
    } catch (InvocationTargetException ite) {
      SystemLog.i().printStackTrace(ite);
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
