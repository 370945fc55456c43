package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.DatabaseConnectionHelper;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;

/**
 *  Abstract base class for database-aware filter rules which are constraints
 *  on the database.
 */
public abstract class AbstractConditionFilterRule
	implements IConditionFilterRule, Serializable
{
	/** The field to check against. */
	protected String m_sField;

	/** Any other necessary parameters to check against. */
	protected Object[] m_parameters;

	/**
	 * Creates an <code>AbstractConditionFilterRule</code> with
	 * no field and no parameters.
	 */
	public AbstractConditionFilterRule()
	{
		// An empty array, never null, so the parameter loops can run without a null check.
		m_parameters = new Object[0];
	}
	/**
	 * Creates an <code>AbstractConditionFilterRule</code> with
	 * the given field and no parameters.
	 *
	 * @param sField the field to check against
	 */
	public AbstractConditionFilterRule(String sField)
	{
	    // Delegates to the no-argument constructor so m_parameters is the empty array.
	    this();
		m_sField = sField;
	}

	/**
	 * Creates an <code>AbstractConditionFilterRule</code> with
	 * the given field and parameter.
	 * 
	 * @param sField the field to check against
	 * @param value the parameter to check the field against
	 */
	public AbstractConditionFilterRule(String sField, Object value)
	{
		m_sField = sField;
		// A null value still produces a one-element array. getParameter then returns null, so
		// comparison rules skip this rule when collecting values.
		m_parameters = new Object[] { value };
	}

	/**
	 * Returns the field this <code>IFilterRule</code> operates on. 
	 * 
	 * @return the field
	 */
	public String getField()
	{
		return m_sField;
	}

	/**
	 * Gets the parameter this rule checks against. 
	 * 
	 * @return the parameter
	 */
	public Object getParameter()
	{
	    // Zero parameters yield null rather than an exception.
	    if(m_parameters != null && m_parameters.length > 0)
	    {
	        return m_parameters[0];
	    }
	    else
	    {
	        return null;
	    }
	}

	/**
	 * Gets all of the parameters this rule checks against. 
	 * 
	 * @return the parameters
	 */
	public Object[] getParameterValues()
	{
	    // Returns null, not an empty array, when there are no parameters, and otherwise the
	    // internal array itself. Callers must check for null.
	    if(m_parameters != null && m_parameters.length > 0)
	    {
	        return m_parameters;
	    }
	    else
	    {
	        return null;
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
	 * @throws SQLException if the statement could not be set.
	 */
	public int setStatement(PreparedStatement pstmt, IFieldMapping fieldMapping, int iParameterIndex)
		throws SQLException
	{
	    // Throws NullPointerException if a subclass has set m_parameters to null.
	    for(int i = 0; i < m_parameters.length; ++i)
	    {
    		fieldMapping.getFieldHandler(m_parameters[i]).setStatementFromObject(pstmt, null, null, null, 0, m_parameters[i], iParameterIndex++);
	    }
		return iParameterIndex;
	}

    /* (non-Javadoc)
     * @see com.evtavel.ejb.persistence.database.IFilterRule#getFilterRules(java.lang.String)
     */
    public Collection getFilterRules(String sField)
    {
        LinkedList rules = new LinkedList();
        // A null field never matches, so the list holds this rule or nothing.
        if(m_sField != null && m_sField.equals(sField))
        {
            rules.add(this);
        }
        return rules;
    }

    /**
	 * Returns a <code>QUERY</code> (SQL statement) clause that represents
	 * the filtering of this rule. <br><br>
	 * 
	 * For example, a <code>CompareFilterRule</code> for "x = 42" would return
	 * "x=42". The name and type of the fields are based on the 
	 * FieldMap specified by the associated <code>EjbMetaData</code>.
	 * 
	 * @return the rule as a <code>QUERY</code> statement.
	 */
	public abstract String toClause();

	/**
	 * Wrapper around <code>DatabaseConnectionHelper</code> that
	 * suppresses exceptions.
	 * 
	 * @param sColumn the column name
	 * @return the column name, possibly quoted.
	 */
	static protected String getQuotedColumn(String sColumn)
	{
	    try
	    {
	        // Any exception falls back to the unquoted column name.
	        return DatabaseConnectionHelper.getQuotedColumn(sColumn);
	    }
	    catch(Exception e)
	    {
	        return sColumn;
	    }
	}
}
