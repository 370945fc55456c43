/*
 * Builds a LogStream from settings in an ObjectProperties object. Static OutputStream fields named
 * in one property, and files under the log directory named in another, are collected into one
 * MultiOutputStream. That stream is optionally wrapped in a TimedFlushOutputStream, and the
 * resulting LogStream takes its level and identifier from further properties. Every key comes from
 * an optional config name through the protected key methods, so one properties object can hold
 * several separate log configurations and a subclass can rename keys.
 */
package com.evtavel.util.log;

import com.evtavel.util.EvtavelHome;
import com.evtavel.util.MultiOutputStream;
import com.evtavel.util.ObjectProperties;
import com.evtavel.util.TimedFlushOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

/**
 *  AbstractPropsLogFactory is an abstract superclass for configurable LogStream
 *  factories that retrieve their log characteristics from a properties object.
 */
public abstract class AbstractPropsLogFactory implements ILogStreamFactory, ILogLevel, Serializable {
    /**
     * Queried afresh on every createLogStream call; no setting is cached in this class.
     */
    private ObjectProperties m_debugProps;
    /**
     * Optional middle segment of each key: null gives keys like log.loglevel, while a name such as
     * default gives log.default.loglevel.
     */
    private String m_sConfigName;

    protected AbstractPropsLogFactory(ObjectProperties debugProps, String sConfigName) {
        m_debugProps = debugProps;
        m_sConfigName = sConfigName;
    }

    /**
     * Uses no config name, so keys take the form log.<setting>.
     */
    protected AbstractPropsLogFactory(ObjectProperties debugProps) {
        this(debugProps, null);
    }

    public LogStream createLogStream() {
        return createLogStream(false);
    }

    /**
     * With bDefault true, the output-stream list is fixed to System.out and the outputstreams
     * property is ignored; files, flushing, level and identifier still come from the properties.
     * Each failing stream or file is reported and skipped, so the result can have fewer targets
     * than configured.
     */
    public LogStream createLogStream(boolean bDefault) {
        OutputStream ros = null;
        MultiOutputStream mos = new MultiOutputStream();

        /*
          Get OutputStreams from properties. Properties are of the following
          form:

          log.outputstreams=: comma-separated list of static fields that will be
                              evaluated like such: java.lang.System.out

          log.files=          a comma-separated list of files that should
                              receive debugging output

          log.filesappend=    whether debug files should be appended to if they
                              exist

         */

        String sOutputStreams = bDefault ? "java.lang.System.out" : m_debugProps.getString(getOutputStreamsKey());
        if(null != sOutputStreams) {
            // Tokens are split on commas only and are not trimmed, so a space after a comma
            // becomes part of the next class name and makes its lookup fail.
            StringTokenizer tokenizer = new StringTokenizer(sOutputStreams, ",");
            while(tokenizer.hasMoreTokens()) {
                String sFullFieldName = tokenizer.nextToken();
                try {
                    // A token such as java.lang.System.out splits at its last dot into class
                    // java.lang.System and public field out; get(null) reads the static value, and
                    // a field that is absent, not static or not an OutputStream ends in the catch.
                    Class osClass = Class.forName(getClassName(sFullFieldName));
                    Field outputStreamField = osClass.getField(getFieldName(sFullFieldName));
                    OutputStream os = (OutputStream) outputStreamField.get(null);
                    mos.addOutputStream(os);
                } catch(Exception e) {
                    // Errors go to the forced default system log, because the stream being built
                    // does not exist yet.
                    SystemLog.i(true).printError("AbstractPropsLogFactory: unable to add debug OutputStream, stack trace:");
                    SystemLog.i(true).printStackTrace(e);
                }
            }
        }

        String sDebugFiles = m_debugProps.getString(getFilesKey());
        if(null != sDebugFiles) {
            StringTokenizer tokenizer = new StringTokenizer(sDebugFiles, ",");
            while(tokenizer.hasMoreTokens()) {
                String sFilename = tokenizer.nextToken();
                try {
                    // Each name is resolved against the log directory supplied by EvtavelHome.
                    File debugFile = new File(EvtavelHome.getLogDirectory(), sFilename);
                    // The append flag is read again for every file, so all files share one
                    // setting; false truncates an existing file.
                    FileOutputStream fos = new FileOutputStream(debugFile.getAbsolutePath(), m_debugProps.getBoolean(getFilesAppendKey()));
                    mos.addOutputStream(fos);
                } catch(Exception e) {
                    System.out.println("AbstractPropsLogFactory: unable to add debug output file " + sFilename + ", exception: " + e.toString());
                }
            }
        }

        // see if time-based flushing is used and if so, wrap the output stream
        // in a time-based flusher
        try {
            // An exception while reading either flush setting falls to the outer catch and leaves
            // the streams unwrapped; a value of zero or below also means no wrapping.
            long lFlushMillis = m_debugProps.getLong(getTimedFlushMillisKey());
            if(0 < lFlushMillis) {
                try {
                    // The buffer size comes from the timedflushbufsize key; for example,
                    // timedflushmillis=500 wraps mos with that size and an interval value of 500.
                    ros = new TimedFlushOutputStream(mos, m_debugProps.getInt(getTimedFlushBufsizeKey()), lFlushMillis);
                } catch(SecurityException ex) {
                    // A SecurityException while building the wrapper is reported, and the plain
                    // combined stream is used instead.
                    System.out.println("AbstractPropsLogFactory: unable to use TimedFlushOutputStream, please grant permission java.lang.RuntimePermission \"modifyThreadGroup\":");
                    ex.printStackTrace();
                    ros = mos;
                }
            } else {
                ros = mos;
            }
        } catch(Exception e) {
            ros = mos;
        }

        // The new stream starts at DEBUG, LogStream's field default, and keeps it when loglevel is
        // missing or unrecognized.
        LogStream ls = new LogStream(ros);

        /*
          log.loglevel=        disabled, error, warning, info, debug specifies
                               the level of debugging output to log
         */
        String sLogLevel = m_debugProps.getString(getLogLevelKey());
        // Matching ignores case, so Warning and WARNING both select ILogLevel.WARNING.
        if(null != sLogLevel) {
            if(sLogLevel.equalsIgnoreCase("disabled")) {
                ls.setLevel(ILogLevel.DISABLED);
            } else if(sLogLevel.equalsIgnoreCase("error")) {
                ls.setLevel(ILogLevel.ERROR);
            } else if(sLogLevel.equalsIgnoreCase("warning")) {
                ls.setLevel(ILogLevel.WARNING);
            } else if(sLogLevel.equalsIgnoreCase("info")) {
                ls.setLevel(ILogLevel.INFO);
            } else if(sLogLevel.equalsIgnoreCase("debug")) {
                ls.setLevel(ILogLevel.DEBUG);
            } else {
                System.out.println("AbstractPropsLogFactory: invalid log level: " + sLogLevel);
            }
        }

        /*
          log.identifier=      the identifier to print in front of each log line
                               that identifies this application
         */
        String sIdentifier = m_debugProps.getString(getIdentifierKey());
        if(null != sIdentifier) {
            ls.setIdentifier(sIdentifier);
        }
        return ls;
    }

    /**
     * For config name default this yields log.default.outputstreams; the six methods below build
     * their keys the same way and are protected so a subclass can map settings to other keys.
     */
    protected String getOutputStreamsKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "outputstreams";
    }

    protected String getFilesKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "files";
    }

    protected String getFilesAppendKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "filesappend";
    }

    protected String getTimedFlushMillisKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "timedflushmillis";
    }

    protected String getTimedFlushBufsizeKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "timedflushbufsize";
    }

    protected String getLogLevelKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "loglevel";
    }

    protected String getIdentifierKey() {
        return "log" + (null == m_sConfigName ? "." : ("." + m_sConfigName + "."))
               + "identifier";
    }

    /**
     * For java.lang.System.out this returns java.lang.System; a token with no dot is returned
     * whole, so the bare token is used as the class name.
     */
    private static String getClassName(String sFullFieldName) {
        int iLastDot = sFullFieldName.lastIndexOf(".");
        if(-1 == iLastDot) {
            return sFullFieldName;
        }
        return sFullFieldName.substring(0, iLastDot);
    }

    /**
     * For java.lang.System.out this returns out; with no dot, the whole token is also the field
     * name.
     */
    private static String getFieldName(String sFullFieldName) {
        int iLastDot = sFullFieldName.lastIndexOf(".");
        if(-1 == iLastDot) {
            return sFullFieldName;
        }
        return sFullFieldName.substring(iLastDot + 1);
    }
}
