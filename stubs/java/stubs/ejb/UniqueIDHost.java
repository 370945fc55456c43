/*
 * Stand-in for the deployment of the unique-ID beans on an application server: it starts
 * the stand-in container with the generator table, deploys the bean class given (by default
 * UniqueIDGeneratorEJB) as IUniqueIDGeneratorHome where the configured server keeps its
 * homes, and prints the primary keys UniqueIDBeanPKGenerator.getLong hands a caller.
 *
 * usage: UniqueIDHost [bean class] [count]
 */
package stubs.ejb;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.uniqueid.IUniqueIDGeneratorHome;
import com.evtavel.ejb.uniqueid.UniqueIDBeanPKGenerator;
import com.evtavel.ejb.uniqueid.UniqueIDGeneratorEJB;

public class UniqueIDHost
{
  public static void main(String[] args) throws Exception
  {
    Class beanClass = (0 < args.length) ? Class.forName(args[0]) : UniqueIDGeneratorEJB.class;
    int iCount = (1 < args.length) ? Integer.parseInt(args[1]) : 5;

    Container.start(new String[] {"com/evtavel/ejb/uniqueid/UniqueIDGeneratorEJBTable.sql"});
    Container.deploy(getHomeName(IUniqueIDGeneratorHome.class), IUniqueIDGeneratorHome.class, beanClass);

    UniqueIDBeanPKGenerator generator = new UniqueIDBeanPKGenerator();
    for (int i = 0; i < iCount; i++)
    {
      System.out.println(generator.getLong(null, UniqueIDHost.class));
    }
  }

  /**
   * Where the configured application server keeps the home: under its JNDI name, which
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
      sLast = sLast.replaceFirst("^I(?=[A-Z])", "").replaceFirst("Home$", "");
      return "ejb/" + sLast;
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
}
