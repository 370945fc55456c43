/*
 * Reports whether WebLogic 6.1 is present by calling the static getBuildVersion method of
 * weblogic.version through reflection. Unlike the 6.0 check, it accepts "6.1" anywhere in the
 * string, not only as a prefix. It names the server weblogic61.
 */
package com.evtavel.ejb.weblogic61;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This IDetection implementation detects the presence of WebLogic 6.1 by checking that the
 * build version contains "6.1".
 */
public class Detection implements IDetection {

    private static final String SERVER_NAME = "weblogic61";
    private static final String VERSION_CLASS = "weblogic.version";

    public boolean isDetected() {

        try {
            Class versionClass = Class.forName(VERSION_CLASS);
            Method getVersionMethod = versionClass.getMethod("getBuildVersion", null);

            String sVersion = (String)getVersionMethod.invoke(null, null);
            // Example: a build string "X 6.1 Y" matches because indexOf returns the position of
            // "6.1" instead of -1.
            if(null != sVersion && sVersion.indexOf("6.1") != -1) {
                return true;
            } else  {
                return false;
            }

        } catch(NoSuchMethodException nsm) {

            SystemLog.i().printStackTrace(nsm);
            return false;

        } catch(IllegalAccessException iae) {

            SystemLog.i().printStackTrace(iae);
            return false;

        } catch(InvocationTargetException ite) {

            // Exceptions thrown inside getBuildVersion itself arrive wrapped here and are logged
            // before false is returned.
            SystemLog.i().printStackTrace(ite);
            return false;

        } catch(ClassNotFoundException cnf) {

            // A missing class only means this server is absent, so it is not logged.
            return false;
        }
    }


    /**
     * @see IDetection
     */
    public String getName() {

        return SERVER_NAME;
    }


    public static void main(String args[]) {


        try {

            Detection detection = new Detection();
            System.out.println(detection.isDetected());

        } catch(Exception e) {

            e.printStackTrace();

        }

    }
}
