/*
 * Stand-in for the vendor's JNDI context factory of the same name: it hands out the
 * in-memory context of stubs.naming.MemoryContextFactory.
 */
package org.jnp.interfaces;

public class NamingContextFactory extends stubs.naming.MemoryContextFactory
{
}
