/*
 * Reports the server name j2ee12 and the server class name that the ClassDetection base class uses
 * for this server.
 */
package com.evtavel.ejb.j2ee12;

import com.evtavel.ejb.ClassDetection;

public
class Detection
extends ClassDetection
{
    private static final String SERVER_NAME = "j2ee12";
    private static final String SERVER_CLASS =
    "com.sun.enterprise.server.J2EEServer";
    
    public
    String getName()
    {
    return SERVER_NAME;
    }
    
    protected
    String getClassName()
    {
    return SERVER_CLASS;
    }
}
