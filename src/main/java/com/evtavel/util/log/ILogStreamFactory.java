/*
 * Contract for any class that builds a LogStream; SystemLog instantiates the configured
 * implementation reflectively.
 */
package com.evtavel.util.log;

public interface ILogStreamFactory {
    LogStream createLogStream();
}
