/*
 * Base for DAOs that store and read one binary column of a table row, keyed by a long id.
 * Subclasses implement insert and read, and both obtain their JDBC connection for the calling user
 * through getDatabaseConnection.
 */
package com.evtavel.common;

import com.evtavel.ejb.DatabaseConnectionHelper;
import com.evtavel.ejb.EjbLog;
import com.evtavel.security.User;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

public abstract class AbstractDAO {
  public abstract int insertBinaryData(User caller, String sTable, String sKeyColumn, String sDataColumn, long lAttachmentID, InputStream io) throws IOException;
  public abstract InputStream getBinaryData(User caller, String sTable, String sKeyColumn, String sDataColumn, long lAttachmentID) throws IOException;
  
  /**
   * Returns null, not an exception, when the helper throws any of the listed checked exceptions;
   * the stack trace is logged first, so callers get only the null as a signal.
   */
  protected Connection getDatabaseConnection(User caller) {
    Connection conn = null;
    try {
      conn = DatabaseConnectionHelper.getBeanDBConnection(caller);
    } catch (SQLException sqle) {
      EjbLog.i().printStackTrace(sqle);
    } catch (NoSuchMethodException nsme) {
      EjbLog.i().printStackTrace(nsme);
    } catch (InstantiationException ie) {
      EjbLog.i().printStackTrace(ie);
    } catch (ClassNotFoundException cnfe) {
      EjbLog.i().printStackTrace(cnfe);
    } catch (InvocationTargetException ite) {
      EjbLog.i().printStackTrace(ite);
    } catch (IllegalAccessException iae) {
      EjbLog.i().printStackTrace(iae);
    } catch (NamingException e) {
      EjbLog.i().printStackTrace(e);
    }
    return conn;
  }
}
