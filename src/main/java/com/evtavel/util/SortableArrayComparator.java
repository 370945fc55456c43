/*
 * Orders SortableArray rows by their Comparable value at one fixed column, ascending by default.
 */
package com.evtavel.util;

import java.util.Comparator;

public class SortableArrayComparator implements Comparator {

	private int m_index;
	private boolean m_bOrderAsc;
	
	public SortableArrayComparator(int index) {
		m_index = index;
		m_bOrderAsc = true;
	}
	
	public SortableArrayComparator(int index, boolean bOrderAsc) {
		m_index = index;
		m_bOrderAsc = bOrderAsc;		
	}
	
	public int compare(Object o1, Object o2) {
		SortableArray sa1 = (SortableArray) o1;
		SortableArray sa2 = (SortableArray) o2;
		Object value1 = sa1.getIndex(m_index);
		Object value2 = sa2.getIndex(m_index);
		// Values in the column must be mutually Comparable, or a ClassCastException arises here.
		int order = ((Comparable) value1).compareTo(value2);
		// Negation reverses the order for descending sorts, and equal rows still give zero.
		if (!m_bOrderAsc) {
			order *= -1;
		}
		return order;
	}

}
