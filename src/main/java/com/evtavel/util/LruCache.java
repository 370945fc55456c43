package com.evtavel.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This is a Least-Recently-Used cache.
 *
 */
public class LruCache implements IObjectCache, Serializable
{
    // Max size of cache.
    private int m_iCacheLimit;

    // Cache of objects.
    private HashMap m_objectCache;

    // Access queue for least recently used (LRU) algorithm.  If you've
    // used an object, you move it to the end of the list.  When the cache
    // is flushed, the first n items are removed, where n is the amount by
    // which the cache size exceeds the cache limit.
    private LinkedList m_lruCache;

    /**
     * Create an object cache with maximum number of n objects.
     * @param iCacheLimit
     */
    public LruCache(int iCacheLimit)
    {
        m_iCacheLimit = iCacheLimit;
        init();
    }

    /**
     * Initialize the map and list.
     */
    private void init()
    {
        m_objectCache = new HashMap();
        m_lruCache = new LinkedList();
    }

    /**
     * Set the size limit of the cache when the cache gets updated.
     * @param iCacheLimit
     */
    public synchronized void setCacheLimit(int iCacheLimit)
    {
        m_iCacheLimit = iCacheLimit;
        // Lowering the limit evicts at once. Raising it removes nothing.
        flush();
    }

    /**
     * Gets the maximum size of the cache.
     * @return Maximum size
     */
    public int getCacheLimit()
    {
        return m_iCacheLimit;
    }

    /**
     * Get cached object for given key.  Bumps object in hit set.
     *
     * @param key The caching key of the object to retrieve.
     * @return The object for key or null if it is not cached.
     */
    public synchronized Object get(Object key)
    {
        // Only a non-null value is bumped. A key stored with a null value reads as a miss and
        // keeps its place.
        Object cachedObject = m_objectCache.get(key);
        if (null != cachedObject)
        {
            // Not recently used.
            m_lruCache.remove(key);
            
            // Recently used -- move to the back of the
            // list where the oldest unused items are
            // at the beginning when it's time for a flush().
            m_lruCache.add(key);
        }
        return cachedObject;
    }

    /**
     * Adds object to end of hit set.
     *
     * @param key The caching key of the object to store in the cache
     * @param value The object to be cached
     */
    public synchronized void put(Object key, Object value)
    {
        // A limit of zero or less makes put store nothing and flush evict nothing.
        if (m_iCacheLimit > 0)
        {
            // Remove object from set. This is a relatively expensive call, but I don't
            // care because I want to keep out duplicates.  Means I won't have to make a
            // containment check first.  If it's not in the queue, then nothing happens,
            // and I just waste the time for searching the queue for the thing to remove.
            m_lruCache.remove(key);
            
            // Add the object to the end of the cache, meaning it is the most recently
            // used from the hash, but also guaranteeing that you don't have
            // too many copies of the object in the queue.
            m_lruCache.add(key);
            // The list holds each key of the map exactly once, least recent at the head. put
            // itself never evicts, so the map can exceed the limit until flush or setCacheLimit
            // runs.
            m_objectCache.put(key, value);
        }
    }

    /**
     * Flush the items from the set that have not been used in the longest time.
     */
    public synchronized void flush()
    {
        int iCacheSize = m_objectCache.size();
        if ((m_iCacheLimit > 0) && (iCacheSize > m_iCacheLimit))
        {
            // Number of items to remove.
            int iToRemove = iCacheSize - m_iCacheLimit;

            for (int i = 0; i < iToRemove; i++)
            {
                // The list and the map hold the same keys, so a head exists for every removal
                // counted here. Each remove shrinks both by one.
                Object keyToRemove = m_lruCache.get(0);
                if (null != keyToRemove)
                {
                    remove(keyToRemove);
                }
            }
        }
    }

    /**
     * Clears the cache.
     */
    public synchronized void clear()
    {
        m_objectCache.clear();
        m_lruCache.clear();
    }

    /**
     * Removes given object from cache and hit list.
     *
     * @param keyToRemove The caching key of the object to remove
     */
    public synchronized void remove(Object keyToRemove)
    {
        // Both collections are updated together to keep them in step. The list removal is a linear
        // scan.
        m_objectCache.remove(keyToRemove);
        m_lruCache.remove(keyToRemove);
    }

    /**
     * Gets the size of the cache.
     * @return Size of cache
     */
    public synchronized int getSize()
    {
        return m_objectCache.size();
    }
    
}
