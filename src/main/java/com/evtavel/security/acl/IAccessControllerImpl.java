package com.evtavel.security.acl;

import com.evtavel.security.PrincipalImpl;
import com.evtavel.security.User;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.SessionContext;

/**
 * Access control list management: reading, updating and deleting
 * Acls, their owners and their entries, plus the EJB life cycle callbacks.
 * 
 */
public interface IAccessControllerImpl
{
	/**
	 * Return an Acl.
	 * 
	 * @param caller user that made the call.
	 * @param sResourceClass class name of Acl.
	 * @param resourceID of Acl.
	 * @return the Acl.
	 * @throws RemoteException
	 */
	public abstract AclImpl getAcl(User caller, String sResourceClass, long resourceID)
		throws 
	    	RemoteException;

	/**
	 * Delete the Acl from the data store.
	 * 
	 * @param resource Acl to delete.
	 */
	public abstract void deleteAcl(User caller, AclImpl resource)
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

	

  // //////////////// Life cycle
  /**
   * EJB callback.
   */
  	public void ejbCreate()
  		throws
  	    	RemoteException,
  	    	CreateException;
  	
  	/**
  	 * The container supplies the context before ejbCreate; implementations keep it for later
  	 * calls.
  	 */
  	public void setSessionContext(SessionContext context);
  	
  	public void ejbActivate();
  	/**
  	 * Passivation serializes the bean, which is why the base implementation is Serializable.
  	 */
  	public void ejbPassivate();
  
  /**
   * EJB callback.
   */
  public void ejbRemove();
  /**
   * Declared alongside the other callbacks; the base implementation leaves it empty.
   */
  public void ejbPostCreate();
}
