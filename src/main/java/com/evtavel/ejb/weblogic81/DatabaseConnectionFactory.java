package com.evtavel.ejb.weblogic81;

/**
 * DatabaseConnectionFactory
 */
public class DatabaseConnectionFactory extends com.evtavel.ejb.weblogic70.DatabaseConnectionFactory
{
}
