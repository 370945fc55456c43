/*
 * Stand-in for the removed JDK type java.security.acl.AclEntry (gone since Java 14; a java.*
 * package cannot come from the class path): the same members, in a package of the project.
 */
package com.evtavel.security.acl.api;

import java.security.Principal;
import java.util.Enumeration;

/**
 * One entry of an access control list: the permissions granted, or if negative
 * denied, to one principal.
 */
public interface AclEntry extends Cloneable
{
  public boolean setPrincipal(Principal user);

  public Principal getPrincipal();

  public void setNegativePermissions();

  public boolean isNegative();

  public boolean addPermission(Permission permission);

  public boolean removePermission(Permission permission);

  public boolean checkPermission(Permission permission);

  public Enumeration permissions();

  public Object clone();
}
