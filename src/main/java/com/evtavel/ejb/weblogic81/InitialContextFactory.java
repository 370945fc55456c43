package com.evtavel.ejb.weblogic81;

/**
 * InitialContextFactory
 */
public class InitialContextFactory extends com.evtavel.ejb.weblogic70.InitialContextFactory
{
}
