package com.evtavel.util;

import java.util.ArrayList;

/**
 * This object pool gives a lot of flexibility in the creation of objects.  For
 * example, the objects could be placed into a JDBC connection pool that is
 * smart enough to search for objects to pick from that are in a good state,
 * or it could be any other object that would benefit from some sort of
 * resource pooling.
 */
public class ObjectFactoryPool {

    private final static int DEFAULT_INITIAL_SIZE = 5;
    private final static int DEFAULT_MINIMUM_AVAILABLE_SIZE = 2;
    private final static int DEFAULT_INCREMENT_SIZE = 5;
    /**
     * Milliseconds the pool must stay more than half idle before put() drops objects.
     */
    private final static int REMOVE_TIME = 10000;

    private IObjectFactory m_objFactory;
    private ArrayList m_list;
    private PopulateThread m_populateThread;
    private int m_iIncrement;
    private int m_iMinimumAvailableSize;

    // if the number of objects is truly needed to grow beyond this limit, then
    // the thread to take them out will probably block this condition out again
    private long m_lStartOverflow;
    private int m_iWaiting;
    private int m_iInstanceCount;

    public ObjectFactoryPool(IObjectFactory factory) {
        this(factory, DEFAULT_INITIAL_SIZE, DEFAULT_MINIMUM_AVAILABLE_SIZE,
                DEFAULT_INCREMENT_SIZE);
    }

    public ObjectFactoryPool(IObjectFactory factory, int iInitialSize,
            int iMinimumAvailableSize, int iIncrement) {
        m_objFactory = factory;
        m_list = new ArrayList(iInitialSize);
        m_iIncrement = iIncrement;
        m_iMinimumAvailableSize = iMinimumAvailableSize;
        m_populateThread = new PopulateThread(this, iInitialSize);
        m_populateThread.start();
    }

    /**
     * Blocks while no object is idle and takes the most recently returned one. An interrupt is
     * swallowed and the loop checks the list again, so this only returns with an object.
     */
    public Object get() {
        synchronized (m_list) {
            int iSize;
            while (0 >= (iSize = m_list.size())) {
                // somewhat inefficient to hit this condition all the time...
                // but will certainly lessen as the instances get used.
                try {
                    m_iWaiting++;
                    m_list.wait(); // wait for an object to come back.
                } catch (InterruptedException ie) {
                    // ignore this
                }
            }
            Object obj = m_list.remove(--iSize);
            // iSize is now the idle count left. A refill starts only when that count is at or
            // below the minimum and no PopulateThread is running.
            if (iSize <= m_iMinimumAvailableSize &&
                    null == m_populateThread) {
                m_populateThread = new PopulateThread(this, m_iIncrement);
                m_populateThread.start();
            }
            return obj;
        }
    }

    /**
     * Returns an object and may shrink the pool. The pool counts as over-full when more than
     * m_iIncrement instances exist and fewer than half are checked out. For example, with 20
     * instances and 12 idle, 8 are out and 8 < 10. The first such put records the time. Only a
     * later put that still finds the pool over-full after REMOVE_TIME drops m_iIncrement / 2
     * objects from the end, for example 5 when the increment is 10. Any put that finds the pool
     * not over-full clears the timer.
     */
    public void put(Object obj) {
        synchronized (m_list) {
            m_list.add(obj);
            int iSize = m_list.size();
            if (m_iInstanceCount > m_iIncrement &&
                (m_iInstanceCount - iSize) < m_iInstanceCount / 2) {
                if (0 != m_lStartOverflow) {
                    if (REMOVE_TIME < System.currentTimeMillis() -
                        m_lStartOverflow) {
                        int iToRemove = m_iIncrement / 2;
                        for (int i = 0; i < iToRemove; i++) {
                            m_list.remove(--iSize);
                            m_iInstanceCount--;
                        }
                        m_list.trimToSize();
                        m_lStartOverflow = 0;
                    }
                } else {
                    m_lStartOverflow = System.currentTimeMillis();
                }
            } else {
                m_lStartOverflow = 0;
            }
            // One object was added, so waking one waiter in get() is enough.
            m_list.notify();
        }
    }

    /**
     * Creates iAdd objects per round until more than the minimum are idle, then clears the pool's
     * reference so a later get() can start another refill.
     */
    private static class PopulateThread extends Thread {

        private final ObjectFactoryPool  pool;
        private int i_iAdd;

        public PopulateThread(ObjectFactoryPool pool, int iAdd) {
            this.pool = pool;
            i_iAdd = iAdd;
        }

        public void run() {
            boolean bAddedEnough = false;
            while (!bAddedEnough) {
                for (int i = 0; i < i_iAdd; i++) {
                    // The factory is called outside the list lock, so slow creation does not block
                    // get() or put(). put() takes the lock itself.
                    pool.put(pool.m_objFactory.newInstance());
                    pool.m_iInstanceCount++;
                }
                int iSize;
                synchronized (pool.m_list) {
                    iSize = pool.m_list.size();
                }
                if (iSize > pool.m_iMinimumAvailableSize) {
                    bAddedEnough = true;
                }
            }
            pool.m_populateThread = null;
        }
    }

    private static class TestObjectFactory implements IObjectFactory {

        public Object newInstance() {
            try {
                // takes time to build new instance
                Thread.sleep(150);
            } catch (Exception e) { }
            return new ThreadUnsafeObject();
        }
    }

    /**
     * Throws if two threads are inside methodCall at once. main uses it to show that each pooled
     * object is held by one thread at a time.
     */
    public static class ThreadUnsafeObject  {

        private boolean m_bInHere;

        public void methodCall() {
            if (m_bInHere) {
                throw new RuntimeException("this should never happen");
            }
            m_bInHere = true;
            for (int i = 0; i < 1000000; i++) {
                // do nothing, just busy
            }
            m_bInHere = false;
        }

    }

    private static class TestObjectFactoryPoolThread extends Thread {

        private ObjectFactoryPool i_pool;

        public TestObjectFactoryPoolThread(ObjectFactoryPool pool) {
            i_pool = pool;
        }

        public void run() {
            for (int i = 0; i < 225; i++) {
                ThreadUnsafeObject obj = null;
                try {
                    obj = (ThreadUnsafeObject) i_pool.get();
                    obj.methodCall();
                } finally {
                    // Runs in finally, so the object goes back to the pool even when methodCall
                    // throws.
                    i_pool.put(obj);
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) { }
            }
            System.out.println("num threads = " + --m_iNumThreads);
        }
    }

    private static int m_iNumThreads;

    /**
     * Pool of 20 to start, minimum 5 idle, growing by 10. It starts one thread per second, up to
     * 100, and each thread does 225 get/put cycles 300 ms apart.
     */
    public static void main(String[] args) {
        try {
            ObjectFactoryPool pool = new ObjectFactoryPool(
                    new TestObjectFactory(), 20, 5, 10);
            for (int i = 0; i < 100; i++) {
                TestObjectFactoryPoolThread thr = new
                        TestObjectFactoryPoolThread(pool);
                thr.start();
                System.out.println("num threads = " + ++m_iNumThreads);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) { }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
