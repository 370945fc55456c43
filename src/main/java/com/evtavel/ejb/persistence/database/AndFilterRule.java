package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 *  A rule that evaluates whether and expression is true AND another 
 *  expression is true.
 */
public class AndFilterRule
	extends AbstractComparisonFilterRule
	implements Serializable
{
	/**
	 * Creates a fully-specified <code>AndFilterRule</code>.
	 */
	public AndFilterRule()
	{
		// Contained rules are joined with AND. A single contained rule is emitted without an
		// operator.
		super("AND");
	}

}
