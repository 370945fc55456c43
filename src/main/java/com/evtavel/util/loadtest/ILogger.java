package com.evtavel.util.loadtest;

import java.io.IOException;

/**
 * Receives notifications about the completion of a script.
 */
public interface ILogger
{
	/**
	 * Called after the completion of a script execution.  If any exception 
	 * was thrown during execution, it is passed in.  If not, <code>null</code>
	 * is passed in.
	 * @param thr the script thread, providing information about the executed
	 * script.
	 * @param lElapsed the execution time of the script
	 * @param iRun the iteration number of the script
	 * @param e the exception thrown during execution of the script or
	 * <code>null</code> if no exception thrown.
	 * @throws IOException on an I/O error
	 */
	void logResult(ScriptWrapperThread thr, long lElapsed, int iRun, Exception e)
    throws IOException;

	/**
	 * Called when the total number of clients has changed.
	 * @param iNumClients the total number of clients.  
	 * @throws IOException on an I/O error
	 */
	void logNumClients(int iNumClients)
    throws IOException;

	/**
	 * Writes a log entry.
	 * @param result the entry to write
	 * @throws IOException on an I/O error
	 */
	void writeResult(LogResult result)
    throws IOException;

	/**
	 * Closes the logger.
	 */
	void close();
}
