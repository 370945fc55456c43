/*
 * Declares a filter rule that renders itself as an SQL clause and binds its values into a prepared
 * statement. Binding starts either at a given parameter index or at a default, and both forms
 * return an int. The rule can also return the rules it holds for a named field.
 */
package com.evtavel.ejb.persistence.database;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public interface IFilterRule extends Serializable {

	public String toClause();

	public int setStatement(PreparedStatement pstmt, IFieldMapping fieldMapping) throws SQLException;

	public int setStatement(PreparedStatement pstmt, IFieldMapping fieldMapping, int iParameterIndex) throws SQLException;

	public Collection getFilterRules(String sFieldName);
}
