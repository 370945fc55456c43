package com.evtavel.common;

import com.evtavel.ejb.EjbLog;
import com.evtavel.security.User;
import com.evtavel.util.IoUtility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;

/**
 * Writes the BLOB in two steps. First the column is reset to empty_blob(), then the row is locked
 * with SELECT ... FOR UPDATE and the data is streamed into its locator.
 */
public class OracleDAO extends AbstractDAO {
  public int insertBinaryData(User caller, String sTable, String sKeyColumn, String sDataColumn, long lAttachmentID, InputStream io) throws IOException {
    Connection conn = null;
    PreparedStatement pstmt = null;
    int iSize = -1;

    try {
      /*
       * UPDATE TABLE SET anAttachmentColumn=empty_blob()
       * WHERE columnToID=?
       *
       * SELECT anAttachmentColumn FROM TABLE
       * WHERE columnToID=? FOR UPDATE
       */
      conn = getDatabaseConnection(caller);
      // Auto-commit is off so the empty_blob() update, the row lock and the write form one
      // transaction that ends in a commit or a rollback.
      conn.setAutoCommit(false);
      StringBuffer buf = new StringBuffer();
      buf.append("UPDATE ");
      buf.append(sTable);
      buf.append(" SET ");
      buf.append(sDataColumn);
      // empty_blob() gives the row a writable locator to stream into in the next step.
      buf.append("=empty_blob() ");
      buf.append(" WHERE ");
      buf.append(sKeyColumn);
      buf.append("=? ");

      pstmt = conn.prepareStatement(buf.toString());
      pstmt.setLong(1, lAttachmentID);
      pstmt.executeUpdate();
      try {
        pstmt.close();
        pstmt = null;
      } catch (Exception eee) {
      }

      buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append(sDataColumn);
      buf.append(" FROM ");
      buf.append(sTable);
      buf.append(" WHERE ");
      buf.append(sKeyColumn);
      buf.append("=? ");
      // FOR UPDATE locks the row so its BLOB can be written until the commit.
      buf.append(" FOR UPDATE ");

      pstmt = conn.prepareStatement(buf.toString());
      pstmt.setLong(1, lAttachmentID);
      ResultSet rs = pstmt.executeQuery();
      // If no row matches the ID, iSize stays -1 and the update is rolled back.
      if (rs.next()) {
        iSize = writeBlob(rs.getBlob(sDataColumn), io);
      }

      // A negative size means the copy failed or no row was found. Rolling back undoes the
      // empty_blob() update as well.
      if (iSize >= 0) {
        conn.commit();
      } else {
        conn.rollback();
      }
    } catch (SQLException sqe) {
      EjbLog.i().printStackTrace(sqe);
      try {
        conn.rollback();
      } catch (Exception e) {
      }
    } finally {
      try {
        pstmt.close();
        pstmt = null;
      } catch (Exception e) {
      }
      try {
        conn.close();
        conn = null;
      } catch (Exception e) {
      }
    }
    return iSize;
  }




 /**
  * Returns null if no row matches or the query fails.
  */
 public InputStream getBinaryData(User caller, String sTable, String sKeyColumn, String sDataColumn, long lAttachmentID) throws IOException {
    Connection conn = null;
    PreparedStatement pstmt = null;
    InputStream io = null;
    try {
      conn = getDatabaseConnection(caller);

      /*
       * SELECT anAttachmentColumn FROM TABLE
       * WHERE columnToID=?
       */

      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append(sDataColumn);
      buf.append(" FROM ");
      buf.append(sTable);
      buf.append(" WHERE ");
      buf.append(sKeyColumn);
      buf.append("=? ");

      pstmt = conn.prepareStatement(buf.toString());
      pstmt.setLong(1, lAttachmentID);
      ResultSet rs = pstmt.executeQuery();
      if (rs.next()) {
        // getBLOB unwraps the driver's Blob so readBlob receives oracle.sql.BLOB.
        io = readBlob(getBLOB(rs.getBlob(sDataColumn)));
      }
    } catch (SQLException e) {
      EjbLog.i().printStackTrace(e);
    }
    return io;
  }

/**
  * Takes an input stream and writes it to the given blob.
  */

  private int writeBlob(Blob blob, InputStream io) throws IOException  {
    OutputStream out = null;
    int iSize = -1;

    try {
      // A null parameter array selects the no-argument method.
      Method  method = blob.getClass().getMethod("getBinaryOutputStream", null);
      out = (OutputStream) method.invoke(blob, null);
      iSize = IoUtility.copyStream(io, out);
    } catch (NoSuchMethodException ne) {
      EjbLog.i().printStackTrace(ne);
    } catch (IllegalAccessException iae) {
      EjbLog.i().printStackTrace(iae);
    } catch (InvocationTargetException ite) {
      EjbLog.i().printStackTrace(ite);
    } finally {
      try {
        io.close();
      } catch (Exception e1) {
      }
      try {
        out.close();
        out = null;
      } catch (Exception e2) {
      }
    }
    return iSize;
  }

/**
  * Given a blob, returns an input stream we can read in the blob with.
  */

  private InputStream readBlob(BLOB blob)  {
    InputStream io = null;
    try {
      io = blob.getBinaryStream();
    } catch (SQLException e) {
      EjbLog.i().printStackTrace(e);
    }
    return io;
  }

  /**
  * Is passed a blob object and returns the underlying Oracle BLOB by looking
  * for the blob that we really want.
  *
  * There are potentially a couple of levels of invocation that we have to go through to get to the real
  * blob.  This method works its way down through the object graph until it gets the real blob.
  */
  private BLOB getBLOB(Blob blob) {
    if (blob instanceof BLOB) {
      return (BLOB) blob;
    }
    BLOB retBlob = null;
    try {
      Method method = blob.getClass().getMethod("getTheRealBlob", null);
      Object obj = method.invoke(blob, null);
      if (obj instanceof BLOB) {
        return (BLOB) obj;
      }

      // Second wrapper level. Its result is cast directly, so a non-BLOB result lands in the catch
      // below and null is returned.
      Method method1 = obj.getClass().getMethod("getTheRealBlob", null);
      retBlob = (BLOB) method1.invoke(obj, null);

    } catch (NoSuchMethodException e) {
      EjbLog.i().printStackTrace(e);
    } catch (Exception e) {
      EjbLog.i().printStackTrace(e);
    }
    if (retBlob == null && retBlob instanceof BLOB) {
      retBlob = (BLOB) blob;
    }
    return retBlob;
  }

}
