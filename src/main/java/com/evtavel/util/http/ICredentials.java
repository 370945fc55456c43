package com.evtavel.util.http;

/**
 * An interface that represents a set of credentials.
 *
 */
public interface ICredentials
{
    /**
     * Set the user identifier for authentication purposes.
     *
     * @param sUser the user identifier
     */
    public void setUserName (String sUser);


    /**
     * Return the user idenfifier  for authentication purposees.
     *
     * @return the user identifier for authentication purposes
     */
    public String getUserName ();


    /**
     * Set the password for authentication purposes
     *
     * @param sPassword the password for authentication purposes
     */
    public void setPassword (String sPassword);


    /**
     * Return the password for authentication purposes
     *
     * @return password the password for authentication purposes
     */
    public String getPassword ();

}
