/*
 * Stand-in for the removed JDK type java.security.acl.Permission (gone since Java 14; a java.*
 * package cannot come from the class path): the same members, in a package of the project.
 */
package com.evtavel.security.acl.api;

/**
 * A permission, such as read or write, that an access control list entry holds.
 */
public interface Permission
{
  public boolean equals(Object another);

  public String toString();
}
