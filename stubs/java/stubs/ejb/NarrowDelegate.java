/*
 * Stand-in for the ORB's PortableRemoteObject delegate: the stand-in container hands
 * out local proxies, so narrowing is a checked cast.
 */
package stubs.ejb;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

public class NarrowDelegate implements PortableRemoteObjectDelegate
{
  public Object narrow(Object narrowFrom, Class narrowTo)
  {
    if (null != narrowFrom && !narrowTo.isInstance(narrowFrom))
    {
      throw new ClassCastException(narrowFrom.getClass().getName() + " is not a " + narrowTo.getName());
    }
    return narrowFrom;
  }

  /**
   * An ORB exports obj for remote calls; here nothing happens.
   */
  public void exportObject(Remote obj)
  {
  }

  public Remote toStub(Remote obj)
  {
    return obj;
  }

  public void unexportObject(Remote obj)
  {
  }

  public void connect(Remote target, Remote source)
  {
  }
}
