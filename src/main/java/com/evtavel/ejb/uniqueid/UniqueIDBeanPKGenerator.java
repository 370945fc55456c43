package com.evtavel.ejb.uniqueid;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.HomeInterfaceFactory;
import com.evtavel.ejb.IPrimaryKeyGenerator;
import com.evtavel.security.User;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.LinkedList;

import javax.ejb.CreateException;

/**
 * This object generates unique identifiers that are guaranteed to be
 * unique as long as we only use this object and no other object to
 * generate them.
 *
 * Part of the secret behind these keys is the fact that we fetch
 * keys with a "fetch size" and cache them.  The next keys
 * that will be issued are at the top of the cached list.
 * Every time a new primary key is requested, the next number
 * in the list is returned and then is removed from the list.
 * When the list is empty, a new list of keys is fetched.
 * <p>
 * Unique IDs are based upon counters.  Since we always give the same
 * counter name and counter key from a single instance, we know that
 * the generated keys are unique.  If you use a different counter key
 * for two ejb beans, then the two ejb key sets can't occur at the same
 * time (one will have been taken care of before the other was issued).
 * <p>
 * Obviously, you can't use a counter (secondary generator) here... it
 * won't work, since the only way the generator knows its generating on
 * behalf of a particular ejb is because it's in the same location
 * each time.  If the generator were a secondary generator, then it's the
 * same location for all ejbs.  That breaks things.
 * <p>
 * If you use this object to generate the primary keys for your ejb
 * and you use a different generator or call a stored procedure to
 * initialize your primary key counters, you're hosed.  They will
 * no longer be guaranteed to be unique.  You also can't have two
 * different instances of IUniqueIDGenerator be used as primary
 * key generators.
 * <p>
 * This object makes use of the <code>IUniqueIDGenerator</code> stateless session
 * bean by invoking the method getLongs(User, String, String, int).
 */
public class UniqueIDBeanPKGenerator implements IPrimaryKeyGenerator
{
  /**
   * Cached lists of unsed keys, keyed by the ejb class object.
   */
  private HashMap m_cacheListMap;

  /**
   * The UID generator object.
   */
  private static IUniqueIDGenerator s_uidGen;

  /**
   * The name of the PK generator.
   */
  private static String s_sPKGeneratorName = EjbRuntimeProperties.i().getString("ejbruntime.pkgenerator.name");

  /**
   * The primary key generation key.
   */
  private static String s_sPKGeneratorKey;

  /*
   * Initialize.  Get the unique ID generator bean object
   * that we'll use to generate each primary key.
   */
  static  {
    // The field initializer above runs first in textual order, so the name is already loaded here.
    // Any exception in this block surfaces as ExceptionInInitializerError, and later uses of the
    // class fail.
    if (null == s_sPKGeneratorName)
      throw new IllegalArgumentException("key not found in runtime properties for ejbruntime.pkgenerator.name (the primary key generator name)");

    s_sPKGeneratorKey = EjbRuntimeProperties.i().getString("ejbruntime.pkgenerator.key");
    if (null == s_sPKGeneratorKey)
      throw new IllegalArgumentException("key not found in runtime properties for ejbruntime.pkgenerator.key (the key for the primary key generator)");

    try  {
      IUniqueIDGeneratorHome uidGeneratorHome = null;
      uidGeneratorHome = (IUniqueIDGeneratorHome)HomeInterfaceFactory.getHomeInterface(IUniqueIDGeneratorHome.class);
      // This one bean reference is static and shared by every generator instance.
      s_uidGen = uidGeneratorHome.create();
    }
    catch  (HomeInterfaceFactory.FactoryException fe)  {
      EjbLog.i().printStackTrace(fe);
      throw new RuntimeException(fe.toString());
    }
    catch  (RemoteException re)  {
      EjbLog.i().printStackTrace(re);
      throw new RuntimeException(re.toString());
    }
    catch (CreateException ce)  {
      EjbLog.i().printStackTrace(ce);
      throw new RuntimeException(ce.toString());
    }
  }

  /**
   * Instantiate.
   */
  public UniqueIDBeanPKGenerator()
  {
    EjbLog.i().println("UniqueIDBeanPKGenerator: new generator created");
    // The cache is per instance, so each instance fetches and holds its own batches.
    m_cacheListMap = new HashMap();
  }

  /**
   * Returns the next numeric identifier.
   * @param caller The user.
   * @param ejbClass The EJB class.
   * @return The next numeric identifier.
   */
  public synchronized long getLong(User caller, Class ejbClass)
  {
    // Get the cache list.
    LinkedList cachedList = (LinkedList)m_cacheListMap.get(ejbClass);

    // If the cache list hasn't been initialized, or it's empty
    // we'll refill it...
    if (null == cachedList || true == cachedList.isEmpty())  {
      // Append the ejbClass name to the generator name and key.
      StringBuffer pkGeneratorName = new StringBuffer(128);
      // The class name is appended with no separator, giving each EJB class its own counter. For
      // example, name "pk" and class "a.Order" become "pkа.Order".
      pkGeneratorName.append(s_sPKGeneratorName);
      pkGeneratorName.append(ejbClass.getName());

      StringBuffer pkGeneratorKey = new StringBuffer(128);
      pkGeneratorKey.append(s_sPKGeneratorKey);
      pkGeneratorKey.append(ejbClass.getName());

      // The fetch size is read on every refill, so a changed property takes effect at the next
      // refill.
      int iFetchSize = EjbRuntimeProperties.i().getInt("ejbruntime.pkgenerator.fetchsize");

      // Get the next set of keys.
      try  {
        EjbLog.i().println("UniqueIDBeanPKGenerator: fetch "+iFetchSize+" keys");
        // The returned list is cached and consumed in place. If it comes back empty, getFirst
        // below throws NoSuchElementException.
        cachedList = s_uidGen.getLongs(caller, pkGeneratorName.toString(), pkGeneratorKey.toString(), iFetchSize);
      }
      catch  (RemoteException re)  {
        // On failure the map is not updated, so the next call tries the fetch again. The remote
        // call runs while this instance's lock is held, so other callers wait.
        EjbLog.i().printStackTrace(re);
        throw new RuntimeException(re.toString());
      }
      catch (UniqueIDException uie)  {
        EjbLog.i().printStackTrace(uie);
        throw new RuntimeException(uie.toString());
      }

      // Update the cache list map.
      m_cacheListMap.put(ejbClass, cachedList);
    }

    // Get the next identifier
    Long PK = (Long)cachedList.getFirst();
    // Keys are handed out in list order, and each is removed as it is issued.
    cachedList.removeFirst();

    // Return the next primary key
    return PK.longValue();
  }
}
