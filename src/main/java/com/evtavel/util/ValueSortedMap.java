package com.evtavel.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A HashMap whose key and entry views are ordered by value,
 * case-insensitively.
 */
public class ValueSortedMap extends HashMap implements Serializable
{
  /**
   * Returns a set view of the keys contained in this map.
   */
  public Set keySet()
  {
    /**
     * Populate the list with values, in alphabetical order.
     */
    Set entrySet = entrySet();

    // A fresh copy is built on every call; adding to or removing from it never changes the map.
    Set set = new StandardSet(this);
    Iterator i = entrySet.iterator();
    while (i.hasNext())
    {
      Map.Entry entry = (Map.Entry) i.next();
      set.add(entry.getKey());
    }

    return set;
  }


  /**
   * Returns a set view of the mappings contained in this map.
   */
  public Set entrySet()
  {
    Set entrySet = super.entrySet();
    // Collections.sort needs a List. The sort is stable, so entries whose values compare equal
    // keep their hash order.
    List list = new LinkedList(entrySet);
    Collections.sort(list, new ValueComparator());
    Set set = new StandardSet(this);
    // StandardSet keeps insertion order, which is what preserves the sorted order.
    set.addAll(list);
    return set;
  }

  /**
   * Orders map entries by their String values, ignoring case; null values
   * sort first.
   */
  static class ValueComparator implements Comparator
  {
    public ValueComparator()
    {
    }

    /**
     * Values must be Strings or the casts throw ClassCastException. If either entry is null the
     * result is -1.
     */
    public int compare(Object o1, Object o2)
    {
      int iResult = -1;

      if (null != o1 && null != o2)
      {
        Map.Entry firstEntry = (Map.Entry) o1;
        Map.Entry secondEntry = (Map.Entry) o2;
        String sFirstValue = (String) firstEntry.getValue();
        String sSecondValue = (String) secondEntry.getValue();
        if (null == sFirstValue && null == sSecondValue)
        {
          iResult = 0;
        }
        else if (null == sFirstValue && null != sSecondValue)
        {
          iResult = -1;
        }
        else if (null != sFirstValue && null == sSecondValue)
        {
          iResult = 1;
        }
        else
        {
          // toUpperCase uses the default locale, so the order of non-ASCII letters can vary by
          // platform.
          iResult = sFirstValue.toUpperCase().compareTo(sSecondValue.toUpperCase());
        }
      }

      return iResult;
    }

    public boolean equals(Object obj)
    {
      return false;
    }
  }


  /**
   * List-backed set: add does not check for duplicates, which is fine here because keys and
   * entries are already unique.
   */
  static class StandardSet extends AbstractSet
  {
    private List m_list;
    final private ValueSortedMap owner;

    public StandardSet(ValueSortedMap owner)
    {
      super();
      this.owner = owner;

      m_list = Collections.synchronizedList(new LinkedList());

      return;
    }


    public boolean add(Object o)
    {
      return m_list.add(o);
    }


    public int size()
    {
      return m_list.size();
    }


    public Iterator iterator()
    {
      return m_list.iterator();
    }
  }

}
