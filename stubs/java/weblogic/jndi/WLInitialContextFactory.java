/*
 * Stand-in for the vendor's JNDI context factory of the same name: it hands out the
 * in-memory context of stubs.naming.MemoryContextFactory.
 */
package weblogic.jndi;

/**
 * No WebLogic server is contacted here.
 */
public class WLInitialContextFactory extends stubs.naming.MemoryContextFactory
{
}
