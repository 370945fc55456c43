/*
 * Stand-in for the JNDI provider of an application server: one in-memory name space
 * per JVM, shared by every context this factory hands out. Names are kept whole
 * ("java:comp/env/EvtavelDS"); looking up a name that only prefixes bound names
 * gives the sub-context below it.
 */
package stubs.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Hands out Context proxies over one map shared across the JVM; getInitialContext ignores its
 * environment, unlike a real provider, which reads settings such as the provider URL and
 * credentials from it.
 */
public class MemoryContextFactory implements InitialContextFactory
{
  private static final Map s_bindings = Collections.synchronizedMap(new HashMap());

  public Context getInitialContext(Hashtable environment)
  {
    return createContext("");
  }

  private static Context createContext(final String sPrefix)
  {
    return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class},
      new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception
        {
          String sMethod = method.getName();
          String sName = (null == args || 0 == args.length) ? null : sPrefix + args[0];
          if ("lookup".equals(sMethod))
          {
            return lookup(sName);
          }
          if ("bind".equals(sMethod) || "rebind".equals(sMethod))
          {
            s_bindings.put(sName, args[1]);
            return null;
          }
          if ("unbind".equals(sMethod))
          {
            s_bindings.remove(sName);
            return null;
          }
          if ("close".equals(sMethod))
          {
            return null;
          }
          if ("getEnvironment".equals(sMethod))
          {
            return new Hashtable();
          }
          if ("getNameInNamespace".equals(sMethod))
          {
            return sPrefix;
          }
          if ("toString".equals(sMethod))
          {
            return "MemoryContext[" + sPrefix + "]";
          }
          if ("hashCode".equals(sMethod))
          {
            return Integer.valueOf(System.identityHashCode(proxy));
          }
          if ("equals".equals(sMethod))
          {
            return Boolean.valueOf(proxy == args[0]);
          }
          // Other Context methods, such as list, throw here instead of working.
          throw new OperationNotSupportedException(sMethod);
        }
      });
  }

  private static Object lookup(String sName) throws NameNotFoundException
  {
    Object bound = s_bindings.get(sName);
    if (null != bound)
    {
      return bound;
    }
    String sContext = sName.endsWith("/") ? sName : sName + "/";
    synchronized (s_bindings)
    {
      for (Iterator it = s_bindings.keySet().iterator(); it.hasNext();)
      {
        if (((String) it.next()).startsWith(sContext))
        {
          return createContext(sContext);
        }
      }
    }
    throw new NameNotFoundException(sName);
  }
}
