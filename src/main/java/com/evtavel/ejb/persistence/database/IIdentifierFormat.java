package com.evtavel.ejb.persistence.database;

/**
 * Formats table and column names and supplies the not-equals operator text.
 */
public interface IIdentifierFormat {

	public void appendFormattedIdentifier(StringBuffer buf, String sIdentifier);

	public String getFormattedIdentifier(String sIdentifier);

	public String getNotEqualsString();
}
