package com.evtavel.security.acl;

import java.io.Serializable;
import com.evtavel.security.acl.api.Permission;

/**
 * <p>
 * A permission for an access control list (ACL) defines a permission, such as
 * read, write, execute or deny. An instance of the <code>Permission</code>
 * class represents (modelizes) a permission. A single instance of this class
 * cannot hold several permissions.
 * </p>
 *
 */

public class PermissionImpl implements Permission,
                                       Serializable {
  private String m_sName;

  /**
   * <p>Create a new permission with the <code>sName</code> name.</p>
   *
   */
  public PermissionImpl(String sName) {
    m_sName = sName;
  }

  /**
   * <p>Return the permission name.</p>
   *
   */
  public String getName() {
    return m_sName;
  }

  /**
   * <p>
   * Compare an object <code>obj</code> with one that is contained in this
   * permission.
   * </p>
   *
   */
  public boolean equals(Object obj) {
    System.out.println("!!!!!!!!!!!!!!IN PERMISSION CHECKING EQUALS");
    // Any Permission whose toString() matches counts as equal, whatever its class. This relies on
    // toString() returning the name. Each call prints a line to standard output.
    return ( (obj instanceof Permission) &&
            (obj.toString().equals(toString())));
  }

  /**
   * Return a hash code consistent with <code>equals</code>.
   *
   */
  public int hashCode() {
    // This hashes the same string that equals compares, so equal permissions hash alike. A null
    // name hashes to 0.
    String sName = toString();
    return (sName == null) ? 0 : sName.hashCode();
  }

  /**
   * Display the Permission instance.
   *
   * @return the value as a string.
   */
  public String toString() {
    return m_sName;
  }
}
