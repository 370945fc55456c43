/*
 * Stand-in for the removed JDK type java.security.acl.LastOwnerException (gone since Java 14; a java.*
 * package cannot come from the class path): the same members, in a package of the project.
 */
package com.evtavel.security.acl.api;

/**
 * Thrown when the last owner of an access control list would be deleted.
 */
public class LastOwnerException extends Exception
{
  public LastOwnerException()
  {
  }
}
