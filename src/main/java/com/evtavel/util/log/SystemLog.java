/*
 * Holds the process-wide LogStream in static fields, built lazily by i(). The factory class named
 * in a property is instantiated reflectively, and when that class cannot be loaded or created, a
 * DefaultLogFactory stream takes its place. A separate default instance, reached with i(true),
 * always comes from DefaultLogFactory and serves code that must log without the configured
 * factory.
 */
package com.evtavel.util.log;

import com.evtavel.util.EvtavelProperties;

import java.io.OutputStream;
import java.io.Serializable;

/**
 *  SystemLog is a singleton access point to the system LogStream. The log
 *  factory class is read from the EvtavelProperties property
 *  "com.evtavel.logfactory"; if it is not set, a DefaultLogFactory stream
 *  writing to System.out is used.
 */
public class SystemLog extends LogStream implements Serializable {
    private static final String LOG_PROPERTY = "com.evtavel.logfactory";
    /**
     * Set by i() on the first successful build and returned by later calls.
     */
    private static LogStream s_instance;
    private static LogStream s_defaultInstance;

    private SystemLog(OutputStream os) {
        super(os);
    }

    public static LogStream i() {
        return i(false);
    }

    public static LogStream i(boolean bForceDefault) {
        if(bForceDefault) {
            if(null == s_defaultInstance) {
                // Uses the output-stream list from the properties, not the forced System.out list
                // that i() uses when no factory is set.
                s_defaultInstance = (new DefaultLogFactory()).createLogStream();
            }
            return s_defaultInstance;
        }
        if(null != s_instance) {
            return s_instance;
        }

        String sLogProperty = EvtavelProperties.i().getProperty(LOG_PROPERTY);
        if(null != sLogProperty) {
            try {
                Class logFactoryClass = Class.forName(sLogProperty);
                // The class needs an accessible no-argument constructor. A class that is not an
                // ILogStreamFactory throws ClassCastException, which is not caught here, so
                // s_instance stays null and the next call tries again.
                ILogStreamFactory logFactory = (ILogStreamFactory) logFactoryClass.newInstance();
                return (s_instance = logFactory.createLogStream());
            } catch(ClassNotFoundException cnf) {
                System.out.println("Defaulting system log output due to:");
                cnf.printStackTrace();
                return (s_instance = (new DefaultLogFactory()).createLogStream());
            } catch(IllegalAccessException iae) {
                System.out.println("Defaulting system log output due to:");
                iae.printStackTrace();
                return (s_instance = (new DefaultLogFactory()).createLogStream());
            } catch(InstantiationException ine) {
                System.out.println("Defaulting system log output due to:");
                ine.printStackTrace();
                return (s_instance = (new DefaultLogFactory()).createLogStream());
            }
        } else {
            // With no factory property set, output goes to System.out plus any files configured
            // under the default-named keys.
            return (s_instance = (new DefaultLogFactory()).createLogStream(true));
        }
    }

    /**
     * Writes sample values at the default level to the system log.
     */
    public static void main(String[] args) {
        try {
            SystemLog.i().println("Here is a debug string");
            SystemLog.i().println(true);
            SystemLog.i().println(15);
            SystemLog.i().println(1500L);
            SystemLog.i().println(3000.0);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
