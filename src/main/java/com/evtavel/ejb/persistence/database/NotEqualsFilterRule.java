package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 * Allows submission of a filter rule that results in a 'not equals'
 * comparison of a specified field with a value.
 */
public class NotEqualsFilterRule extends AbstractConditionFilterRule
                                                    implements Serializable
{
    /**
     * Constructs a new rule object with given field name and a parameter object.
     * @param   sField     Field to apply this rule to.
     * @param   value      Value to be stored in the field. The handler is
                           determined by the type of this object.
     */
    public NotEqualsFilterRule(String sField, Object value)
    {
        super(sField, value);
    }

    /**
     * Returns a SQL clause to append to a SQL statement.
     */
    public String toClause()
    {
        StringBuffer buf = new StringBuffer(32);
        // Produces `<quoted column><>? ` with one placeholder for the stored value. The trailing
        // space separates it from whatever clause the caller appends next.
        buf.append(AbstractConditionFilterRule.getQuotedColumn(m_sField)).append("<>? ");
        return buf.toString();
    }
}
