/*
 * Declares the database settings: identifier formatting, SQL buffer size, field-change checking,
 * field mapping and connection driver.
 */
package com.evtavel.ejb.persistence.database;

public interface IDatabaseConfiguration {

	public IIdentifierFormat getIdentifierFormat();

	public int getSqlBufferSize();

	public boolean getFieldsChangedCheck();

	public IFieldMapping getFieldMapping();

	public IDatabaseConnectionDriver getConnectionDriver();
}
