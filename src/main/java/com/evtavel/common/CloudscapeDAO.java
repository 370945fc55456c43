/*
 * Stores and reads a binary value by building UPDATE and SELECT text from the given table and
 * column names, with the data and id bound as parameters. Insert buffers the whole input in
 * memory, writes it in one update and returns the copied byte count, or -1 on SQLException. Read
 * returns an in-memory stream over the column's bytes, or null on SQLException. Both close the
 * statement and connection in finally and ignore failures while closing.
 */
package com.evtavel.common;

import com.evtavel.ejb.EjbLog;
import com.evtavel.security.User;
import com.evtavel.util.IoUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CloudscapeDAO extends AbstractDAO {
  public int insertBinaryData(User caller, String sTable, String sKeyColumn, String sDataColumn, long lAttachmentID, InputStream io) throws IOException {
    Connection conn = null;
    PreparedStatement pstmt = null;
    ByteArrayOutputStream out = null;
    // Stays -1 unless the update path completes; reset to -1 again if SQLException is caught after
    // the copy.
    int iSize = -1;
    
    try {
      conn = getDatabaseConnection(caller);
      out = new ByteArrayOutputStream();
      // The entire input is held in memory before any SQL runs; the copy's return value becomes
      // the method's result.
      iSize = IoUtility.copyStream(io, out);

      /*
       * UPDATE TABLE SET anAttachmentColumn=?
       * WHERE columnToID=?
       */

      StringBuffer buf = new StringBuffer();
      // Only the value and the id are bound; names go straight into the text, so table T, key ID,
      // data DATA yields "UPDATE T SET DATA=?  WHERE ID=? ".
      buf.append("UPDATE ");
      buf.append(sTable);
      buf.append(" SET ");
      buf.append(sDataColumn);
      buf.append("=? ");
      buf.append(" WHERE ");
      buf.append(sKeyColumn);
      buf.append("=? ");

      // The byte array is taken before the buffer is closed; closing a ByteArrayOutputStream does
      // not affect the copy already returned.
      byte[] bytes = out.toByteArray();
      try {
        out.flush();
        out.close();
        out = null;
      } catch (Exception e) {
      }

      pstmt = conn.prepareStatement(buf.toString());
      pstmt.setObject(1, bytes);
      pstmt.setLong(2, lAttachmentID);
      pstmt.executeUpdate();
      // Commits only when the connection is not in auto-commit mode, since auto-commit has already
      // applied the update.
      if (!conn.getAutoCommit()) {
        conn.commit();
      }
    } catch (SQLException sqe) {
      EjbLog.i().printStackTrace(sqe);
      iSize = -1;
    } finally {
      try {
        // The caller's input stream is closed here on every path, so it cannot be reused after
        // this call.
        io.close();
      } catch (Exception e1) {
      }
      try {
        out.close();
      } catch (Exception e) {
      }
      try {
        out.close();
        out = null;
      } catch (Exception e2) {
      }
      try {
        pstmt.close();
        pstmt = null;
      } catch (Exception e3) {
      }
      try {
        conn.close();
        conn = null;
      } catch (Exception e4) {
      }
    }
    return iSize;
  }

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
      rs.next();
      // The value is read by column name and cast directly to byte[], so the driver must return
      // this column as a byte array.
      byte[] byteArray = (byte[]) rs.getObject(sDataColumn);
      io = new ByteArrayInputStream(byteArray);
    } catch (SQLException e) {
      EjbLog.i().printStackTrace(e);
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
    // Null when a SQLException was caught.
    return io;
  }
}
