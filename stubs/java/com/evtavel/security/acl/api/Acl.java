/*
 * Stand-in for the removed JDK type java.security.acl.Acl (gone since Java 14; a java.*
 * package cannot come from the class path): the same members, in a package of the project.
 */
package com.evtavel.security.acl.api;

import java.security.Principal;
import java.util.Enumeration;

/**
 * An access control list: entries granting or denying permissions to principals.
 */
public interface Acl extends Owner
{
  public void setName(Principal caller, String sName) throws NotOwnerException;

  public String getName();

  public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

  public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

  public Enumeration getPermissions(Principal user);

  public Enumeration entries();

  public boolean checkPermission(Principal principal, Permission permission);
}
