/*
 * Declares a filter rule that groups other filter rules, which callers can read back and add to.
 */
package com.evtavel.ejb.persistence.database;

import java.io.Serializable;
import java.util.Collection;

public interface IComparisonFilterRule extends IFilterRule, Serializable {

	public Collection getFilterRules();

	public void addFilterRule(IFilterRule rule);
}
