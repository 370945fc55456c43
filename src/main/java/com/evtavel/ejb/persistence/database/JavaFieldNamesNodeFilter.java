package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

/**
 * A filter which looks at the field name exclusively, and
 * does not read anything from the fields.
 */
public class JavaFieldNamesNodeFilter implements IDatabaseFieldNodeFilter, Serializable {

	private String[] m_javaFieldNames;

	public JavaFieldNamesNodeFilter(String[] javaFieldNames) {
		m_javaFieldNames = javaFieldNames;
	}

	/**
	 * Names must match exactly, case included. An empty name array accepts no node.
	 */
	public boolean acceptsNode(DatabaseFieldGraph dbGraph, int iNodeIndex) {
		String sNodeName = dbGraph.m_fieldGraph.m_nodeNames[iNodeIndex];
		for (int i = 0; i < m_javaFieldNames.length; i++) {
			if (m_javaFieldNames[i].equals(sNodeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * acceptsNode depends only on node names, never on field values.
	 */
	public boolean isCacheable() {
		return true;
	}

	/**
	 * Compares another object to this filter.
	 * @param o the object to compare
	 * @return true if the other object is a JavaFieldNamesNodeFilter
	 * with the same list of field names
	 */
	public boolean equals(Object o) {
		if (!(o instanceof JavaFieldNamesNodeFilter)) {
			return false;
		}

		JavaFieldNamesNodeFilter cmpFilter = (JavaFieldNamesNodeFilter)o;
		// Order is ignored: equal lengths, and every name here must appear in the other filter.
		if (cmpFilter.m_javaFieldNames.length != m_javaFieldNames.length) {
			return false;
		}

		boolean bEquals = true;
		for (int i=0; i<m_javaFieldNames.length; i++) {

			boolean bFoundName = false;
			for (int j=0; j<cmpFilter.m_javaFieldNames.length; j++) {
				if (m_javaFieldNames[i].equals(cmpFilter.m_javaFieldNames[j])) {
					bFoundName = true;
					break;
				}
			}

			if (!bFoundName) {
				bEquals = false;
				break;
			}
		}

		return bEquals;
	}

	/**
	 * @return the sum of the hash codes of the array
	 * of java field names.
	 */
	public int hashCode() {
		// Summing makes the hash independent of name order, in line with equals.
		int iHashCode = 0;
		for (int i=0; i<m_javaFieldNames.length; i++) {
			iHashCode += m_javaFieldNames[i].hashCode();
		}
		return iHashCode;
	}
}
