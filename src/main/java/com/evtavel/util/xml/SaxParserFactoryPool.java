/*
 * Holds one process-wide pool of SAXParserFactory objects that callers borrow with
 * getParserFactory and give back with putParserFactory. Each borrow applies the pool's current
 * namespace-aware and validating flags, which are shared by all borrowers. New factories come from
 * SaxParserFactoryFactory, which instantiates the class named by the system property
 * evtavel.sax_parser_factory when the static initializer loaded one. If no class was loaded, or
 * instantiation fails, it uses SAXParserFactory.newInstance() instead.
 */
package com.evtavel.util.xml;

import com.evtavel.util.IObjectFactory;
import com.evtavel.util.ObjectFactoryPool;
import com.evtavel.util.log.SystemLog;
import javax.xml.parsers.SAXParserFactory;

public class SaxParserFactoryPool extends ObjectFactoryPool
{
  private static SaxParserFactoryPool s_instance;
  private boolean m_bValidating = false;
  private boolean m_bNamespaceAware = true;
  private static Class s_parserFactoryClass;
  private static boolean s_bPrintedParserFactoryException = false;

  private SaxParserFactoryPool( SaxParserFactoryFactory factory )
  {
    super( factory, 3, 3, 6 );
  }

  public static SaxParserFactoryPool i()
  {
    // The outer check avoids locking once the pool exists; the inner one stops two threads that
    // both saw null from creating two pools.
    if( null == s_instance )
    {
      synchronized( SaxParserFactoryPool.class )
      {
        if( null == s_instance )
        {
          s_instance = new SaxParserFactoryPool( new SaxParserFactoryFactory() );
        }
      }
    }

    return( s_instance );
  }

  public void setNamespaceAware( boolean bNamespaceAware )
  {
    m_bNamespaceAware = bNamespaceAware;
  }

  public boolean isNamespaceAware()
  {
    return( m_bNamespaceAware );
  }

  public void setValidating( boolean bValidating )
  {
    m_bValidating = bValidating;
  }

  public boolean isValidating()
  {
    return( m_bValidating );
  }

  public synchronized SAXParserFactory getParserFactory()
  {
    // Flags are reapplied on every borrow because a returned factory may still hold settings from
    // an earlier borrower.
    SAXParserFactory factory = ( SAXParserFactory )get();

    factory.setNamespaceAware( m_bNamespaceAware );
    factory.setValidating( m_bValidating );

    return( factory );
  }

  public void putParserFactory( SAXParserFactory factory )
  {
    super.put( factory );
  }

  public static class SaxParserFactoryFactory implements IObjectFactory
  {
    public synchronized Object newInstance()
    {
      if( null != s_parserFactoryClass )
      {
        try
        {
          return( s_parserFactoryClass.newInstance() );
        }
        catch( Exception e )
        {
          // Only the first instantiation failure is logged, but every failure falls back to the
          // default factory.
          if( !s_bPrintedParserFactoryException )
          {
            SystemLog.i().printStackTrace( 4, e );
            s_bPrintedParserFactoryException = true;
          }

          return( SAXParserFactory.newInstance() );
        }
      }
      else
      {
        return( SAXParserFactory.newInstance() );
      }
    }
  }

  public static void main( String[] args )
  {
    try
    {
      long lStart = System.currentTimeMillis();

      for( int i = 0; i < 10000; i++ )
      {
        SAXParserFactory factory = SaxParserFactoryPool.i().getParserFactory();
        SaxParserFactoryPool.i().putParserFactory( factory );
      }

      System.out.println( "total time: " +
                          ( System.currentTimeMillis() - lStart ) );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  static
  {
    // Read once at class load; if the property is unset or names no loadable class, the class
    // stays null and the default factory is used.
    String sClassName = System.getProperty( "evtavel.sax_parser_factory" );

    try
    {
      if( null != sClassName )
      {
        s_parserFactoryClass = Class.forName( sClassName );
      }
    }
    catch( ClassNotFoundException cnf )
    {
      s_bPrintedParserFactoryException = true;
      s_parserFactoryClass = null;

      SystemLog.i().printStackTrace( 4, cnf );
    }
  }
}
