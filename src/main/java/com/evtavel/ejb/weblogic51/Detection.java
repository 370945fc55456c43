/*
 * Reports whether WebLogic 5.1 classes are on the classpath. It reads the static BUILD_VERSION
 * field of utils.version through reflection and checks its prefix, and it names the server
 * weblogic51.
 */
package com.evtavel.ejb.weblogic51;

import com.evtavel.ejb.IDetection;
import com.evtavel.util.log.SystemLog;

import java.lang.reflect.Field;

/**
 * This IDetection implementation detects the presence of WebLogic 5.1 by checking that the
 * build version starts with "5.1".
 */
public class Detection implements IDetection {

    private static final String SERVER_NAME = "weblogic51";
    private static final String VERSION_CLASS = "utils.version";

    public boolean isDetected() {

        try {
            Class versionClass = Class.forName(VERSION_CLASS);
            Field buildField = versionClass.getField("BUILD_VERSION");

            // Passing null reads the field as a static one; a value starting with "5.1", such as
            // "5.1.0", returns true.
            String sVersion = (String)buildField.get(null);
            if(null != sVersion && sVersion.startsWith("5.1")) {
                return true;
            } else {
                return false;
            }

        } catch(NoSuchFieldException nsf) {

            SystemLog.i().printStackTrace(nsf);
            return false;

        } catch(IllegalAccessException iae) {

            SystemLog.i().printStackTrace(iae);
            return false;

        } catch(ClassNotFoundException cnf) {

            // A missing class is the normal sign of another server, so unlike the reflection
            // failures above it is not logged.
            return false;
        }
    }


    /**
     * @see IDetection
     */
    public String getName() {
        return SERVER_NAME;
    }


    /**
     * Prints the detection result for a quick check from the command line.
     */
    public static void main(String args[]) {


        try {

            Detection detection = new Detection();
            System.out.println(detection.isDetected());

        } catch(Exception e) {

            e.printStackTrace();

        }

    }
}
