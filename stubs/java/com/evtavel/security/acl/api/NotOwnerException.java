/*
 * Stand-in for the removed JDK type java.security.acl.NotOwnerException (gone since Java 14; a java.*
 * package cannot come from the class path): the same members, in a package of the project.
 */
package com.evtavel.security.acl.api;

/**
 * Thrown when a principal who is not an owner tries to change an access control list.
 */
public class NotOwnerException extends Exception
{
  public NotOwnerException()
  {
  }
}
