package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 * Defines an = column condition for a Query
 */
public class EqualsFilterRule extends AbstractConditionFilterRule implements Serializable
{
    /**
     * value is bound to the "?" placeholder later, never inlined into the SQL text.
     */
    public EqualsFilterRule(String sField, Object value)
    {
        super(sField, value);
    }

    /**
     * Create a condition clause appropriate for the rule
     * of the form "column operator ?", where the ? is
     * bound to the object specified at construction time
     *
     * @return String - the condition fragment
     */
    public String toClause()
    {
        StringBuffer buf = new StringBuffer(32);
        buf.append(getQuotedColumn(m_sField));
        // The trailing space lets the caller append the next clause directly.
        buf.append("=? ");
        return buf.toString();
    }

}
