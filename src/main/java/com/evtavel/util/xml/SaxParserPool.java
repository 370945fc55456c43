/*
 * Holds one process-wide pool of reusable SAXParser objects, taken with getParser and given back
 * with putParser. New parsers come from the nested SaxParserFactory, which borrows a configured
 * factory from SaxParserFactoryPool, builds a parser with it and returns the factory. The
 * namespace-aware and validating flags live in that factory pool, so a change reaches only parsers
 * built afterwards. newInstance returns null when a parser cannot be built. main stress-tests the
 * pool with 100 threads that each parse a file 50 times.
 */
package com.evtavel.util.xml;

import com.evtavel.util.IObjectFactory;
import com.evtavel.util.ObjectFactoryPool;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class SaxParserPool extends ObjectFactoryPool
{
  private static SaxParserPool s_instance;

  private SaxParserPool( SaxParserFactory factory )
  {
    super( factory, 10, 5, 10 );
  }

  public static SaxParserPool i()
  {
    if( null == s_instance )
    {
      synchronized( SaxParserPool.class )
      {
        if( null == s_instance )
        {
          s_instance = new SaxParserPool( new SaxParserFactory() );
        }
      }
    }

    return( s_instance );
  }

  public void setNamespaceAware( boolean bNamespaceAware )
  {
    SaxParserFactoryPool.i().setNamespaceAware( bNamespaceAware );
  }

  public boolean isNamespaceAware()
  {
    return( SaxParserFactoryPool.i().isNamespaceAware() );
  }

  public void setValidating( boolean bValidating )
  {
    SaxParserFactoryPool.i().setValidating( bValidating );
  }

  public boolean isValidating()
  {
    return( SaxParserFactoryPool.i().isValidating() );
  }

  public synchronized SAXParser getParser()
  {
    return( ( SAXParser )get() );
  }

  public void putParser( SAXParser parser )
  {
    super.put( parser );
  }

  public static class SaxParserFactory implements IObjectFactory
  {
    @Override
    public synchronized Object newInstance()
    {
      SAXParserFactory factory = null;

      try
      {
        // Borrowing from the factory pool applies the flags in force now, so the new parser gets
        // the current settings.
        factory = SaxParserFactoryPool.i().getParserFactory();
        return( factory.newSAXParser() );
      }
      catch( ParserConfigurationException pce )
      {
        pce.printStackTrace();
        return( null );
      }
      catch( SAXException se )
      {
        se.printStackTrace();
        return( null );
      }
      finally
      {
        // factory is still null only if borrowing itself threw; otherwise it goes back to the pool
        // whether or not the parser was built.
        if( null != factory )
        {
          SaxParserFactoryPool.i().putParserFactory( factory );
        }
      }
    }
  }

  /**
   * Count of test threads started minus those finished, printed as each thread starts and ends.
   */
  private static int m_iNumThreads = 0;

  public static class TestSaxParserPoolThread extends Thread
  {
    private String i_sFile;

    public TestSaxParserPoolThread( String sFile ) { i_sFile = sFile; }

    @Override
    public void run()
    {
      for( int i = 0; i < 50; i++ )
      {
        SAXParser parser = null;

        try
        {
          // These calls change the shared flags for every user of the factory pool, not just for
          // this thread.
          SaxParserPool.i().setValidating( false );
          SaxParserPool.i().setNamespaceAware( true );
          parser = SaxParserPool.i().getParser();

          if( null == parser )
          {
            throw( new SAXException( "unable to instantiate SAX parser" ) );
          }

          DefaultHandler handler = new DefaultHandler();
          FileInputStream fis = new FileInputStream( i_sFile );
          BufferedInputStream bis = new BufferedInputStream( fis );
          long lStart = System.currentTimeMillis();
          parser.parse( bis, handler );
          System.out.println( "parse time: " +
                              ( System.currentTimeMillis() - lStart ) );
          fis.close();
        }
        catch( IOException ioe )
        {
          ioe.printStackTrace();
        }
        catch( SAXException se )
        {
          se.printStackTrace();
        }
        finally
        {
          // The parser goes back to the pool even when reading or parsing failed.
          if( null != parser )
          {
            SaxParserPool.i().putParser( parser );
          }
        }

        try
        {
          // Fifty iterations with this pause keep each thread alive at least 50 × 139 = 6950 ms,
          // so threads started a second apart overlap.
          Thread.sleep( 139 );
        }
        catch( InterruptedException ie ){}
      }

      System.out.println( "num threads = " + --m_iNumThreads );
    }
  }

  public static void main( String[] args )
  {
    try
    {
      // The file to parse is args[0]; without it the first constructor call throws, and the outer
      // catch ends the loop.
      for( int i = 0; i < 100; i++ )
      {
        TestSaxParserPoolThread thr = new TestSaxParserPoolThread(
          args[0] );

        thr.start();

        System.out.println( "num threads = " + ( ++m_iNumThreads ) );

        try
        {
          Thread.sleep( 1000 );
        }
        catch( InterruptedException ie ) {}
      }
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
}
