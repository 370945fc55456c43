/*
 * Filters and prefixes PrintStream output by severity. Each call either names a level or uses the
 * stream's default level, and it is written only when that level is at or below the threshold set
 * by setLevel. The typed print and println overloads turn their value into a String and pass it to
 * the level-aware String methods. There, println writes a prefix of timestamp, current thread,
 * optional identifier and level tag before the text, while print writes the text bare. Stack
 * traces go through a ForceLevelStream so every trace line carries the chosen level's prefix.
 */
package com.evtavel.util.log;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  a flexible PrintStream implementation that supports log levels
 */
public class LogStream extends PrintStream implements ILogLevel {
    private static final String LEVEL_DISABLED = "DISBLD";
    private static final String LEVEL_ERROR = "<ERROR>";
    private static final String LEVEL_WARNING = "WRN";
    private static final String LEVEL_INFO = "INF";
    private static final String LEVEL_DEBUG = "DBG";

    /**
     * Threshold: a message passes when its level is less than or equal to this value, so DEBUG
     * lets every level through and DISABLED passes only messages at level 0.
     */
    private int m_iLogLevel = DEBUG;
    /**
     * Level given to calls that name none, such as println(String) or print(Object).
     */
    private int m_iDefaultLevel = DEBUG;
    private String m_sIdentifier;
    /**
     * Created on the first printStackTrace(Throwable) call and reused afterwards, always at ERROR.
     */
    private PrintStream m_forceErrorStream;

    /**
     * Shared by all instances and threads, which is why getPrefix formats while holding a lock on
     * it.
     */
    private static final SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public LogStream(OutputStream out) {
        super(out);
    }

    public LogStream(OutputStream out, boolean autoFlush) {
        super(out, autoFlush);
    }

    /**
     * With threshold INFO and default DEBUG, for example, this writes nothing, because 4 is not at
     * or below 3.
     */
    public void println(boolean b) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Boolean(b)).toString());
        }
    }

    public void println(int iLevel, boolean b) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Boolean(b)).toString());
        }
    }

    public void print(boolean b) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Boolean(b)).toString());
        }
    }

    /**
     * Unlike println(int, boolean), this overload takes the level after the value.
     */
    public void print(boolean b, int iLevel) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Boolean(b)).toString());
        }
    }

    public void println(char c) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Character(c)).toString());
        }
    }

    public void println(int iLevel, char c) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Character(c)).toString());
        }
    }

    public void print(char c) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Character(c)).toString());
        }
    }

    public void print(int iLevel, char c) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Character(c)).toString());
        }
    }

    public void println(short s) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Short(s)).toString());
        }
    }

    public void println(int iLevel, short s) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Short(s)).toString());
        }
    }

    public void print(short s) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Short(s)).toString());
        }
    }

    public void print(int iLevel, short s) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Short(s)).toString());
        }
    }

    public void println(int i) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Integer(i)).toString());
        }
    }

    public void println(int iLevel, int i) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Integer(i)).toString());
        }
    }

    public void print(int i) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Integer(i)).toString());
        }
    }

    public void print(int iLevel, int i) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Integer(i)).toString());
        }
    }

    public void println(long l) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Long(l)).toString());
        }
    }

    public void println(int iLevel, long l) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Long(l)).toString());
        }
    }

    public void print(long l) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Long(l)).toString());
        }
    }

    public void print(int iLevel, long l) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Long(l)).toString());
        }
    }

    public void println(float f) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Float(f)).toString());
        }
    }

    public void println(int iLevel, float f) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Float(f)).toString());
        }
    }

    public void print(float f) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Float(f)).toString());
        }
    }

    public void print(int iLevel, float f) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Float(f)).toString());
        }
    }

    public void println(double d) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (new Double(d)).toString());
        }
    }

    public void println(int iLevel, double d) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (new Double(d)).toString());
        }
    }

    public void print(double d) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (new Double(d)).toString());
        }
    }

    public void print(int iLevel, double d) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (new Double(d)).toString());
        }
    }

    /**
     * A null argument is written as the text null instead of throwing.
     */
    public void println(Object o) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            println(m_iDefaultLevel, (null == o ? "null" : o.toString()));
        }
    }

    public void println(int iLevel, Object o) {
        if(iLevel <= m_iLogLevel) {
            println(iLevel, (null == o ? "null" : o.toString()));
        }
    }

    public void print(Object o) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            print(m_iDefaultLevel, (null == o ? "null" : o.toString()));
        }
    }

    public void print(int iLevel, Object o) {
        if(iLevel <= m_iLogLevel) {
            print(iLevel, (null == o ? "null" : o.toString()));
        }
    }

    /**
     * Writes the prefix, a colon and a space, then the text, all as one line, for example
     * <prefix>: started.
     */
    public void println(String s) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            super.println(getPrefix(m_iDefaultLevel) + ": " + s);
        }
    }

    /**
     * Gives the same output as println(String) but at the caller's level; the line break comes
     * from a separate println() call.
     */
    public void println(int iLevel, String s) {
        if(iLevel <= m_iLogLevel) {
            super.print(getPrefix(iLevel) + ": " + s);
            super.println();
        }
    }

    /**
     * printError, printWarning, printInfo and printDebug each fix their own level and ignore the
     * default level.
     */
    public void printError(String s) {
        if(ERROR <= m_iLogLevel) {
            super.print(getPrefix(ERROR) + ": " + s);
            super.println();
        }
    }

    public void printWarning(String s) {
        if(WARNING <= m_iLogLevel) {
            super.print(getPrefix(WARNING) + ": " + s);
            super.println();
        }
    }

    public void printInfo(String s) {
        if(INFO <= m_iLogLevel) {
            super.print(getPrefix(INFO) + ": " + s);
            super.println();
        }
    }

    public void printDebug(String s) {
        if(DEBUG <= m_iLogLevel) {
            super.print(getPrefix(DEBUG) + ": " + s);
            super.println();
        }
    }

    /**
     * No prefix is written here, so print("a") followed by println("b") puts the prefix mid-line,
     * after a.
     */
    public void print(String s) {
        if(m_iDefaultLevel <= m_iLogLevel) {
            super.print(s);
        }
    }

    public void print(int iLevel, String s) {
        if(iLevel <= m_iLogLevel) {
            super.print(s);
        }
    }

    /**
     * Checks the ERROR threshold before any output; each trace line then passes through
     * ForceLevelStream.println and gets its own ERROR prefix.
     */
    public void printStackTrace(Throwable t) {
        if(ERROR <= m_iLogLevel) {
            if(null == m_forceErrorStream) {
                // The wrapper writes into this stream as a raw OutputStream, so its bytes skip
                // this stream's level check and prefix. Its own identifier is unset, so trace
                // lines carry no identifier.
                m_forceErrorStream = new ForceLevelStream(this, this, ERROR);
            }
            (t).printStackTrace(m_forceErrorStream);
        }
    }

    public void printStackTrace(int iLevel, Throwable t) {
        if(iLevel <= m_iLogLevel) {
            // A fresh wrapper is built on every call, since the level can differ each time.
            t.printStackTrace(new ForceLevelStream(this, this, iLevel));
        }
    }

    public void dumpStack(int iLevel) {
        if(iLevel <= m_iLogLevel) {
            // Trace lines are printed through this stream's println(Object), so they carry the
            // default level's prefix and are filtered again by that level, not by iLevel.
            new Exception("Stack trace").printStackTrace(this);
        }
    }

    public void dumpStack() {
        if(DEBUG <= m_iLogLevel) {
            new Exception("Stack trace").printStackTrace(this);
        }
    }

    /**
     * Builds the text that precedes ': ' on each line: timestamp, a space, the current thread's
     * toString, a space and the identifier when one is set, a space, then the level tag. Levels
     * outside 0 to 4 get a placeholder tag instead.
     */
    public String getPrefix(int iLevel) {
        StringBuffer buffer = new StringBuffer();

        // SimpleDateFormat keeps mutable state, so concurrent format calls on the shared instance
        // must be serialized.
        synchronized(s_dateFormat) {
            s_dateFormat.format(new Date(), buffer, new FieldPosition(0));
        }
        buffer.append(" ");

        buffer.append(Thread.currentThread());

        if(null != m_sIdentifier) {
            buffer.append(" ");
            buffer.append(m_sIdentifier);
        }

        buffer.append(" ");

        switch(iLevel) {
        case DISABLED:
            buffer.append(LEVEL_DISABLED);
            break;
        case ERROR:
            buffer.append(LEVEL_ERROR);
            break;
        case WARNING:
            buffer.append(LEVEL_WARNING);
            break;
        case INFO:
            buffer.append(LEVEL_INFO);
            break;
        case DEBUG:
            buffer.append(LEVEL_DEBUG);
            break;
        default:
            buffer.append("update LEVEL_ constants in LogStream!!!");
            break;
        }

        return buffer.toString();
    }

    public String getIdentifier() {
        return m_sIdentifier;
    }

    public void setIdentifier(String sIdentifier) {
        m_sIdentifier = sIdentifier;
    }

    /**
     * Accepts any int without checking; values above DEBUG still pass all five levels, and
     * negative values block even DISABLED.
     */
    public void setLevel(int iLogLevel) {
        m_iLogLevel = iLogLevel;
    }

    public int getLevel() {
        return m_iLogLevel;
    }

    public void setDefaultLevel(int iDefaultLevel) {
        m_iDefaultLevel = iDefaultLevel;
    }

    public int getDefaultLevel() {
        return m_iDefaultLevel;
    }

    // inner classes
    public static class ForceLevelStream extends LogStream {
        /**
         * Level stamped on every println(Object) or println(String) line that reaches this
         * wrapper.
         */
        private int i_iLevel;
        private final LogStream owner;

        public ForceLevelStream(LogStream owner, LogStream logStream, int iLevel) {
            // Writes into the given LogStream as its raw OutputStream, with autoflush on, so
            // output is flushed on each println.
            super(logStream, true);
            this.owner = owner;
            i_iLevel = iLevel;
        }

        /**
         * Throwable.printStackTrace calls println(Object) on its target, so routing that call here
         * forces the chosen level onto every trace line.
         */
        public void println(Object o) {
            super.println(i_iLevel, o);
        }

        public void println(String s) {
            super.println(i_iLevel, s);
        }
    }
}
