package com.evtavel.ejb;

import java.rmi.RemoteException;

/**
 * A target of the access policy that belongs to a user.
 */
public interface IOwnedTarget
{
	/**
	 * @return the name of the owner
	 */
	public String getOwner () throws RemoteException;
}
