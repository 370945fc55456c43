package com.evtavel.ejb.persistence;

import com.evtavel.ejb.EjbRuntimeProperties;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Provides structured (instance level) representation of <code>FieldGraph</code>, and retrieves instances
 * that have been decomposed into object graphs.
 *
 * @see FieldGraph
 */

public
class PersistableFieldGraph
    implements Serializable
{
  //////////////////////////////////////////////////////////////////////////
  // FIELDS

  /**
   * Graph correspondent to this structured instance representation
   */
  public FieldGraph m_fieldGraph;
  /**
   * Object graph instances aligned with field graph nodes
   */
  public Object[] m_instances;
  /**
   * Values from last load/store used to determine when a field has changed for storage
   */
  public Object[] m_lastStored;
  /**
   * Whether the matching last stored value is valid; used for change detection
   */
  public boolean[] m_lastStoredValid;
  /**
   * Instance in object graph that kicks off the navigation of the graph
   */
  public Object m_rootObject;

  /**
   * Access sequence number of the last retrieval; key of this instance in the LRU cache
   */
  private long m_lLastAccess;

  ///////////////////////////////////////////////////////////////////////////
  // STATIC

  /**
   * Used to cache root objects keyed (sorted) by access/use sequence.
   * Oldest (least recently used i.e. LRU) field graph instances
   * are expired from cache first.
   */
  private static TreeMap s_lruCache = new TreeMap();

  /**
   * Field graph instances keyed by root object
   */
  private static HashMap s_rootObjectCache = new HashMap();

  /**
   * This number increases monotonically and is used as a last access timestamp
   */
  private static long s_lNextId = 0;
  /**
   * Read once when the class loads. get evicts the oldest roots once more than this many are
   * cached.
   */
  private static int s_iCacheLimit = EjbRuntimeProperties.i().getInt("persistence.maxfieldgraphs");

  //////////////////////////////////////////////////////////////////////////
  // CONSTRUCTION

  private PersistableFieldGraph(Object rootObject) throws PersistenceException {
    // Must be set before resetRootObjects below, which starts its walk from this object.
    m_rootObject = rootObject;

    // fetch configuration object before use
    EjbRuntimePersistenceConfiguration.getRegisteredInstance();

    // FieldGraph is per class. The three per-node arrays are sized to its node count and indexed
    // by node.
    m_fieldGraph = FieldGraph.get(rootObject.getClass());
    m_instances = new Object[m_fieldGraph.m_iNodeCount];
    m_lastStored = new Object[m_fieldGraph.m_iNodeCount];
    m_lastStoredValid = new boolean[m_fieldGraph.m_iNodeCount];
    // Runs after the arrays exist, filling m_instances from the root object.
    resetRootObjects();
    resetLastStored();
  }

  //////////////////////////////////////////////////////////////////////////
  // METHODS

  public void setPrimaryKeyField(Object value) throws IllegalAccessException, PersistenceException {
    // Writes the key field on the instance that owns the primary key node. A null owner fails for
    // an instance field.
    m_fieldGraph.m_fields[m_fieldGraph.m_iPKNodeIndex].set(m_instances[m_fieldGraph.m_iPKNodeIndex], value);
  }

  public Object getPrimaryKey() throws IllegalAccessException {
    return m_fieldGraph.m_fields[m_fieldGraph.m_iPKNodeIndex].get(m_instances[m_fieldGraph.m_iPKNodeIndex]);
  }

  /**
   * An unknown node name, or a null owning instance, raises PersistenceException rather than a
   * reflection error.
   */
  public void setFieldByName(String sNodeName, Object value) throws PersistenceException, IllegalAccessException {
    Object nodeIndex = m_fieldGraph.m_nodeNameMap.get(sNodeName);

    if (null == nodeIndex) {
      throw new PersistenceException("setJavaFieldByName: unable to find node name " + sNodeName);
    }

    int iNodeIndex = ((Integer) nodeIndex).intValue();

    if (null == m_instances[iNodeIndex]) {
      throw new PersistenceException("setJavaFieldByName: unable to set field for " + sNodeName
    +
    " because its object instance is null");
    }

    m_fieldGraph.m_fields[iNodeIndex].set(m_instances[iNodeIndex], value);
  }

  public void resetRootObjects() throws PersistenceException {
    resetObjects(m_fieldGraph.m_rootIndices, m_rootObject);
  }

  /**
   * Walks depth first. Each listed node gets obj as its owner, and its children get the value of
   * that node's field. For a TestClass1 root, the nodes under m_testClass2 get the TestClass2
   * object.
   */
  public void resetObjects(int[] iNodeIndices, Object obj) throws PersistenceException {
    for (int i = 0; i < iNodeIndices.length; i++) {
      int j = iNodeIndices[i];
      m_instances[j] = obj;

      // Leaf nodes need no field read.
      if (0 == m_fieldGraph.m_children[j].length) {
        continue;
      }

      try {
        Object fieldValue = m_fieldGraph.m_fields[j].get(obj);

        // A null field value leaves no owner for the children. Their whole subtree is cleared, so
        // no node still points into an earlier object graph.
        if (null == fieldValue) {
          nullObjects(m_fieldGraph.m_children[j]);
          continue;
        }

        resetObjects(m_fieldGraph.m_children[j], fieldValue);
      } catch (IllegalAccessException iae) {
        throw new PersistenceException(iae);
      }
    }
  }

  /**
   * Set instances of the given nodes and their children to null
   */
  public void nullObjects(int[] iNodeIndices) {
    for (int i = 0; i < iNodeIndices.length; i++) {
      int j = iNodeIndices[i];
      m_instances[j] = null;

      if (0 == m_fieldGraph.m_children[j].length) {
        continue;
      }

      nullObjects(m_fieldGraph.m_children[j]);
    }
  }

  /**
   * Clears the last stored values
   */
  public void resetLastStored() {
    // Afterwards no node has a valid last stored value to compare against.
    for (int i = 0; i < m_fieldGraph.m_iNodeCount; i++) {
      m_lastStored[i] = null;
      m_lastStoredValid[i] = false;
    }
  }

  /**
   * Returns a PersistableFieldGraph instance for the given objectGraphRoot, with its node
   * instances populated from the given object graph.
   * <p/>
   * Instances are cached, and removed from the cache when they are not being used recently.
   */
  public synchronized static PersistableFieldGraph get(Object objectGraphRoot) throws PersistenceException {
    // Roots are looked up with their own equals and hashCode.
    PersistableFieldGraph instance = (PersistableFieldGraph) s_rootObjectCache.get(objectGraphRoot);
    // A number is taken on every call, hit or miss, so the returned instance always becomes the
    // most recently used.
    long lNextId = nextId();

    // On a hit the old sequence key is dropped first, keeping exactly one LRU entry per cached
    // root.
    if (null == instance) {
      instance = new PersistableFieldGraph(objectGraphRoot);
      s_rootObjectCache.put(objectGraphRoot, instance);
    } else
      s_lruCache.remove(new Long(instance.m_lLastAccess));

    instance.m_lLastAccess = lNextId;
    // The LRU map holds root objects, not instances. Eviction goes back through s_rootObjectCache.
    s_lruCache.put(new Long(lNextId), objectGraphRoot);

    // ensure that instance graph is pointing to correct object graph
    instance.resetObjects(instance.m_fieldGraph.m_rootIndices, objectGraphRoot);

    int iCacheSize = s_lruCache.size();

    // Example: with a limit of 100 and 101 entries, one entry is removed, the one with the lowest
    // sequence number. With a limit of 0, even the entry just added is evicted, and the instance
    // is returned uncached.
    if (iCacheSize > s_iCacheLimit) {
      // remove instances from cache, starting with first key (oldest timestamp)
      int iToRemove = iCacheSize - s_iCacheLimit;

      for (int i = 0; i < iToRemove; i++) {
        // The smallest Long key belongs to the least recently accessed root.
        Object keyToRemove = s_lruCache.firstKey();

        if (null != keyToRemove) {
          Object rootObjectToRemove = s_lruCache.get(keyToRemove);

          s_rootObjectCache.remove(rootObjectToRemove);
          s_lruCache.remove(keyToRemove);
        }
      }
    }

    return instance;
  }

  /**
   * Removes the field graph instance of the given root object from cache.
   * Returns true if one was cached.
   */
  public synchronized static boolean remove(Object rootObjectToRemove) {
    // Both maps are cleared together, so neither keeps an entry for this root.
    PersistableFieldGraph instance = (PersistableFieldGraph) s_rootObjectCache.get(rootObjectToRemove);

    if (null != instance) {
      s_lruCache.remove(new Long(instance.m_lLastAccess));
      s_rootObjectCache.remove(rootObjectToRemove);

      return true;
    }

    return false;
  }

  /**
   * Prints one line per node: its description, its instance and its last stored state.
   */
  public String toString() {
    StringWriter strWriter = new StringWriter();
    PrintWriter writer = new PrintWriter(strWriter);

    writer.println("root object: " + m_rootObject);

    for (int i = 0; i < m_fieldGraph.m_iNodeCount; i++) {
      writer.print(i + ": ");
      writer.print(m_fieldGraph.nodeToString(i));
      writer.print(";instance=");
      writer.print(m_instances[i]);
      writer.print(";last stored=");
      writer.print(m_lastStored[i]);
      writer.print(";last stored valid=");
      writer.print(m_lastStoredValid[i]);
      writer.println();
    }

    writer.flush();
    writer.close();

    return strWriter.toString();
  }

  /**
   * Returns the next access sequence number
   */
  public synchronized static long nextId() {
    // Post-increment, so the first call returns 0. It takes the class lock, the same lock as get
    // and remove.
    return s_lNextId++;
  }

  /**
   * Main entry point for testing.
   */
  public static void main(String[] args) {
    try {
      // The same array is shared by every TestClass2 built in the loop below.
      byte[] byteArray = new byte[4];

      byteArray[0] = 1;
      byteArray[1] = 2;
      byteArray[2] = 3;
      byteArray[3] = 4;

      int i = 0;

      // The loop never ends unless an exception is thrown. Every 1000 roots it prints free memory
      // and both cache sizes.
      while (true) {
        TestClass1 testClass1 = new TestClass1("string", 32, true,
            new TestClass2(new Date(), 64, byteArray));
        PersistableFieldGraph.get(testClass1);

        i++;

        if (0 == (i % 1000)) {
          System.out.println("num objects: " + i + ", free mem: "
              + Runtime.getRuntime().freeMemory() + " " + s_lruCache.size() + " " + s_rootObjectCache.size());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
