/*
 * Stand-in for the EJB container and its application server: it deploys a session bean
 * behind proxies of its home and remote interfaces, and serves JNDI from memory
 * (stubs.naming.MemoryContextFactory) with a Derby data source bound where the default
 * InfoStore names it. create() on the home makes a new bean and calls
 * setSessionContext and ejbCreate; the remote proxy forwards each business method.
 */
package stubs.ejb;

import com.evtavel.security.InfoStore;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.derby.jdbc.EmbeddedDataSource;

public class Container
{
  /**
   * Starts the host: JNDI in memory, narrowing by cast, and the data source of the
   * default InfoStore on a new in-memory Derby database holding the given schemas.
   * @param sSchemaResources class path resources of SQL statements, each ended by ';'
   */
  public static void start(String[] sSchemaResources) throws Exception
  {
    System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "stubs.naming.MemoryContextFactory");
    System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", NarrowDelegate.class.getName());
    System.setProperty("derby.stream.error.file", System.getProperty("java.io.tmpdir") + "/evtavel-derby.log");

    InfoStore infoStore = InfoStore.getDefault();
    EmbeddedDataSource dataSource = new EmbeddedDataSource();
    dataSource.setDatabaseName("memory:evtavel");
    dataSource.setCreateDatabase("create");
    dataSource.setUser(infoStore.getDbUser());
    dataSource.setPassword(infoStore.getDbPassword());
    Connection conn = dataSource.getConnection();
    Statement stmt = conn.createStatement();
    for (int i = 0; i < sSchemaResources.length; i++)
    {
      InputStream is = Container.class.getClassLoader().getResourceAsStream(sSchemaResources[i]);
      String sSql = new String(is.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
      is.close();
      String[] sStatements = sSql.split(";");
      for (int j = 0; j < sStatements.length; j++)
      {
        if (0 < sStatements[j].trim().length())
        {
          stmt.execute(sStatements[j].trim());
        }
      }
    }
    stmt.close();
    conn.close();

    // the servers name their data sources under these three contexts
    InitialContext ic = new InitialContext();
    ic.rebind("java:comp/env/" + infoStore.getDataSource(), dataSource);
    ic.rebind("java:comp/env/jdbc/" + infoStore.getDataSource(), dataSource);
    ic.rebind("java:/" + infoStore.getDataSource(), dataSource);
  }

  /**
   * Deploys a session bean: binds a proxy of its home interface under the JNDI name.
   */
  public static Object deploy(String sJndiName, final Class homeInterface, final Class beanClass) throws Exception
  {
    Object home = Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] {homeInterface},
      new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
          if (!method.getName().startsWith("create"))
          {
            return objectMethod(proxy, method, args, "home of " + beanClass.getName());
          }
          Object bean = beanClass.getConstructor().newInstance();
          call(bean, "setSessionContext", new Class[] {SessionContext.class}, new Object[] {null});
          call(bean, "ejbCreate", method.getParameterTypes(), args);
          return remote(method.getReturnType(), bean);
        }
      });
    new InitialContext().rebind(sJndiName, home);
    return home;
  }

  private static Object remote(Class remoteInterface, final Object bean)
  {
    return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] {remoteInterface},
      new InvocationHandler()
      {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
          if ("remove".equals(method.getName()) && null == args)
          {
            return call(bean, "ejbRemove", new Class[0], null);
          }
          if (method.getDeclaringClass() == Object.class)
          {
            return objectMethod(proxy, method, args, bean.toString());
          }
          return call(bean, method.getName(), method.getParameterTypes(), args);
        }
      });
  }

  private static Object objectMethod(Object proxy, Method method, Object[] args, String sName)
  {
    if ("equals".equals(method.getName()))
    {
      return Boolean.valueOf(proxy == args[0]);
    }
    if ("hashCode".equals(method.getName()))
    {
      return Integer.valueOf(System.identityHashCode(proxy));
    }
    if ("toString".equals(method.getName()))
    {
      return sName;
    }
    throw new UnsupportedOperationException(method.getName());
  }

  private static Object call(Object bean, String sMethod, Class[] parameterTypes, Object[] args) throws Throwable
  {
    try
    {
      return bean.getClass().getMethod(sMethod, parameterTypes).invoke(bean, args);
    }
    catch (InvocationTargetException ite)
    {
      throw ite.getCause();
    }
  }
}
