/*
 * EJB home interface whose create call gives clients an IAccessController remote reference.
 */
package com.evtavel.security.acl;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface IAccessControllerHome
	extends
		  EJBHome
{
	public IAccessController create()
		throws
			RemoteException,
			CreateException;
}
