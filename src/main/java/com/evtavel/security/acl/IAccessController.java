/*
 * Remote interface of the access-controller session bean, through which clients fetch, update and
 * delete Acls and create or delete single owners and entries. Each method declared here takes the
 * calling User first and can throw RemoteException, as an EJBObject requires;
 * AbstractAccessControllerImpl declares the same operations on the bean side.
 */
package com.evtavel.security.acl;

import com.evtavel.security.PrincipalImpl;
import com.evtavel.security.User;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface IAccessController
	extends
		  EJBObject
{
	
	/**
	 * Delete the Acl from the data store.
	 * 
	 * @param resource Acl to delete.
	 */
	public abstract void deleteAcl(User caller, AclImpl resource)
		throws
	    	RemoteException;
	
	public abstract AclImpl getAcl(User caller, String sResourceClass, long resourceID)
		throws 
	    	RemoteException;
	
	public abstract void updateAcl(User caller, AclImpl acl, boolean bMigrate)
		throws 
	    	RemoteException;

	public abstract void updateAcl(User caller, AclImpl acl)
		throws
	    	RemoteException;
	
	public abstract void createOwner(User caller, AclImpl acl, PrincipalImpl owner)
		throws
			RemoteException;
	
	public abstract void deleteOwner(User caller, AclImpl acl, PrincipalImpl owner)
		throws
			RemoteException;
	
	public abstract void deleteAclEntry(User caller, AclImpl resource, AclEntryImpl entry)
		throws
			RemoteException;
	
	public abstract void createAclEntry(User caller, AclImpl resource, AclEntryImpl entry)
		throws
			RemoteException;

}
