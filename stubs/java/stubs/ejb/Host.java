/*
 * Stand-in for running a program inside the application server: it starts the stand-in
 * container with the given SQL schemas, then calls the program's main.
 *
 * usage: Host <schema resource>.sql... <main class> [arguments]
 */
package stubs.ejb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Host
{
  public static void main(String[] args) throws Exception
  {
    List schemas = new ArrayList();
    int i = 0;
    while (args[i].endsWith(".sql"))
    {
      schemas.add(args[i++]);
    }
    Container.start((String[]) schemas.toArray(new String[schemas.size()]));
    Class.forName(args[i]).getMethod("main", String[].class)
      .invoke(null, new Object[] {Arrays.copyOfRange(args, i + 1, args.length)});
  }
}
