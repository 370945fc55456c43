/*
 * Stand-in for the removed JDK type java.security.acl.Owner (gone since Java 14; a java.*
 * package cannot come from the class path): the same members, in a package of the project.
 */
package com.evtavel.security.acl.api;

import java.security.Principal;

/**
 * The owners of an access control list: only an owner may change it.
 */
public interface Owner
{
  public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

  public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

  public boolean isOwner(Principal owner);
}
