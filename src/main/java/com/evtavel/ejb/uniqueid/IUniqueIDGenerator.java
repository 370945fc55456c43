package com.evtavel.ejb.uniqueid;

import com.evtavel.security.User;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.LinkedList;

import javax.ejb.EJBObject;

/**
 * The interface to the <code>UniqueIDGenerator</code> stateless session bean,
 * which returns unique identifiers.
 */
public interface IUniqueIDGenerator extends EJBObject, Serializable
{
  /**
   * Gets a list of longs for use as primary keys.
   * @param caller The user that owns this object.
   * @param sPkGeneratorName The primary key generator name.
   * @param sPkGeneratorKey The primary key generator key.
   * @param fetchSize The fetch size.
   * @return A list of objects
   * @exception RemoteException  A remote invocation error occurred
   * @exception UniqueIDException  An unexpected exception occurred.
   */
  public LinkedList getLongs(User caller, String sPkGeneratorName, String sPkGeneratorKey, int fetchSize) throws RemoteException, UniqueIDException;
}
