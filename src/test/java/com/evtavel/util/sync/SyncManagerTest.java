/*
 * Tests SyncManager.synchronize against two HashMaps that act as the two systems, each keyed by
 * record id. Record implements ISyncable on top of these maps: getPeer looks the peer id up in the
 * other map, and delete removes the record from its own map. synchronizeTo copies the value across
 * and links both sides, creating the peer when none is given. pair builds an already-synced pair,
 * and each test then edits or deletes one side to set up a case. After synchronising, the tests
 * check the maps directly, and check that conflicts come back as ConflictResults that can be
 * resolved toward either side.
 */
package com.evtavel.util.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/**
 * Two sets of records, as a caller keeps them, synchronised with each outcome.
 */
public class SyncManagerTest
{
  /** A record of one of two systems; synced records know the id of their peer in the other system. */
  static class Record implements ISyncable
  {
    /**
     * m_system holds this record and m_otherSystem holds its peer. A null m_sPeerId means the
     * record was never synced. The tests set m_bChanged to mark an edit, and synchronizeTo clears
     * it on both sides.
     */
    final Map m_system;
    Map m_otherSystem;
    final String m_sId;
    String m_sValue;
    String m_sPeerId;
    boolean m_bChanged;

    Record(Map system, Map otherSystem, String sId, String sValue)
    {
      m_system = system;
      m_otherSystem = otherSystem;
      m_sId = sId;
      m_sValue = sValue;
      system.put(sId, this);
    }

    public Object getObject()
    {
      return m_sValue;
    }

    public ISyncable getPeer()
    {
      // A peer id whose record has since been deleted yields null, so a synced record with no peer
      // is how a deletion on the other side shows up.
      return null == m_sPeerId ? null : (ISyncable) m_otherSystem.get(m_sPeerId);
    }

    public Object getID()
    {
      return m_sId;
    }

    public void delete()
    {
      m_system.remove(m_sId);
    }

    public boolean hasBeenSynced()
    {
      return null != m_sPeerId;
    }

    public boolean hasChangedSinceLastSync()
    {
      return m_bChanged;
    }

    public void synchronizeTo(ISyncable syncable)
    {
      Record peer = (Record) syncable;
      if (null == peer)
      {
        // A new peer registers itself in the other map under this id plus a prime; for example,
        // "f" in m_one gets "f'" in m_two.
        peer = new Record(m_otherSystem, m_system, m_sId + "'", m_sValue);
      }
      peer.m_sValue = m_sValue;
      peer.m_sPeerId = m_sId;
      peer.m_bChanged = false;
      m_sPeerId = peer.m_sId;
      m_bChanged = false;
    }
  }

  private final Map m_one = new HashMap();
  private final Map m_two = new HashMap();

  private Record pair(String sId, String sValue)
  {
    Record record = new Record(m_one, m_two, sId, sValue);
    record.synchronizeTo(null);
    return record;
  }

  private Record peer(Record record)
  {
    return (Record) record.getPeer();
  }

  private List synchronize(int iPreference) throws SyncException
  {
    // The values are copied into lists first because synchronising deletes and creates records in
    // these maps, and a HashMap's own iterators are fail-fast under such changes.
    return SyncManager.synchronize(new ArrayList(m_one.values()).iterator(), new ArrayList(m_two.values()).iterator(), iPreference);
  }

  @Test
  public void changesNewAndDeletedRecordsFlowBothWays() throws Exception
  {
    Record changedInOne = pair("a", "a1");
    changedInOne.m_sValue = "a2";
    changedInOne.m_bChanged = true;
    Record changedInTwo = pair("b", "b1");
    peer(changedInTwo).m_sValue = "b2";
    peer(changedInTwo).m_bChanged = true;
    Record deletedInTwo = pair("c", "c1");
    peer(deletedInTwo).delete();
    Record deletedInOne = pair("d", "d1");
    Record orphan = peer(deletedInOne);
    deletedInOne.delete();
    Record unchanged = pair("e", "e1");
    new Record(m_one, m_two, "f", "f1");
    new Record(m_two, m_one, "g", "g1");

    // With preference 0, none of these cases produces a conflict.
    assertTrue(synchronize(0).isEmpty());
    assertEquals("a2", peer(changedInOne).m_sValue);
    assertEquals("b2", changedInTwo.m_sValue);
    // A synced record whose peer was deleted is deleted as well, and likewise for the orphan on
    // the other side.
    assertFalse(m_one.containsKey("c"));
    assertFalse(m_two.containsKey(orphan.m_sId));
    assertEquals("e1", peer(unchanged).m_sValue);
    assertEquals("f1", ((Record) m_two.get("f'")).m_sValue);
    assertEquals("g1", ((Record) m_one.get("g'")).m_sValue);
    // m_one ends with a, b, e, f and g' (c is gone), and m_two with a', b', e', f' and g (the
    // orphan d' is gone): 5 records each.
    assertEquals(5, m_one.size());
    assertEquals(5, m_two.size());
  }

  @Test
  public void conflictsAreResolvedAsChosen() throws Exception
  {
    Record bothChanged = pair("a", "a1");
    bothChanged.m_sValue = "one";
    bothChanged.m_bChanged = true;
    peer(bothChanged).m_sValue = "two";
    peer(bothChanged).m_bChanged = true;
    Record changedButDeleted = pair("b", "b1");
    changedButDeleted.m_bChanged = true;
    peer(changedButDeleted).delete();

    // Both edited sides and an edit against a deleted peer each give one conflict.
    List conflicts = synchronize(0);
    assertEquals(2, conflicts.size());
    ConflictResult both = (ConflictResult) conflicts.get(0);
    ConflictResult deleted = (ConflictResult) conflicts.get(1);
    // The list order is not assumed; the delete conflict is the one whose second syncable is null.
    if (null != deleted.getSyncable2())
    {
      both = deleted;
      deleted = (ConflictResult) conflicts.get(0);
    }
    // Resolving toward side 2 copies "two" back into the first system.
    both.resolve(2);
    assertTrue(both.isResolved());
    assertEquals("two", bothChanged.m_sValue);
    assertNull(deleted.getSyncable2());
    // Resolving toward side 1 recreates the deleted peer from "b1" under "b'".
    deleted.resolve(1);
    assertEquals("b1", ((Record) m_two.get("b'")).m_sValue);

    bothChanged.m_sValue = "three";
    bothChanged.m_bChanged = true;
    peer(bothChanged).m_bChanged = true;
    // Both sides are marked changed again, but with preference 1 no conflict comes back and the
    // value of the first system, "three", reaches the peer.
    assertTrue(synchronize(1).isEmpty());
    assertEquals("three", peer(bothChanged).m_sValue);
  }
}
