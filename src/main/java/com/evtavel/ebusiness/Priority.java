package com.evtavel.ebusiness;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <p>Represents a pre-defined Priority property value</p>
 * <p>Each Priority value can have a different name for use in the user interface,
 * as opposed to what is stored in the database.</p>
 * <p>Priority objects cannot be instantiated outside this class because
 * the available choices are pre-defined.</p>
 * @see EBusinessResources
 */
public class Priority implements java.lang.Comparable, Serializable {

    // priority values
    private String  m_sKey; 
    private int     m_iStoreValue; 

    // static list of priorities
    private static List m_priorities = Collections.synchronizedList(new LinkedList());
        

    /**
     *  constants defined as convenient mappings for commonly used values
     */
    public static final int VALUE_HIGH      = 1;
    public static final int VALUE_MEDIUM    = 5;
    public static final int VALUE_LOW       = 9;
    public static final int VALUE_UNDEFINED = 0;

    /* pre-defined priorities types */
    public static final Priority HIGH        = new Priority( "priority.high.name",      VALUE_HIGH   );
    public static final Priority MEDIUM      = new Priority( "priority.medium.name",    VALUE_MEDIUM );
    public static final Priority LOW         = new Priority( "priority.low.name",       VALUE_LOW  );
    public static final Priority UNDEFINED   = new Priority( "priority.undefined.name", VALUE_UNDEFINED  );

    /**
     * Registers each instance in m_priorities. The list is declared above the constants because
     * static initialisers run in textual order, and it would otherwise still be null here.
     */
    private Priority(String sKey, int iStoreValue) {
        m_sKey        = sKey;
        m_iStoreValue = iStoreValue;
        m_priorities.add(this);
    }
        
    /** gets the value of the Priority to be displayed in a GUI */
    public String getName() {
        return EBusinessResources.i().getString(m_sKey);
    }

    /** gets the value of the Priority to be displayed in a GUI with a specific locale */
    public String getName(Locale locale) {
        return EBusinessResources.i(locale).getString(m_sKey);
    }

    /** gets the value of the Priority to be stored in a database */
    public int getStoreValue() {
        return m_iStoreValue;
    }
    
    /** 
     *  gets the priority from the internal integer representation
     *  @return the requested priority, or null if it's not found
     */
    public static Priority get(int iStoreValue) {
        // Returns the first priority whose store value matches, e.g. 5 gives MEDIUM. Values other
        // than 0, 1, 5 and 9 give null.
        Iterator it = m_priorities.iterator();
        Priority priority = null;
        
        while (it.hasNext() ) {
            priority = (Priority) it.next();
            if (priority.getStoreValue() == iStoreValue) {
                return priority;
            }
        }
        return null;
    }

    /**
     *  returnes the list of available Priorities.
     *  @return Unmodifiable list of available Priorities
     */
    public static List getPriorities() {
        // Gives the same view as getList(). Both wrap the live list rather than a copy.
        return Collections.unmodifiableList( m_priorities );
    }
    
     /** gets the list of all available Priorities */
    public static List getList() {
        return Collections.unmodifiableList(m_priorities);
    }

    /** @see java.lang.Object#equals(java.lang.Object) */
    public boolean equals(Object object) {
        // Two priorities are equal when their store values match, consistent with hashCode and
        // with compareTo returning 0.
        if (object == null || ! (object instanceof Priority) ) {
            return false;
        }
        Priority priority = (Priority) object;
        if (priority == null) {
            return false; 
        }

        if (priority.getStoreValue() == getStoreValue()) {
            return true;
        }
        return false;
    }
    /** @see java.lang.Comparable#compareTo(java.lang.Object) */
    public int compareTo(Object object) {
        // A null or non-Priority argument compares as equal (0) rather than throwing.
        if (object == null || ! (object instanceof Priority) ) {
            return 0;
        }
        Priority priority = (Priority) object;
        // The comparison is reversed on store value, so natural order runs from largest to
        // smallest: sorting gives LOW (9), MEDIUM (5), HIGH (1), UNDEFINED (0).
        if (getStoreValue() < priority.getStoreValue() ) {
            return 1;
        } else if (getStoreValue() > priority.getStoreValue()) {
            return -1;
        } else {
            return 0;
        }
    }

    /** @see Object#hashCode() */
    public int hashCode() {
        return m_iStoreValue;
    }

    /** @see Object#toString() */
    public String toString() {
        return toString(Locale.getDefault());
    }

    /** @see Object#toString() */
    public String toString(Locale locale) {
        return EBusinessResources.i(locale).getString(m_sKey);
    }
}
