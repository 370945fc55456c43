package com.evtavel.ejb;

import com.evtavel.util.log.AbstractPropsLogFactory;
import com.evtavel.util.log.LogStream;

import java.io.Serializable;

/**
 *  EjbLog is the singleton access point to the log stream of the EJB runtime.
 *  Its output is configured by the "log.ejb.*" entries of ejbruntime.properties,
 *  as SystemLog's is by the "log.default.*" entries of evtavel.properties.
 */
public class EjbLog implements Serializable {
    private static final String EJBLOG_CONFIGNAME = "ejb";
    private static LogStream s_instance;

    private EjbLog() {
    }

    /**
     * Created on first use from the "log.ejb.*" entries; later property changes don't reach the
     * existing stream.
     */
    public static synchronized LogStream i() {
        if(null == s_instance) {
            // The empty braces make an anonymous subclass of the factory.
            s_instance = new AbstractPropsLogFactory(EjbRuntimeProperties.i(), EJBLOG_CONFIGNAME) {}.createLogStream();
        }
        return s_instance;
    }
}
