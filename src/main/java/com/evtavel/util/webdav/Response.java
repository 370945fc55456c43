package com.evtavel.util.webdav;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Basic HTTP/WebDAV response, holding an href, a status line and a set of
 * properties.
 */
public class Response implements Serializable {

    //--- PRIVATE CONSTANTS AND VARIABLES -------------------------------------

    private String m_sHref;
    private HashMap m_properties;
    private String m_sStatusLine;

    //--- CONSTRUCTORS --------------------------------------------------------

    /**
     * Not for public consumption.
     */
    public Response() {
        // Starts with an empty map, so getProperties and addProperty work before any property is
        // added.
        m_properties = new HashMap();
    }

    /**
     * Assigns the HTTP status line.
     */
    /* package private */
    void setStatusLine(String sStatusLine) {
        m_sStatusLine = sStatusLine;
    }

    /**
     * Creates a Response with the specified href, properties and status
     * line. A null properties map yields a Response without properties.
     */
    public Response(String sHref, Map properties, String sStatusLine) {
        if(properties == null) {
            m_properties = new HashMap();
        } else {
            // The caller's map is copied, so later changes to it do not affect this response.
            m_properties = new HashMap();
            m_properties.putAll(properties);
        }
        m_sHref = sHref;
        m_sStatusLine = sStatusLine;
    }

    //--- PUBLIC ACCESSORS (GETTERS & SETTERS) --------------------------------

    void setHref(String sHref) {
        m_sHref = sHref;
    }

    public String getHref() {
        return m_sHref;
    }

    /**
     * Obtains a <code>Map</code> containing <code>Property</code> objects
     * found in this response, keyed by the property namespace followed by
     * the property name.
     */
    public Map getPropertiesMap() {
        // Returns the live map, not a copy.
        return m_properties;
    }

    /**
     * Obtains a <code>Collection</code> of <code>Property</code>
     * objects obtained from a <code>PROPFIND</code> command. Note that the
     * Map given in <code>getPropertiesMap()</code> is the authoritative list
     * of all properties.
     */
    public Collection getProperties() {
        // A view backed by the map, in unspecified HashMap order.
        return m_properties.values();
    }

    /**
     * Obtains the <code>Property</code> object stored under the specified
     * key in this <code>Response</code> object, or null if there is none.
     *
     * @param sName The property key (namespace followed by property name)
     * @return      The property object
     */
    public Property getProperty(String sName) {
        return (Property) m_properties.get(sName);
    }

    /**
     * Adds a property to this Response. The object is added to an HashMap
     * indexed by the property namespace followed by the property name. An
     * existing Property with the same namespace and name is replaced.
     */
    void addProperty(Property prop) {
        // The key is the namespace then the name with no separator; "DAV:" and "displayname" give
        // "DAV:displayname". A null namespace appends the text "null".
        StringBuffer buf = new StringBuffer(128);
        buf.append(prop.getNamespace());
        buf.append(prop.getName());
        m_properties.put(buf.toString(), prop);
    }

    /**
     * Returns the HTTP status line.
     *
     * @return HTTP status line
     */
    public String getStatusLine() {
        return m_sStatusLine;
    }


    private String extractPropName(String sProp) {
        // Returns the text after the first colon, so "D:href" gives "href". Without a colon the
        // input is returned as is.
        int index = sProp.indexOf(":");
        return (index >= 0) ? sProp.substring(index+1) : sProp;
    }

    /*
    * Returns the string representation of this object.
    *
    * @return String representation of this object
    */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Starts with Object's class name and identity hash, then adds href and status line.
        buffer.append(super.toString());
        buffer.append(" {");
        buffer.append("href=");
        buffer.append(m_sHref);
        buffer.append(";status line=");
        buffer.append(m_sStatusLine);
        buffer.append("}");

        return buffer.toString();
    }
}
