/*
 * Sample graph root used by PersistableFieldGraph.main. Under FixedFieldGraphConfiguration, the
 * field ending in PK is the primary key and m_testClass2 holds a child.
 */
package com.evtavel.ejb.persistence;

import java.io.Serializable;

/**
 * Test class.
 */

public
class TestClass1
    implements Serializable
{
  public String m_sStringFieldPK;
  public int m_iIntField;
  private boolean m_bBooleanField;
  public TestClass2 m_testClass2;

  public TestClass1() {
  }

  public TestClass1(String sStringFieldPK, int iIntField, boolean bBooleanField, TestClass2 testClass2) {
    m_sStringFieldPK = sStringFieldPK;
    m_iIntField = iIntField;
    m_bBooleanField = bBooleanField;
    m_testClass2 = testClass2;
  }
}
