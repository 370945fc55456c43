package com.evtavel.util;

import java.io.Serializable;
import java.util.Properties;

/**
 * ObjectPool class
 * Uses the IObjectCache interface to decide which objects to remove
 * and the IPoolableObjectFactory interface to create missing objects.
 */
class ObjectPool implements Serializable {

    public static String POLICY_LRU = "LRU";
    private int m_iCacheLimit = 0;
    /**
    * m_factory, an internal IPoolableObjectFactory reference
    */
    private IPoolableObjectFactory m_factory;
    /**
    * m_objectCache, an internal IObjectCache interface reference
    */
    private IObjectCache m_objectCache;

    /**
    * ObjectPool, the contructor for this class
    * @param factory the factory creating objects missing from the cache
    */
    public ObjectPool(IPoolableObjectFactory factory, int iCacheLimit, String sPolicy) {
        // Null or "LRU" in any case selects the LRU cache. No other policy value is handled here.
        if (sPolicy == null || sPolicy.equalsIgnoreCase(POLICY_LRU)) {
            m_objectCache = new LruCache(iCacheLimit);
        }
        m_factory = factory;
        m_iCacheLimit = iCacheLimit;
    }

    /**
     * Get the object back from the cache if it is there,
     * or create a new Object if it is not
     */
    public Object get(Properties props) {

        // The props object is the cache key. A null from the cache counts as a miss, so the
        // factory is called.
        Object cachedObject = m_objectCache.get(props);
        if (cachedObject != null) {
            return cachedObject;

        }
        // else create a new object
        else {
            // A new object is stored under the same key before flush. flush runs only after an
            // insert, never on a cache hit.
            cachedObject = m_factory.create(props);
            m_objectCache.put(props, cachedObject);

            // flush the cache
            m_objectCache.flush();
        }

        return cachedObject;
    }

    public void remove(Properties props)  {
        m_objectCache.remove(props);
    }

}
