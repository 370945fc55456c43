/*
 * Renders the SQL clause "quoted column > ?" for the field and value held by the base class,
 * leaving one placeholder to bind.
 */
package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

public class GreaterThanFilterRule extends AbstractConditionFilterRule implements Serializable {

	public GreaterThanFilterRule(String sField, Object value) {
		super(sField, value);
	}

	public String toClause() {
		StringBuffer buf = new StringBuffer(32);
		buf.append(getQuotedColumn(m_sField));
		buf.append(" > ? ");
		return buf.toString();
	}
}
