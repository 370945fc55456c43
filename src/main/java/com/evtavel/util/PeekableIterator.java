package com.evtavel.util;

import java.io.Serializable;
import java.util.Iterator;

/**
 * A class that implements the Iterator interface but also can peek at
 * the next element without moving the iterator.
 */
public class PeekableIterator implements Iterator, Serializable {

    private Iterator m_it;
    /**
     * Null marks "nothing peeked". A null element peeked from the underlying iterator is not held,
     * so the next call to next() moves past it.
     */
    private Object m_next;

    /**
     * The constructor, that wraps the given Iterator.
     */
    public PeekableIterator(Iterator it) {
        super();
        m_it = it;
        m_next = null;
    }

    /**
     * True if a peeked value is pending or the underlying Iterator has more.
     */
    public boolean hasNext() {
        return null != m_next || m_it.hasNext();
    }

    /**
     * Returns the peeked value if any, otherwise the next value of the
     * underlying Iterator.
     */
    public Object next() {
        if (null != m_next) {
            Object retVal = m_next;
            m_next = null;
            return retVal;
        } else {
            return m_it.next();
        }
    }

    /**
     * Peek at the next value from the underlying iterator without readvancing
     * the iterator.
     */
    public Object peek() {
        if (null == m_next) {
            // Throws as Iterator.next() would when the underlying iterator is exhausted.
            m_next = m_it.next();
        }
        return m_next;
    }

    /**
     * The Iterator.remove() method off the underlying Iterator.
     */
    public void remove() {
        // After peek() the underlying iterator has already moved to the peeked element, so this
        // removes that element.
        m_it.remove();
    }
}
