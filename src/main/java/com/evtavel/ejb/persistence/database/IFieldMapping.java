/*
 * Declares how a Java class and field map to a table name, a column name and the JDBC handler that
 * converts the values. Handlers can also be looked up by instance or by class alone.
 */
package com.evtavel.ejb.persistence.database;

import java.lang.reflect.Field;

public interface IFieldMapping {

	public String getTableName(Class javaClass, Field javaField, String sJavaType);

	public String getColumnName(Class javaClass, Field javaField, String sJavaType);

	public IJdbcFieldHandler getFieldHandler(Class javaClass, Field javaField, String sJavaType);

	public IJdbcFieldHandler getFieldHandler(Object instance);

	public IJdbcFieldHandler getFieldHandler(Class javaClass);
}
