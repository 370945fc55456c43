/*
 * Severity levels as ordered ints, where a lower number means a more severe message.
 */
package com.evtavel.util.log;

public interface ILogLevel {
    public static final int DISABLED = 0;
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int DEBUG = 4;
}
