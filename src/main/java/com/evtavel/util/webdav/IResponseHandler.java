package com.evtavel.util.webdav;

/**
 * Provides simple WebDAV XML response parsing services.
 */
public interface IResponseHandler {

    //--- PUBLIC METHODS ------------------------------------------------------

    /**
     * Begins a Response.
     */
    void startResponse();

    /**
     * Assigns the Response href. This value may be null.
     */
    void setHref(String sHref);

    /**
     * Assigns the Response status. This value may be null.
     */
    void setStatus(String sStatus);

    /**
     * Begins a Property.
     */
    void startProperty(String sNamespace, String sName);

    /**
     * Adds a value for a property.
     */
    void addValue(String sValue);

    /**
     * Ends a Property.
     */
    void endProperty();

    /**
     * Ends the current Response.
     */
    void endResponse();
}
