package com.evtavel.util.ldap;

import javax.naming.NamingException;
import javax.naming.ldap.LdapContext;

/**
* Used to create an ldap connection. Used to separate generic interface from
* specific implementations.
*/
public interface ILdapConnectionFactory
    {
    /**
    * Connects to a server and returns the context on successful login.  The
    * default url is ldap://localhost:389.
    * @param sUsername the username
    * @param sPassword the password
    * @return an ldap context
    * @throws NamingException if there is an error connecting to the server
    */
    public LdapContext connect(String sUsername, String sPassword)  
    throws NamingException;
    
    /**
    * Connects to server and returns the context on successful login.
    * @param sUsername the username
    * @param sPassword the password
    * @param sServerURL the url in the format protocol://host:port
    * @return an ldap context
    * @throws NamingException if there is an error connecting to the server
    */
    public LdapContext connect(String sUsername, String sPassword, String sServerURL)
    throws NamingException;
    }
