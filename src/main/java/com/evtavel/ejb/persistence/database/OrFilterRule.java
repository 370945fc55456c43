package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 * Allows submission of a filter rule that results in an 'or' clause
 * in the SQL query.
 */
public class OrFilterRule extends AbstractComparisonFilterRule
                                        implements Serializable
{
    /**
     * Constructs a new rule object.
     */
    public OrFilterRule()
    {
        // Passes the SQL keyword "OR" to the comparison rule base class.
        super("OR");
    }
}
