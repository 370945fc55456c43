package com.evtavel.ejb.uniqueid;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * The interface for the <code>UniqueIDGeneratorBean</code> object's
 * home interface.
 */
public interface IUniqueIDGeneratorHome extends EJBHome
{
  /**
   * Creates a new <code>IUniqueIDGenerator</code> object.
   * @return  A new <code>IUniqueIDGenerator</code> object.
   * @exception  RemoteException  A remote error has occurred
   * @exception  CreateException  An object could not be created
   */
  public IUniqueIDGenerator create() throws RemoteException, CreateException;
}
