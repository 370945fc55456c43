/*
 * Stand-in for the vendor's JNDI context factory of the same name: it hands out the
 * in-memory context of stubs.naming.MemoryContextFactory.
 */
package com.netscape.server.jndi;

public class RootContextFactory extends stubs.naming.MemoryContextFactory
{
}
