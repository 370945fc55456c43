package com.evtavel.util.webdav;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides simple WebDAV XML response parsing services.
 */
public class DefaultResponseHandler30 implements IResponseHandler30 {

    //--- PRIVATE CONSTANTS AND VARIABLES -------------------------------------

    private LinkedList m_responses = new LinkedList();
    /**
     * startResponse must run before setHref, setStatus or startProperty, or those calls throw
     * NullPointerException.
     */
    private Response30 m_currentResponse;
    private Property m_currentProperty;

    //--- IMPLEMENTATION OF: IResponseHandler30 ---------------------------------

    /**
    * Begins a Response.
    */
    public void startResponse() {
        m_currentResponse = new Response30();
    }

    /**
     * Assigns the Response href. This value may be null.
     */
    public void setHref(String sHREF) {
        m_currentResponse.setHref(sHREF);
    }

    /**
     * Assigns the Response status. This value may be null.
     */
    public void setStatus(String sStatus) {
        m_currentResponse.setStatusLine(sStatus);
    }

    /**
     * Begins a Property.
     */
    public void startProperty(String sNamespace, String sName) {
        m_currentProperty = new Property(sNamespace, sName, null);
        // Attached at once, so endProperty has nothing left to do. A repeated namespace and name
        // replaces the earlier property.
        m_currentResponse.addProperty(m_currentProperty);
    }

    /**
     * Adds a value for a property.
     */
    public void addValue(String sValue) {
        m_currentProperty.addValue(sValue);
    }

    /**
     * Ends a Property.
     */
    public void endProperty() {
    }

    /**
     * Ends the current Response.
     */
    public void endResponse() {
        m_responses.add(m_currentResponse);
    }

    public List getResponses() {
        // Returns the handler's own list, not a copy, in the order endResponse was called.
        return m_responses;
    }
}
