/*
 * Child object in the sample graph. Because it implements IPersistable, fields of this type are
 * decomposable under FixedFieldGraphConfiguration.
 */
package com.evtavel.ejb.persistence;

import com.evtavel.ejb.IPersistable;

import java.io.Serializable;
import java.util.Date;

/**
 * Test class.
 */

public
class TestClass2
    implements IPersistable, Serializable
{
  public Date m_dateField;
  private long m_lLongField;
  public byte[] m_byteArray;


  public TestClass2() {
  }

  public TestClass2(Date dateField, long lLongField, byte[] byteArray) {
    m_dateField = dateField;
    m_lLongField = lLongField;
    m_byteArray = byteArray;
  }
}
