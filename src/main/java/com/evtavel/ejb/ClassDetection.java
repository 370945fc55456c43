package com.evtavel.ejb;

/**
 * Detects a server by a class that only that server has on its class path.
 */
public abstract class ClassDetection implements IDetection
{
	/**
	 * @return the name of the class that marks the server
	 */
	protected abstract String getClassName ();

	public boolean isDetected ()
	{
		try
		{
			// Class.forName also initializes the found class; any error other than
			// ClassNotFoundException propagates.
			Class.forName(getClassName());
			return true;
		}
		catch (ClassNotFoundException cnf)
		{
			return false;
		}
	}
}
