/*
 * Serializes LogResult records into an object stream, optionally gzip-compressed, flushing after
 * every object so a reader such as the master's connection thread sees each result at once.
 * writeResult is synchronized so concurrent script threads cannot interleave objects, and the
 * package-level writeObject lets Slave send the null that ends a round.
 */
package com.evtavel.util.loadtest;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class OutputStreamLogger implements ILogger {

    private ObjectOutputStream m_oos;

    public OutputStreamLogger(OutputStream os, boolean bCompress) throws IOException {
        if (bCompress) {
            m_oos = new ObjectOutputStream(new BufferedOutputStream(new GZIPOutputStream(os)));
        }
        else {
            m_oos = new ObjectOutputStream(new BufferedOutputStream(os));
        }
    }

    public void logResult(ScriptWrapperThread thr, long lElapsed, int iRun, Exception e) throws IOException {
        writeResult(new LogResult(thr, lElapsed, iRun, e));
    }

    public void logNumClients(int iNumClients) throws IOException {
        writeResult(new LogResult(iNumClients));
    }

    synchronized public void writeResult(LogResult result) throws IOException {
        result.touch();
        writeObject(result);
    }

    void writeObject(Object obj) throws IOException {
        m_oos.writeObject(obj);
        m_oos.flush();
    }

    public void close() {
        try {
            m_oos.flush();
            m_oos.close();
        }
        catch (IOException ioe) { }
    }
}
