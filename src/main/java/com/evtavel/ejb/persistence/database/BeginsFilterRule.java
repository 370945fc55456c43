package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;

import java.io.Serializable;

/**
 *  A rule that evaluates whether the first argument 
 *  begins with any possible length set of characters,
 *  and the next expression. Used for String evaluation.
 *  A "begins" search.
 */
public class BeginsFilterRule
	extends AbstractConditionFilterRule
	implements Serializable
{
	/** If true, checks are case-sensitive, otherwise they are not. */
	private boolean m_matchCase = false;
	
	/**
	 * Creates a fully-specified <code>BeginsFilterRule</code>.
	 * CaseSensitivity is turned off.
	 * 
	 * @param sField the name of the field for this <code>IFilterRule</code>.
	 * @param sValue the string is also the start with which <code>ArgName</code>'s
	 *  value will begin.
	 */
	public BeginsFilterRule(String sField, String sValue)
	{
		this(sField, sValue, false);
	}
	
	/**
	 * Creates a fully-specified <code>BeginsFilterRule</code>.
	 * 
	 * @param sField the name of the field for this <code>IFilterRule</code>.
	 * @param sValue the string is also the start with which <code>ArgName</code>'s
	 *  value will begin.
	 * @param matchCase <code>true</code> if this comparison should be 
	 *  case-sensitive
	 */
	public BeginsFilterRule(String sField, String sValue, boolean matchCase)
	{
		// The trailing "%" makes LIKE match a prefix. "ab" becomes "ab%", and a null value becomes
		// "null%". Any '%' or '_' already in the value still act as LIKE wildcards.
		super(sField, sValue + "%");
		m_matchCase = matchCase;
	}

	/**
	 * Returns a <code>QUERY</code> (SQL statement) clause that represents
	 * the filtering of this rule. <br><br>
	 * 
	 * For example, a case-insensitive <code>BeginsFilterRule</code> on "x"
	 * would return "UPPER(x) LIKE UPPER(?)".
	 * 
	 * @return the rule as a <code>QUERY</code> statement.
	 */
	public String toClause()
	{
		StringBuffer buffer = new StringBuffer(32);
	    String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
	    
		// Under either of these configurations the rule is switched to case-sensitive, and the
		// flag stays true for later calls on this instance. A null configuration throws
		// NullPointerException.
		if(
		    sDatabase.equalsIgnoreCase("cloudscape36") ||
		    sDatabase.equalsIgnoreCase("cloudscape351"))
		{
		    m_matchCase = true;
		}
	    
	    // Case-insensitive output wraps both sides in UPPER, giving "UPPER(x) LIKE UPPER(?) ".
	    // Case-sensitive output is "x LIKE ? ".
	    if(m_matchCase == false)
		{
		    buffer.append("UPPER(");
		}

		buffer.append(getQuotedColumn(m_sField));

	    if(m_matchCase == false)
		{
		    buffer.append(")");
		}

		buffer.append(" LIKE ");
		if(m_matchCase == false)
		{
		    buffer.append("UPPER(");
	        // For IBM, we need to CAST the parameter to the right value 
	        if(EjbRuntimeProperties.i().getDatabaseConfig().equalsIgnoreCase("ibmdb27"))
	        {
	            // Still exactly one placeholder, so parameter numbering is unchanged.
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
