package com.evtavel.util.webdav;

import java.util.LinkedList;

/**
 * Provides simple WebDAV XML response parsing services. This is the default
 * <code>IResponseHandler</code> implementation. It should be used in the event
 * that special XML SAX handling is not required. If special property/attribute
 * handling is required, an alternate <code>IResponseHandler</code> should be
 * provided. This handler will simply capture Property names/namespaces and
 * values.
 * 
 * This handler also markes the following important assumptions:
 * - A multistatus response has multiple responses <br>
 * - A response has multiple properties (potentially of different namespaces)<br>
 * - A property can have multiple value<br>
 * 
 * @see IResponseHandler
 */
public class DefaultResponseHandler implements IResponseHandler {

    //--- PRIVATE CONSTANTS AND VARIABLES -------------------------------------

    private LinkedList m_responses = new LinkedList();
    /**
     * Set by startResponse. setHref, setStatus and startProperty dereference it, so calling them
     * before the first startResponse throws NullPointerException.
     */
    private Response m_currentResponse;
    private Property m_currentProperty;

    //--- IMPLEMENTATION OF: IResponseHandler ---------------------------------

    /**
    * Begins a Response.
    */
    public void startResponse() {
        m_currentResponse = new Response();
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
        // The property is attached to the response here rather than in endProperty, so values
        // added later still appear in it. A second property with the same namespace and name
        // replaces the first.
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
        // Only the object is stored; calling endResponse twice without startResponse adds the same
        // response twice.
        m_responses.add(m_currentResponse);
    }

    public LinkedList getResponses() {
        return m_responses;
    }
}
