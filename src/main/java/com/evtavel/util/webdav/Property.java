package com.evtavel.util.webdav;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Container class for webdav property values. This class is able to hold
 * multiple values - most webdav clients will want to pluck the first value
 * as the value, but other values are available.
 */
public class Property implements Serializable {

    //--- PRIVATE CONSTANTS AND VARIABLES -------------------------------------

    private String m_sName;
    /**
     * Set only by the prefix-taking constructors; null otherwise.
     */
    private String m_sNamespacePrefix;
    private String m_sNamespace;
    /**
     * Keeps the first value even after more are added. Once m_values exists, it repeats this value
     * at index 0.
     */
    private String m_sFirstValue;
    private LinkedList m_values;
    private HashMap m_attributes;
    private boolean m_bMultiValue = false;
    private boolean m_bRemove = false;

    private static final LinkedList EMPTY_LIST = new LinkedList();
    /**
     * One map is shared by every Property without attributes. getAttributes returns it, so callers
     * must only read it.
     */
    private static final HashMap EMPTY_MAP = new HashMap();
    private static final String[] EMPTY_ARRAY = new String[0];

    //--- CONSTRUCTORS --------------------------------------------------------

    /**
     * Not for public use.
     */
    private Property() {
    }

    /**
     * Creates a Property instance with the specified attributes.
     */
    public Property(
    String sNamespacePrefix, String sNamespace, String sName, Map attributes, String sValue) {
        // The prefix is set after delegating because the four-argument constructor takes none.
        this(sNamespace, sName, attributes, sValue);
        m_sNamespacePrefix = sNamespacePrefix;
    }


    /**
     * Creates a Property instance with the specified attributes.
     */
    public Property(
    String sNamespacePrefix, String sNamespace, String sName, Map attributes, String sValue, boolean bMultiValue) {
        this(sNamespacePrefix, sNamespace, sName, attributes, sValue);
        m_bMultiValue = bMultiValue;
    }

    /**
     * Creates a Property instance with the specified attributes.
     */
    public Property(String sNamespace, String sName, Map attributes, String sValue) {
        this(sNamespace, sName, sValue);

        // The caller's map is copied, so later changes to it do not reach this property. Null
        // leaves m_attributes unset until addAttribute.
        if(attributes != null) {
            m_attributes = new HashMap();
            m_attributes.putAll(attributes);
        }
    }

    /**
     * Creates a Property instance with the specified information. The
     * single <code>String</code> in this property is considered the
     * first value.
     */
    public Property(String sNamespace, String sName, String sValue) {
        m_sNamespace = sNamespace;
        m_sName = sName;
        m_sFirstValue = sValue;
    }

    //--- PUBLIC METHODS ------------------------------------------------------

    /** Used for prop-patch. */
    public void setRemove(boolean bRemove) {
        m_bRemove = bRemove;
    }

    /** Used for prop-patch. */
    public boolean isRemove() {
        return m_bRemove;
    }

    //--- PUBLIC ACCESSORS (GETTERS & SETTERS) --------------------------------

    /**
     * Obtains the name of this Property.
     */
    public String getName() {
        return m_sName;
    }

    /**
     * Obtains the namespace of this Property.
     */
    public String getNamespace() {
        return m_sNamespace;
    }

    /**
     * Obtains the namespace prefix of this Property.
     */
    public String getNamespacePrefix() {
        return m_sNamespacePrefix;
    }

    /**
     * Obtains the flag indicating whether this Property is treated as
     * multi-valued.
     */
    public boolean isMultiValue() {
        return m_bMultiValue;
    }

    public void setMultiValue(boolean bMultiValue) {
        m_bMultiValue = bMultiValue;
    }

    /**
     * Obtains the first value in this Property, or NULL if this
     * Property contains no values.
     */
    public String getValue() {
        return m_sFirstValue;
    }

    /**
     * Obtains an array containing all of the values in this Property.
     * This array may be empty, but it will never be NULL.
     */
    public String[] getValues() {
        // Once a second value has been added, the list holds all values, the first included.
        if(null != m_values) {
            String[] values = new String[m_values.size()];
            return (String[]) m_values.toArray(values);
        }
        if(null != m_sFirstValue) {
            return new String[] {m_sFirstValue};
        }
        return EMPTY_ARRAY;
    }

    /**
     * Adds a value to this Property. There is no restriction on the number
     * of values that may reside in a single Property.
     */
    public void addValue(String sValue) {
        // Example: addValue("a") then addValue("b") gives getValue() "a" and getValues()
        // {"a","b"}. Adding null while no first value exists leaves it null, so the next value
        // becomes first.
        if(null == m_sFirstValue) {
            m_sFirstValue = sValue;
        } else {
            if(null == m_values) {
                m_values = new LinkedList();
                m_values.add(m_sFirstValue);
                m_values.add(sValue);
            } else {
                m_values.add(sValue);
            }
        }
    }

    /**
     * Obtains a Map containing Attributes for this Property.
     */
    public Map getAttributes() {
        return null == m_attributes ? EMPTY_MAP : m_attributes;
    }

    /**
     * Adds the specified attribute to this Property. Attributes are
     * name/value pairs applied to the webdav property.
     */
    public void addAttribute(String sKey, String sValue) {
        if(m_attributes == null) {
            m_attributes = new HashMap();
            m_attributes.put(sKey, sValue);
        } else {
            m_attributes.put(sKey, sValue);
        }
    }
}
