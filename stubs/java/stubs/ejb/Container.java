/*
 * Stand-in for the EJB container and its application server: it deploys a session bean
 * behind proxies of its home and remote interfaces, and serves JNDI from memory
 * (stubs.naming.MemoryContextFactory) with a Derby data source bound where the default
 * InfoStore names it. create() on the home makes a new bean and calls
 * setSessionContext and ejbCreate; the remote proxy forwards each business method.
 * On start it deploys the session beans of META-INF/ejb-jar.xml, each home where the
 * configured application server keeps it; of two beans with the same home, the first.
 */
package stubs.ejb;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.security.InfoStore;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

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

    InputStream descriptor = Container.class.getClassLoader().getResourceAsStream("META-INF/ejb-jar.xml");
    NodeList sessions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getElementsByTagName("session");
    descriptor.close();
    Set deployedHomes = new HashSet();
    for (int i = 0; i < sessions.getLength(); i++)
    {
      Element session = (Element) sessions.item(i);
      Class homeInterface = Class.forName(session.getElementsByTagName("home").item(0).getTextContent().trim());
      if (deployedHomes.add(homeInterface))
      {
        deploy(getHomeName(homeInterface), homeInterface,
          Class.forName(session.getElementsByTagName("ejb-class").item(0).getTextContent().trim()));
      }
    }
  }

  /**
   * Where the configured application server keeps a home: under its JNDI name, which
   * jboss22 shortens to the home interface's name less "I" and "Home", iplanet60 keeps
   * in "ejb/", weblogic81 in the component environment, and orion138 frames in its
   * prefix and postfix.
   */
  public static String getHomeName(Class homeInterface)
  {
    EjbRuntimeProperties properties = EjbRuntimeProperties.i();
    String sServer = properties.getAppServerConfig();
    String sName = properties.getJNDIName(homeInterface);
    if (null == sName)
    {
      sName = homeInterface.getName();
    }
    String sLast = sName.substring(sName.lastIndexOf('.') + 1);
    if ("jboss22".equals(sServer))
    {
      return sLast.substring(1, sLast.length() - 4);
    }
    if ("iplanet60".equals(sServer))
    {
      return "ejb/" + sLast.replaceFirst("^I(?=[A-Z])", "").replaceFirst("Home$", "");
    }
    if ("weblogic81".equals(sServer))
    {
      return "java:comp/env/" + sName;
    }
    if ("orion138".equals(sServer))
    {
      return properties.getString("jndi.prefix") + homeInterface.getName() + properties.getString("jndi.postfix");
    }
    return sName;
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
            // Home methods other than create..., equals, hashCode and toString throw
            // UnsupportedOperationException in this stub, though a real container serves them.
            return objectMethod(proxy, method, args, "home of " + beanClass.getName());
          }
          Object bean = beanClass.getConstructor().newInstance();
          // Beans get null as their session context in this stub, where a real EJB container
          // passes a SessionContext.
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
          // Arguments reach the bean by reference and its exceptions come back unwrapped, unlike a
          // real remote call, which copies arguments and wraps system exceptions in
          // RemoteException.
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
