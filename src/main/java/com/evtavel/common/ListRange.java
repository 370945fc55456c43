/*
 * Holds a pair of from and to indices with an optional property and sort order, fixed at
 * construction. It implements Comparable only as an equality test, and its toString prints every
 * field.
 */
package com.evtavel.common;

import com.evtavel.ebusiness.SortOrder;

import java.io.Serializable;

public class ListRange implements Comparable, Serializable {

  private int m_iFromIndex;
  private int m_iToIndex;
  private SortOrder m_sortOrder;
  private IProperty m_property;

  /**
   * Leaves both property and sort order null, which compareTo treats as matching only another
   * null.
   */
  public ListRange(int iFromIndex, int iToIndex) {
    this(iFromIndex, iToIndex, null, null);
  }

  public ListRange(int iFromIndex, int iToIndex, IProperty property, SortOrder sortOrder) {
    m_iFromIndex = iFromIndex;
    m_iToIndex = iToIndex;
    m_property = property;
    m_sortOrder = sortOrder;
  }

  public int getFromIndex() {
    return m_iFromIndex;
  }

  public int getToIndex() {
    return m_iToIndex;
  }

  public SortOrder getSortOrder() {
    return m_sortOrder;
  }

  public IProperty getProperty() {
    return m_property;
  }

  /**
   * Gives no ordering: returns 0 only when both indices match and sort order and property are each
   * both null or equal by equals; any other case, including a non-ListRange argument, returns -1.
   * Two differing ranges return -1 in both directions.
   */
  public int compareTo(Object obj) {
    if (obj instanceof ListRange) {
      ListRange lr = (ListRange) obj;
      if (lr.getFromIndex() == getFromIndex() &&
          lr.getToIndex()   == getToIndex() &&
              (m_sortOrder == null && lr.getSortOrder() == null || m_sortOrder != null && m_sortOrder.equals(lr.getSortOrder())) &&
              (m_property == null && lr.getProperty() == null || m_property != null && m_property.equals(lr.getProperty()))) {
        return 0;
      }
    }
    return -1;
  }

  /**
   * Indices 0 and 10 with no order or property yield "
   * [fromIndex=0;toIndex=10;sortOrder=null;property=null] ".
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(" [fromIndex=");
    buf.append(m_iFromIndex);
    buf.append(";toIndex=");
    buf.append(m_iToIndex);
    buf.append(";sortOrder=");
    buf.append(m_sortOrder);
    buf.append(";property=");
    buf.append(m_property);
    buf.append("] ");
    return buf.toString();
  }
}
