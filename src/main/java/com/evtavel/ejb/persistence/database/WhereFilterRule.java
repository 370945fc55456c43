/*
 * A filter rule whose clause is the raw SQL text given at construction, which toClause returns
 * unchanged.
 */
package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

public class WhereFilterRule extends AbstractConditionFilterRule implements Serializable
{
    private String m_sWhere;

    public WhereFilterRule(String sWhere)
    {
    	super();
    	m_sWhere = sWhere;
    }

	/**
	 * @return The where clause SQL text.
	 */
	public String toClause()
    {
    	return m_sWhere;
    }
}
