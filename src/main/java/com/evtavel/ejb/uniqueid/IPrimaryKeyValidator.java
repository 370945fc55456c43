package com.evtavel.ejb.uniqueid;

/**
 * Objects that implement this interface are responsible for validating
 * integer primary key values.
 */
public interface IPrimaryKeyValidator
{
  /**
   * Validates the specified primary key.
   * @param   lPrimaryKey The primary key
   * @return  <code>true</code> if this is a valid key, <code>false</code>
   *  otherwise.
   */
  public boolean validatePrimaryKey(long lPrimaryKey);
}
