package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 *  A rule that evaluates whether one of the function arguments is
 *  between two number or string values, and is therefore true. 
 */
public class BetweenFilterRule
	extends AbstractConditionFilterRule
	implements Serializable
{
	/**
	 * Creates a fully-specified <code>BetweenFilterRule</code>.
	 * 
	 * @param sField the name of the field the <code>BetweenFilterRule</code> operates on
	 * @param firstValue the first parameter to check the field against
	 * @param secondValue the second parameter to check the field against
	 */
	public BetweenFilterRule(
		String sField,
		Object firstValue,
		Object secondValue)
	{
		// The default super constructor runs first and sets an empty array, which is replaced
		// here.
		m_sField = sField;
		// The order must stay lower bound, then upper bound, to match the two '?' placeholders.
		// SQL BETWEEN includes both ends.
		m_parameters = new Object[] { firstValue, secondValue };
	}

	/**
	 * Returns a <code>QUERY</code> (SQL statement) clause that represents
	 * the filtering of this rule. <br><br>
	 * 
	 * For example, a <code>BetweenFilterRule</code> on "x" would return
	 * "x BETWEEN ? AND ?".
	 * 
	 * @return the rule as a <code>QUERY</code> statement.
	 */
	public String toClause()
	{
		StringBuffer buf = new StringBuffer(32);
		buf.append(getQuotedColumn(m_sField));
		buf.append(" BETWEEN ? AND ?");
		return buf.toString();
	}
}
