/*
 * Stand-in for the deployment of the unique-ID beans on an application server: it starts
 * the stand-in container with the generator table, deploys the bean class given (by default
 * UniqueIDGeneratorEJB, as META-INF/ejb-jar.xml has it) as IUniqueIDGeneratorHome, and prints
 * the primary keys UniqueIDBeanPKGenerator.getLong hands a caller.
 *
 * usage: UniqueIDHost [bean class] [count]
 */
package stubs.ejb;

import com.evtavel.ejb.uniqueid.IUniqueIDGeneratorHome;
import com.evtavel.ejb.uniqueid.UniqueIDBeanPKGenerator;

public class UniqueIDHost
{
  public static void main(String[] args) throws Exception
  {
    int iCount = (1 < args.length) ? Integer.parseInt(args[1]) : 5;

    Container.start(new String[] {"com/evtavel/ejb/uniqueid/UniqueIDGeneratorEJBTable.sql"});
    if (0 < args.length)
    {
      Container.deploy(Container.getHomeName(IUniqueIDGeneratorHome.class), IUniqueIDGeneratorHome.class, Class.forName(args[0]));
    }

    UniqueIDBeanPKGenerator generator = new UniqueIDBeanPKGenerator();
    for (int i = 0; i < iCount; i++)
    {
      System.out.println(generator.getLong(null, UniqueIDHost.class));
    }
  }
}
