/*
 * Stores arbitrary field values as Java-serialized bytes in a binary column and reads them back.
 * Reads deserialize one object from the column's binary stream and leave null when the driver
 * returns no stream. Writes serialize into an in-memory byte array and bind it as a stream of that
 * exact length. Field access goes through the reflected field and instance held at the same node
 * index of the persistable graph. Failures are logged and rethrown as SQLException, except that
 * the two-argument read returns null and the object write only logs.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.SerializableFieldHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class SerializableHandler extends SerializableFieldHandler implements IJdbcFieldHandler, Serializable
{

	/**
	 * A null stream, which is how JDBC reports SQL NULL, sets the field to null, so any earlier
	 * value is cleared.
	 */
	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph,int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		try
		{
			Object obj = null;
			InputStream is = rs.getBinaryStream( iParameterIndex);
			if( null != is)
			{
				BufferedInputStream bis = new BufferedInputStream( is);
				// A ClassNotFoundException here means the stored bytes name a class that cannot be
				// loaded; it surfaces as an SQLException with the original as its cause.
				obj = new ObjectInputStream( bis).readObject();
			}
			pGraph.m_fieldGraph.m_fields[iNodeIndex].set(pGraph.m_instances[iNodeIndex], obj);
		}
		catch( ClassNotFoundException cnf)
		{
			EjbLog.i().printStackTrace( cnf);
			throw new SQLException( cnf.toString(), cnf);
		}
		catch( IOException ioe)
		{
			EjbLog.i().printStackTrace( ioe);
			throw new SQLException( ioe.toString(), ioe);
		}
	}

	/**
	 * Failures here are logged and give a null result, so callers see the same value as for a SQL
	 * NULL column.
	 */
	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex)
		throws SQLException
	{
		try
		{
			Object obj = null;
			InputStream is = rs.getBinaryStream( iParameterIndex);
			if( null != is)
			{
				BufferedInputStream bis = new BufferedInputStream( is);
				obj = new ObjectInputStream( bis).readObject();
			}
			return obj;
		}
		catch( ClassNotFoundException cnf)
		{
			EjbLog.i().printStackTrace( cnf);
		}
		catch( IOException ioe)
		{
			EjbLog.i().printStackTrace( ioe);
		}
		return null;
	}

	public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph,
		int iNodeIndex, int iParameterIndex, String sColumnName)
		throws SQLException
	{
		return getObjectFromResultSet( rs, iParameterIndex, sColumnName);
	}

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName)
		throws SQLException
	{
		try
		{
			Object obj = null;
			InputStream is = null;
			// Both settings are read on every call. The app server match ignores case, while the
			// database match is a case-sensitive prefix test.
			String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
			String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
			// on oracle9i with an oracle database the column is read by name
			if( sAppServer.equalsIgnoreCase( "oracle9i") && sDatabase.startsWith( "oracle"))
			{
				is = rs.getBinaryStream( sColumnName);
			}
			else
			{
				is = rs.getBinaryStream( iParameterIndex);
			}
			if( null != is)
			{
				BufferedInputStream bis = new BufferedInputStream( is);
				obj = new ObjectInputStream( bis).readObject();
			}
			return obj;
		}
		catch( ClassNotFoundException cnf)
		{
			EjbLog.i().printStackTrace( cnf);
			throw new SQLException( cnf.toString(), cnf);
		}
		catch( IOException ioe)
		{
			EjbLog.i().printStackTrace( ioe);
			throw new SQLException( ioe.toString(), ioe);
		}
	}

	/**
	 * A null owning instance binds a typed BLOB NULL. A null field value on a non-null instance is
	 * still serialized, as a serialized null.
	 */
	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph,
		int iNodeIndex, int iParameterIndex)
		throws IllegalAccessException, SQLException
	{
		Object instance = pGraph.m_instances[iNodeIndex];
		if( null == instance)
		{
			pstmt.setNull( iParameterIndex, Types.BLOB);
			return;
		}
		try
		{
			Object obj = pGraph.m_fieldGraph.m_fields[iNodeIndex].get(instance);
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream( aos);
			ObjectOutputStream oos = new ObjectOutputStream( bos);
			oos.writeObject( obj);
			// The flush pushes buffered bytes through to the byte array; calling toByteArray
			// before it could miss part of the object.
			oos.flush();

			byte[] byteArray = aos.toByteArray();
			ByteArrayInputStream ais = new ByteArrayInputStream( byteArray);
			BufferedInputStream bis = new BufferedInputStream( ais);
			// The bound length is the exact serialized size, for example 57 bytes for a 57-byte
			// array.
			pstmt.setBinaryStream( iParameterIndex, bis, byteArray.length);
		}
		catch( IOException ioe)
		{
			EjbLog.i().printStackTrace( ioe);
			throw new SQLException( ioe.toString(), ioe);
		}
	}

	public void setStatementFromObject(
		PreparedStatement pstmt,
		DatabaseFieldGraph dbGraph,
		PersistableFieldGraph pGraph,
		IFieldMapping fieldMapping,
		int iNodeIndex,
		Object obj,
		int iParameterIndex)
		throws SQLException
	{
		try
        {
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream( aos);
			ObjectOutputStream oos = new ObjectOutputStream( bos);
			oos.writeObject( obj);
			oos.flush();

			byte[] byteArray = aos.toByteArray();
			ByteArrayInputStream ais = new ByteArrayInputStream( byteArray);
			BufferedInputStream bis = new BufferedInputStream( ais);
			pstmt.setBinaryStream( iParameterIndex, bis, byteArray.length);
        }
		catch( IOException ioe)
		{
			EjbLog.i().printStackTrace( ioe);
        }
    }

}
