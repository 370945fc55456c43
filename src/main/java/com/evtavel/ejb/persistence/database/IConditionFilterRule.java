/*
 * Declares a filter rule tied to one named field that exposes one parameter and an array of
 * parameter values.
 */
package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

public interface IConditionFilterRule extends IFilterRule, Serializable {

	public String getField();

	public Object getParameter();

	public Object[] getParameterValues();
}
