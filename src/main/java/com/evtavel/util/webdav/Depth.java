package com.evtavel.util.webdav;

import java.util.LinkedList;

/**
 * Represents the "Depth" header value for webdav requests. This value is 
 * defined by the WebDAV specification. Please see the RFC for further details.
 * 
 * @see IWebdavStatusCode
 */
public class Depth {

    //--- PRIVATE CONSTANTS AND VARIABLES -------------------------------------

    private final static String  s_sHeader     = "Depth";
    /**
     * Must stay declared before the Depth constants below. Static fields initialize in textual
     * order, and each constructor call adds to this list.
     */
    private final static LinkedList s_values   = new LinkedList();

    public static final int         RESOURCE_ONLY_VALUE = 0;
    public static final int         RESOURCE_AND_IMMEDIATE_CHILDREN_VALUE = 1;

    /**
     * The negative value stands for the header text "infinity"; get(-1) returns INFINITY.
     */
    public static final int         INFINITY_VALUE    = -1;

    public static final Depth  RESOURCE_ONLY = new Depth(RESOURCE_ONLY_VALUE, "0");
    public static final Depth  RESOURCE_AND_IMMEDIATE_CHILDREN = new Depth(RESOURCE_AND_IMMEDIATE_CHILDREN_VALUE, "1");
    public static final Depth  INFINITY = new Depth(INFINITY_VALUE, "infinity");

    private String   m_sHeaderValue;
    private int      m_iValue;

    //--- CONSTRUCTORS --------------------------------------------------------

    /** 
     * Constructor.
     */
    protected Depth(int iValue, String sHeaderValue) {
        m_iValue = iValue;
        m_sHeaderValue = sHeaderValue;
        // Every instance, including subclass instances, registers itself here so that get can find
        // it.
        s_values.add(this);
    }

    //--- OVERRIDES: Object ---------------------------------------------------

    /**
     * Tests for equality between this object and another. The two objects
     * are considered equal if they both are instances of this class and
     * have the same <code>int</code> value.
     * @param o an instance of this class
     */
    public boolean equals(Object o) {
        if(o == null) return false;

        if(o instanceof Depth) {
            Depth depth = (Depth) o;
            // Only the int value is compared; the header text is ignored.
            return (depth.getValue() == m_iValue);
        }

        return false;
    }

    /** 
     * Returns a formatted string representation of this class, consisting
     * of: "&lt;header name&gt;: &lt;header value&gt;".
     */
    public String toString() {
        // For INFINITY this yields "Depth: infinity".
        StringBuffer buffer = new StringBuffer(64);
        buffer.append(Depth.s_sHeader);
        buffer.append(": ");
        buffer.append(getHeaderValue());
        return buffer.toString();
    }
    
    /**
     * Returns a <code>Depth</code> instance that matches the specified
     * <code>int</code> value.  If no value matches, <code>null</code>
     * will be returned.
     */
    public static Depth get(int iValue) {
        // Linear scan in creation order, where the first match wins. A value such as 2 has no
        // instance and yields null.
        for(int i=0; i<s_values.size(); i++) {
            Depth depth = (Depth) s_values.get(i);
            if(iValue == depth.getValue()) {
                return depth;
            }
        }
        
        return null;
    }

    //--- PUBLIC ACCESSORS (GETTERS & SETTERS) --------------------------------

    public int getValue() {
        return m_iValue;
    }

    /**
     * Obtains the value that is used in the WebDAV "Depth" header.
     */
    public String getHeaderValue() {
        return m_sHeaderValue;
    }
}
