package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.SerializableFieldHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;

/**
* Field handler for fields of object class deriving from
* <code>Serializable</code>. Creates a Blob object from
* the byte array representation of the <code>Object</code>,
* stores it in the database, then reads it back into the
* <code>Object</code> on retrieval.<br><br>
*
* Because of the complications involved with doing this
* without being associated with a database connection,
* the database operations related to transfer between
* the fields and the result sets are not handled by this
* class. This allows, effectively, the API to be database-independent
* and the implementation to be database-specific.
*
*/

public class BlobSerializableHandler
extends SerializableFieldHandler
implements IJdbcFieldHandler {
/**
* Stores the field value into the proper array entry of
* <code>stored</code>, based on the column offset of the
* array.
*
* @param rs the <code>ResultSet</code> to retrieve
* from.
* @param pGraph the <code>PersistableFieldGraph</code> to work on.
* Must be the same structure as the
* <code>RawFieldGraph</code> used to create the <code>stored</code> array
* @param iNodeIndex the node position in the <code>PersistableFieldGraph</code>
* and associated <code>RawFieldGraph</code> to work on.
* @param iParameterIndex the column offset for the <code>ResultSet</code> for
* this parameter
* @throws IllegalAccessException if access denied
* @throws SQLException if the results could not be read.
*/
public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex)
throws IllegalAccessException, SQLException {
// The value stored in the field is the raw byte array from the BLOB.
pGraph.m_fieldGraph.m_fields[iNodeIndex].set(
pGraph.m_instances[iNodeIndex],
getObjectFromResultSet(rs, iParameterIndex));
}

/**
* Retrieves a field value from the specified
* <code>ResultSet</code> and column offset
* into the <code>Object</code> representation of the field.
*
* @param rs the <code>ResultSet</code> to read from
* @return the bytes read from the BLOB column
*/
public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
throws SQLException {
try {
// rs must be an OracleResultSet; any other ResultSet makes this cast throw ClassCastException.
oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(iParameterIndex);
InputStream blobStream = blob.getBinaryStream();
ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
// Reads in chunks of the BLOB's own buffer size until the stream reports end with -1.
int bufferSize = blob.getBufferSize();
byte[] byteBuffer = new byte[bufferSize];
int bytesRead = 0;
int maxBytesRead = 0;
while((bytesRead = blobStream.read(byteBuffer)) != -1) {
byteArrayOutputStream.write(byteBuffer, 0, bytesRead);
maxBytesRead += bytesRead;
}
blobStream.close();
byteArrayOutputStream.close();
// Returns raw bytes, and no deserialization happens here.
return byteArrayOutputStream.toByteArray();
}
catch(IOException e) {
EjbLog.i().printStackTrace(e);
// I/O failures are logged and rethrown as SQLException so callers handle a single exception type.
throw new SQLException(e.toString());
}
}
public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
throws SQLException {
try {
// sColumnName is not used. The column is always read by index, and rs must be an OracleResultSet.
oracle.sql.BLOB blob = ((OracleResultSet)rs).getBLOB(iParameterIndex);
InputStream blobStream = blob.getBinaryStream();
ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
int bufferSize = blob.getBufferSize();
byte[] byteBuffer = new byte[bufferSize];
int bytesRead = 0;
int maxBytesRead = 0;
while((bytesRead = blobStream.read(byteBuffer)) != -1) {
byteArrayOutputStream.write(byteBuffer, 0, bytesRead);
maxBytesRead += bytesRead;
}
blobStream.close();
byteArrayOutputStream.close();
return byteArrayOutputStream.toByteArray();
}
catch(IOException e) {
EjbLog.i().printStackTrace(e);
throw new SQLException(e.toString());
}
}

/**
* Retrieves a field value from the specified <code>ResultSet</code> and
* column offset into the <code>Object</code> representation of the
* field. An offset index <code>iNodeIndex</code> is given
* for the beginning of the <code>DatabaseFieldGraph</code> used to
* retrieve the <code>ResultSet</code>. This is necessary because only
* some parts of the <code>DatabaseFieldGraph</code> may be used to get
* the <code>ResultSet</code>; for example, when only a certain
* subset of columns from a table are to be retrieved.
*
* @param rs the <code>ResultSet</code> to read from
* @param dbGraph the <code>DatabaseFieldGraph</code> used to
* retrieve the <code>ResultSet</code>
* @param iNodeIndex the starting index of the given <code>DatabaseFieldGraph</code>
* for the columns to be read
* @param iParameterIndex the column offset in the <code>ResultSet</code>
* @param sColumnName the column name in the <code>ResultSet</code>
* @return an object representing the stored information
* @throws SQLException if it occurs in getting the results.
*/
public Object getObjectFromResultSet(
ResultSet rs,
DatabaseFieldGraph dbGraph,
int iNodeIndex,
int iParameterIndex,
String sColumnName)
throws SQLException {
// dbGraph and iNodeIndex are not used.
return getObjectFromResultSet(rs, iParameterIndex, sColumnName);
}

/**
* Sets a query parameter using the given
* <code>PreparedStatement</code>.
*
* @param pstmt the <code>PreparedStatement</code> to set
* @param pGraph the <code>PersistableFieldGraph</code> to read from
* @param iNodeIndex the node position in the <code>PersistableFieldGraph</code> to work on.
* @param iParameterIndex the parameter index for the passed-in PreparedStatement.
* @throws IllegalAccessException if access denied
* @throws SQLException if the statement could not be used
*/
public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex)
throws IllegalAccessException, SQLException {
Object obj = pGraph.m_instances[iNodeIndex];
// A null instance is written as SQL NULL typed LONGVARBINARY, not as a missing parameter.
if(null == obj)
pstmt.setNull(iParameterIndex, Types.LONGVARBINARY);
else {
pstmt.setObject(iParameterIndex, (null == obj) ? null : pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj));
}
}
/**
* Sets a parameter on the statement <code>pstmt</code> directly
* from <code>obj</code>.
*
* @param pstmt the <code>PreparedStatement</code> to set a
* parameter on
* @param dbGraph the <code>DatabaseFieldGraph</code> to read from
* @param pGraph the <code>PersistableFieldGraph</code> to read from
* @param fieldMapping (ignored)
* @param iNodeIndex the node position in the <code>DatabaseFieldGraph</code>
* @param obj the object to compare the value of this field against
* @param iParameterIndex the parameter index to use with the
* passed-in PreparedStatement for this field
* @throws SQLException if the statement could not be used
*/
public void setStatementFromObject(
PreparedStatement pstmt,
DatabaseFieldGraph dbGraph,
PersistableFieldGraph pGraph,
IFieldMapping fieldMapping,
int iNodeIndex,
Object obj,
int iParameterIndex)
throws SQLException {
// obj is passed through unchanged, and the driver chooses the SQL type.
pstmt.setObject(iParameterIndex, obj);
}
}
