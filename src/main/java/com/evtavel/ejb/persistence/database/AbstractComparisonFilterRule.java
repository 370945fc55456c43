package com.evtavel.ejb.persistence.database;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  Abstract base class for database rule filters that take two or more
 *  rules as arguments and have a comparison between them. For example AND and
 *  OR clauses in SQL.
 */
public abstract class AbstractComparisonFilterRule
	implements IComparisonFilterRule, Serializable
{
	/** 
	 * The list of rules that represents what this rule represents. For
	 * example, the list (x > y, y < z) and the comparison "OR" would mean
	 * that (x > y OR y < z) would be evaluated.
	 */
	private Collection m_filterRules;

	/**
	 * The contained conditions, used for statement setting.
	 */
	private LinkedList m_conditions;

	/** The comparison for this rule. */
	private String m_sComparison;
	
	/**
	 * Creates an <code>AbstractComparisonFilterRule</code> with
	 * the given comparison operator to be placeed between contained
	 * filter rules.
	 *
	 * @param sComparison the comparison operator 
	 */
	protected AbstractComparisonFilterRule(String sComparison)
	{
		// The comparison is placed between rules only, so one rule gives no operator and three
		// give two, as in " ( a AND b AND c ) ".
		m_sComparison = sComparison;
		m_filterRules = new LinkedList();
		m_conditions = new LinkedList();
	}

	/**
	 * Adds an additional filter rule to this comparison, for comparisons
	 * with more than two rules. For example, "a > b AND c > d AND e < f"
	 * has three rules.
	 *  
	 * @param rule the rule to add.
	 */
	public void addFilterRule(IFilterRule rule)
	{
		// Null rules are ignored. Duplicates are kept, so they appear twice in the clause and
		// contribute their values twice.
		if(rule != null)
		{
			m_filterRules.add(rule);
		}
	}

	/**
	 * Associates this filter rule with a the given 
	 * <code>java.sql.PreparedStatement</code> instance.
	 * 
	 * @param pstmt the <code>java.sql.PreparedStatement</code> to associate
	 *  with this object
	 * @param fieldMapping a <code>IFieldMapping</code> which specifies
	 *  how to create column names for fields.
	 * @throws SQLException if the statement could not be set.
	 */
	public int setStatement(PreparedStatement pstmt, IFieldMapping fieldMapping)
		throws SQLException
	{
		return setStatement(pstmt, fieldMapping, 1);
	}

	/**
	 * Associates this filter rule with a the given 
	 * <code>java.sql.PreparedStatement</code> instance.
	 * 
	 * @param pstmt the <code>java.sql.PreparedStatement</code> to associate
	 *  with this object
	 * @param fieldMapping a <code>IFieldMapping</code> which specifies
	 *  how to create column names for fields.
	 * @param iParameterIndex the parameter index to begin with.
	 * @return the parameter index upon completition
	 * @throws SQLException if the statement could not be set.
	 */
	public int setStatement(
		PreparedStatement pstmt,
		IFieldMapping fieldMapping,
		int iParameterIndex)
		throws SQLException
	{
		// Values come from the same depth-first, insertion-order walk that toClause uses, so they
		// line up with the '?' placeholders.
		Object[] values = getValues();
		// The index advances once per value and the next free index is returned. Starting at 1
		// with "x BETWEEN ? AND ?" and "y LIKE ?", indexes 1, 2 and 3 are set and 4 is returned.
		for(int i = 0; values != null && i < values.length; ++i)
		{
			fieldMapping.getFieldHandler(values[i]).setStatementFromObject(pstmt, null, null, null, 0, values[i], iParameterIndex++);
		}
		return iParameterIndex;
	}

	/**
	 * Returns a <code>QUERY</code> (SQL statement) clause that represents
	 * the filtering of this rule. <br><br>
	 * 
	 * For example, a <code>ComparisonFilterRule</code> for "x = 42 AND
	 * y = 55" would return "x=42 AND y=55". The name and type of the
	 * fields are based on the FieldMap specified by the associated
	 * <code>EjbMetaData</code>.
	 * 
	 * @return the rule as a <code>QUERY</code> statement.
	 */
	public String toClause()
	{
		boolean and = false;
		StringBuffer buf = new StringBuffer(512);
		// With no contained rules, the result is " (  ) ".
		buf.append(" ( ");
		Iterator it = getFilterRules().iterator();
		while(it.hasNext())
		{
			if(and == true)
			{
				buf.append(" ");
				buf.append(m_sComparison);
				buf.append(" ");
			}
			IFilterRule rule = (IFilterRule)it.next();
			buf.append(rule.toClause());
			and = true;
		}
		buf.append(" ) ");
		return buf.toString();
	}

	/**
	 * Returns the contained Collection of FilterRules. 
	 * 
	 * @return the filter rules
	 */
	public Collection getFilterRules()
	{
		// This is the live collection, so changes a caller makes to it alter this rule.
		return m_filterRules;
	}

	/* (non-Javadoc)
     * @see com.evtavel.ejb.persistence.database.IFilterRule#getFilterRules(java.lang.String)
     */
    public Collection getFilterRules(String sField)
    {
        // Only parameterized, non-NULL conditions are searched, so a matching NullFilterRule or a
        // condition without a parameter is never returned. A null sField throws
        // NullPointerException.
        traverseRules();
		LinkedList rules = new LinkedList();
		Iterator it = m_conditions.iterator();
		while(it.hasNext())
		{
			IConditionFilterRule rule = (IConditionFilterRule)it.next();
			if(rule.getParameter() != null)
			{
				String sRuleField = rule.getField();
				if(sField.equals(sRuleField))
				{
					rules.add(rule);
				}
			}
		}
		return rules;
    }

	/**
	 * Returns an ordered list of all needed values for statement-filling
	 * that the contatins Collection of filter rules.  
	 * 
	 * @return the values.
	 */
	Object[] getValues()
	{
		// Rebuilds m_conditions on every call, so values reflect rules added since the last call.
		traverseRules();
		LinkedList values = new LinkedList();
		Iterator it = m_conditions.iterator();
		while(it.hasNext())
		{
			IConditionFilterRule rule = (IConditionFilterRule)it.next();
			Object[] value = rule.getParameterValues();
			for(int i = 0; value != null && i < value.length; ++i)
			{
				values.add(value[i]);
			}
		}
		return values.toArray();
	}

	/**
	 * Traverses the full graph of contained filter rules and adds those
	 * that are parameterized to the internal list.
	 */
	void traverseRules()
	{
		// The list is cleared first so repeated calls do not accumulate entries.
		m_conditions.clear();
		traverseRules(getFilterRules());
	}

	/**
	 * Traverses the graph of the specified filter rules to find and
	 * store all that are parameterized to the internal list.
	 * 
	 * @param rules the filter rules to recurse through.
	 */
	void traverseRules(Collection rules)
	{
		// Nested comparison rules are walked recursively. A rule that contains itself recurses
		// without end, and rules of any other kind are skipped.
		Iterator it = rules.iterator();
		while(it.hasNext())
		{
			IFilterRule rule = (IFilterRule)it.next();
			if(rule instanceof IConditionFilterRule)
			{
				IConditionFilterRule conditionRule = (IConditionFilterRule)rule;
				// Only rules with a parameter contribute statement values.
				if(conditionRule.getParameter() != null)
				{
					// NULL rules carry no values to set on the statement.
					if(conditionRule instanceof NullFilterRule == false)
					{
						m_conditions.add(rule);
					}
				}
			}
			else if(rule instanceof IComparisonFilterRule)
			{
				IComparisonFilterRule cfr = (IComparisonFilterRule)rule;
				traverseRules(cfr.getFilterRules());
			}
		}
	}
}
