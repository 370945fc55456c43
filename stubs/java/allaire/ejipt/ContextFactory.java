/*
 * Stand-in for the vendor's JNDI context factory of the same name: it hands out the
 * in-memory context of stubs.naming.MemoryContextFactory.
 */
package allaire.ejipt;

public class ContextFactory extends stubs.naming.MemoryContextFactory
{
}
