package com.evtavel.util;

/**
 * Wraps an object array so that rows can be compared by a column index.
 */
public class SortableArray {

	/**
	 * The array is kept by reference, so later changes to it show through.
	 */
	private Object[] m_array;
	
	public SortableArray(Object[] array) {
		m_array = array;
	}
	
	public Object getIndex(int index) {
		return m_array[index];
	}
}
