package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 * Allows submission of a filter rule that results in a 'is null'
 * query clause being put in the WHERE clause.
 */
public class NullFilterRule extends AbstractConditionFilterRule
                                            implements Serializable
{
    /**
     * Constructs a new rule object with given field name.
     * @param   sField     Field to apply this rule to.
     */
    public NullFilterRule(String sField)
    {
        super(sField);
    }

    /**
     * Returns a SQL clause to append to a SQL statement.
     */
    public String toClause()
    {
        // No placeholder is emitted, so this rule binds no parameter. Unlike the comparison rules,
        // this clause has no trailing space.
        StringBuffer buf = new StringBuffer(32).
                            append(AbstractConditionFilterRule.
                                        getQuotedColumn(m_sField)).
                            append(" is null");
        return buf.toString();
    }
}
