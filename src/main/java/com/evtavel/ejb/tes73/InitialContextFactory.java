package com.evtavel.ejb.tes73;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.IInitialContextFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.RuntimeProperties;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>A J2EE component that is running in a J2ee compliant container needs
 * to know how to create an initial context for accessing certain
 * global, local, EJB,... resources.  The <code>InitialContextFactory</code>
 * object provides the container specific context information needed to create
 * that initial context.</p>
 *
 * <p>Implementations of this interface must know how to create an
 * initial context using the following method:</p>
 * <pre><code>
 *     public InitialContext createInitialContext(ILocator locator, RuntimeProperties runtimeProperties) throws NamingException;
 * </code></pre>
 */
public class InitialContextFactory implements IInitialContextFactory
{
  /**
   * JNDI loads this factory class by name when the context is built. If it cannot be loaded, the
   * InitialContext constructor throws NamingException.
   */
  private static final String TES_INITIAL_CONTEXT_FACTORY = "SaApi.jndi.SaInitCtxFactory";

  /**
   * Creates and returns an initial context that can be used
   * to access global, local, EJB,... resources.
   * @param locator  The locator
   * @param runtimeProperties  The runtime properties
   * @return An initial context
   * @exception NamingException An object could not be created
   */
  public InitialContext createInitialContext(ILocator locator, RuntimeProperties runtimeProperties) throws NamingException
  {
    EjbLog.i().println("tes.InitialContextFactory:  createInitialContext()");

    // Create the initial context.
    Hashtable env = new Hashtable();
    // Only the factory class is set here. JNDI adds any provider URL or credentials from system
    // properties or a jndi.properties resource.
    env.put(Context.INITIAL_CONTEXT_FACTORY, TES_INITIAL_CONTEXT_FACTORY);
    InitialContext ic = new InitialContext(env);

    // This line is reached only if construction succeeded. If the constructor throws, only the
    // opening log line appears.
    EjbLog.i().println("tes.InitialContextFactory:  End createInitialContext()");
    return ic;
  }
}
