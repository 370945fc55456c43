/*
 * Binds a field as a binary stream parameter by Java-serializing its value into a byte array. It
 * overrides only the binding step of the SerializableHandler it extends.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class Jdbc1xSerializableHandler extends SerializableHandler {

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException {
		Object instance = pGraph.m_instances[iNodeIndex];
		if (instance == null) {
			// With no owning object, the parameter is bound as SQL NULL of type LONGVARBINARY.
			pstmt.setNull(iParameterIndex,  java.sql.Types.LONGVARBINARY);
		} else {
			try {
				Object obj = pGraph.m_fieldGraph.m_fields[iNodeIndex].get(instance);
				ByteArrayOutputStream aos = new ByteArrayOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(aos);
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(obj);
				// flush pushes data from the object stream and the buffered stream into the byte
				// array. Without it, toByteArray could return a short or empty array.
				oos.flush();

				byte[] byteArray = aos.toByteArray();
				ByteArrayInputStream ais = new ByteArrayInputStream(byteArray);
				BufferedInputStream bis = new BufferedInputStream(ais);

				// The length passed is the exact count of serialized bytes, so the driver reads
				// the whole stream.
				pstmt.setBinaryStream(iParameterIndex, bis, byteArray.length);
			} catch (IOException ioe) {
				EjbLog.i().printStackTrace(ioe);
			}
		}
	}
}
