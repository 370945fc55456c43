package com.evtavel.ebusiness;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <p>Represents a pre-defined SortOrder property value</p>
 * <p>Each SortOrder value can have a different name for use in the user interface,
 * as opposed to what is stored in the database.</p>
 * <p>SortOrder objects cannot be instantiated outside this class because
 * the available choices are pre-defined.</p>
 * @see EBusinessResources
 */
public class SortOrder implements Serializable {
    private String m_sKey;
    private int    m_iStoreValue;

    public static List s_values = Collections.synchronizedList(new LinkedList());

    /** pre-defined sort order types */
    public static final SortOrder NONE       = new SortOrder( "sort_order.none.name",       0);
    public static final SortOrder ASCENDING  = new SortOrder( "sort_order.ascending.name",  1);
    public static final SortOrder DESCENDING = new SortOrder( "sort_order.descending.name", 2);

    
    /**
     * Registers each instance in s_values. The list is declared above the constants because static
     * initialisers run in textual order, and it would otherwise be null here.
     */
    private SortOrder(String sKey, int iStoreValue) {
        m_sKey        = sKey;
        m_iStoreValue = iStoreValue;
        s_values.add(this);
    }
        
    /** gets the value of the SortOrder to be displayed in a GUI */
    public String getName() {
        return EBusinessResources.i().getString(m_sKey);
    }

    /** gets the value of the SortOrder to be displayed in a GUI with a specific locale */
    public String getName(Locale locale) {
        return EBusinessResources.i(locale).getString(m_sKey);
    }

    /** gets the value of the sort order to be stored in a database */
    public int getStoreValue() {
        return m_iStoreValue;
    }
    
    /** 
     *  gets the sort order from the internal integer representation
     *  @return the requested sort order, or null if it's not found
     */
    public static SortOrder get(int iStoreValue) {
        // Returns the first match in declaration order: 0 gives NONE, 1 ASCENDING, 2 DESCENDING,
        // and anything else null.
        Iterator it = s_values.iterator();
        SortOrder sortOrder = null;
        
        while (it.hasNext() ) {
            sortOrder = (SortOrder) it.next();
            if ( iStoreValue == sortOrder.getStoreValue()) {
                return sortOrder;
            }
        }
        return null;
    }

    /** 
     *  gets the sort order from the name that would be displayed to the user.
     *  @return the requested sort order, or null if it's not found
     */
    public static SortOrder get(String sName) {
        // Compares against names localised for the default locale, ignoring case, so a name taken
        // from another locale may not match. A null sName yields null.
        Iterator it = s_values.iterator();
        SortOrder sortOrder = null;
        
        while (it.hasNext() ) {
            sortOrder = (SortOrder) it.next();
            // The null check skips entries whose name resolves to null instead of throwing.
            if (sortOrder.getName() != null && sortOrder.getName().equalsIgnoreCase( sName )) {
                return sortOrder;
            }
        }
        return null;
    } 

    /** gets the list of all available sort orders */
    public static List getList() {
        return Collections.unmodifiableList(s_values);
    }

    /** @see Object#equals(java.lang.Object) */
    public boolean equals(Object object) {
        // Equality and hashCode both rest on the store value alone, so they stay consistent. A
        // null argument fails the instanceof test.
        if (!(object instanceof SortOrder )) {
            return false;
        }

        SortOrder sortOrder = (SortOrder) object;
        if (sortOrder.getStoreValue() != this.getStoreValue()) {
           return false;
        }
        return true;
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
        return getName(locale);
    }
}
