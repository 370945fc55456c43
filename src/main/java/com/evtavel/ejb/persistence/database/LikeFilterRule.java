package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;

import java.io.Serializable;

/**
 * Allows submission of a filter rule that results in a 'like'
 * comparison of a specified field with a value.
 */
public class LikeFilterRule extends AbstractConditionFilterRule
                                            implements Serializable
{
    /**
     * Whether string matching is case-sensitive.
     */
    private boolean m_matchCase = false;

    /**
     * Constructs a new rule object with given field name and a parameter object.
     * The string matching is not case-sensitive. This is the same as
     * using the other constructor with third argument set to false.
     * @param   sField     Field to apply this rule to.
     * @param   sValue     String to assign to the field.
     */
    public LikeFilterRule(String sField, String sValue)
    {
        this(sField, sValue, false);
    }

    /**
     * Constructs a new rule object with given field name and a parameter object.
     * @param   sField     Field to apply this rule to.
     * @param   sValue     String to assign to the field.
     * @param   matchCase  Must string matches match case?
     */
    public LikeFilterRule(String sField, String sValue, boolean matchCase)
    {
        // Wraps the value in wildcards so it matches anywhere in the column: "abc" becomes
        // "%abc%". A null value is appended as the text "null".
        super(sField, new StringBuffer().append("%").append(sValue).append("%").toString());
        m_matchCase = matchCase;
    }

    /**
     * Returns a SQL clause to append to a SQL statement.
     */
    public String toClause()
    {
        StringBuffer buffer = new StringBuffer(32);
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        if ( sDatabase.equalsIgnoreCase("cloudscape36") ||
             sDatabase.equalsIgnoreCase("cloudscape351") )
        {
            // This sets the field itself, so after one call under these configurations the rule
            // stays case-sensitive for every later call.
            m_matchCase = true;     // Cloudscape always uses case-sensitive matching
        }
        // Case-insensitive matching upper-cases both the column and the bound value.
        if (! m_matchCase)
        {
            buffer.append("UPPER(");
        }
        buffer.append(AbstractConditionFilterRule.getQuotedColumn(m_sField));
        if (! m_matchCase)
        {
            buffer.append(")");
        }
        buffer.append(" LIKE ");
        if (! m_matchCase)
        {
            buffer.append("UPPER(");
            if ( EjbRuntimeProperties.i().getDatabaseConfig().equalsIgnoreCase("ibmdb27") )
            {
                // Under ibmdb27 the parameter marker is given an explicit type before it is passed
                // to UPPER.
                buffer.append("CAST (? AS VARCHAR(1024))");
            }
            else
            {
                buffer.append("?");
            }
            buffer.append(") ");
        }
        else
        {
            buffer.append("? ");
        }
        return buffer.toString();
    }
}
