package com.evtavel.ejb;

/**
 * Detects whether the program runs in a particular server.
 * Implementations are created by name, so they need a public no-argument constructor.
 */
public interface IDetection
{
	/**
	 * @return <code>true</code> if the server is present
	 */
	public boolean isDetected ();

	/**
	 * @return the configuration name of the server, e.g. "weblogic61"
	 */
	public String getName ();
}
