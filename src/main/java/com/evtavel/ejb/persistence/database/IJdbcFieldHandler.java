/*
 * Declares the JDBC conversions that a field handler performs for one Java type. It can read a
 * column into the field of the object at a graph node index, or read a column as a boxed object.
 * It can bind either that node's field value or a boxed object to a statement parameter. Parameter
 * indexes follow JDBC and count from 1.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.persistence.IFieldHandler;
import com.evtavel.ejb.persistence.PersistableFieldGraph;
import com.evtavel.ejb.persistence.PersistenceException;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface IJdbcFieldHandler extends IFieldHandler, Serializable {

	public void setFieldFromResultSet(ResultSet rs, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, InstantiationException, PersistenceException, SQLException;

	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex) throws SQLException;

	public Object getObjectFromResultSet(ResultSet rs, DatabaseFieldGraph dbGraph, int iNodeIndex, int iParameterIndex, String sColumnName) throws SQLException;

	/**
	 * Takes both the column's position and its name, so an implementation can choose which one to
	 * read by.
	 */
	public Object getObjectFromResultSet(ResultSet rs, int iParameterIndex, String sColumnName) throws SQLException;

	public void setStatementParameter(PreparedStatement pstmt, PersistableFieldGraph pGraph, int iNodeIndex, int iParameterIndex) throws IllegalAccessException, SQLException;

	public void setStatementFromObject(PreparedStatement pStmt, DatabaseFieldGraph dbGraph, PersistableFieldGraph pGraph, IFieldMapping fieldMapping, int iNodeIndex, Object obj, int iParameterIndex) throws SQLException;
}
