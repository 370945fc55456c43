/*
 * Stand-in for the vendor's JNDI context factory of the same name: it hands out the
 * in-memory context of stubs.naming.MemoryContextFactory.
 */
package SaApi.jndi;

public class SaInitCtxFactory extends stubs.naming.MemoryContextFactory
{
}
