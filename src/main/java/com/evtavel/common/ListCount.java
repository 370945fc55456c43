/*
 * Serializable holder that returns a list and an int count together. The count is stored as given
 * and never derived from the list, so it can differ from the list's size.
 */
package com.evtavel.common;

import java.io.Serializable;
import java.util.List;

public class ListCount implements Serializable {
  private List m_list;  
  private int m_iCount;

  public ListCount(List list, int iCount) {
    m_list = list;
    m_iCount = iCount;
  }
  
  public int getCount() {
    return m_iCount;
  }

  public List getList() {
    return m_list;
  }

  /**
   * For count 3 and list [a, b] this yields " [count=3;list=[a, b]] ".
   */
  public String toString() {
    StringBuffer str = new StringBuffer();
    str.append(" [count=");
    str.append(getCount());
    str.append(";list=");
    str.append(getList());
    str.append("] ");

    return str.toString();
  }
  
}
