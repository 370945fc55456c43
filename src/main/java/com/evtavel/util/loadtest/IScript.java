package com.evtavel.util.loadtest;

/**
 * Interface to an executable script used for load testing.
 */
public interface IScript
{
	/**
	 * Executes the script.
	 * @throws Exception if the script fails
	 */
	void run() throws Exception;
}
