/*
 * Gives each namespace URI a one-letter uppercase prefix and keeps two lookups, prefix to URI and
 * URI to prefix, plus the set of letters in use; addNamespaceURI updates all three together. The
 * collection constructor adds the URIs in iteration order, so earlier URIs get first pick of
 * letters. Both map getters return the internal maps themselves, not copies.
 */
package com.evtavel.util.xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class XmlNamespaces
{
  private HashMap m_prefixMap;
  private HashMap m_uriMap;
  private HashSet m_prefixes;

  public XmlNamespaces()
  {
    m_prefixMap = new HashMap();
    m_uriMap = new HashMap();
    m_prefixes = new HashSet();
  }

  public XmlNamespaces( Collection namespaceURIs )
  {
    this();

    Iterator namespaceURIIt = namespaceURIs.iterator();

    while( namespaceURIIt.hasNext() )
    {
      addNamespaceURI( ( String )namespaceURIIt.next() );
    }
  }

  public synchronized void addNamespaceURI( String sNamespaceURI )
  {
    // A URI already present keeps its first prefix and uses up no letter.
    if( null == m_uriMap.get( sNamespaceURI ) )
    {
      String sPrefix = assignPrefix( sNamespaceURI );
      m_prefixMap.put( sPrefix, sNamespaceURI );
      m_uriMap.put( sNamespaceURI, sPrefix );
    }
  }

  public String getURI( String sPrefix )
  {
    return( ( String )m_prefixMap.get( sPrefix ) );
  }

  public String getPrefix( String sNamespace )
  {
    return( ( String )m_uriMap.get( sNamespace ) );
  }

  public Map getPrefixMap()
  {
    return( m_prefixMap );
  }

  public Map getURIMap()
  {
    return( m_uriMap );
  }

  // Uses the first letter of the URI not yet taken as a prefix, otherwise
  // the first free letter counting up from 'A'.
  private String assignPrefix( String sURI )
  {
    char[] chars = sURI.toCharArray();
    char prefixChar = (char)0;

    for( int i = 0; i < chars.length; i++ )
    {
      // Letters are compared in uppercase, so 'd' in one URI and 'D' in another compete for the
      // same prefix.
      if( Character.isLetter( chars[i] ) &&
          !m_prefixes.contains(
            new Character( Character.toUpperCase( chars[i] ) ) ) )
      {
        prefixChar = chars[i];
        break;
      }
    }

    if( ( char )0 == prefixChar )
    {
      // The loop has an empty body: it advances from 'A' and stops at the first letter not yet in
      // the set.
      for( prefixChar = 'A';
           Character.isLetter( prefixChar ) &&
           m_prefixes.contains(
             new Character( Character.toUpperCase( prefixChar ) ) );
           prefixChar++ ) ;
    }

    prefixChar = Character.toUpperCase( prefixChar );
    m_prefixes.add( new Character( prefixChar ) );

    return( new String( new char[] {prefixChar} ) );
  }

  public static void main(String[] args)
  {
    try
    {
      LinkedList namespaces = new LinkedList();
      namespaces.add( "urn:schemas:calendar:" );
      namespaces.add( "urn:schemas:contacts:" );
      namespaces.add( "DAV:" );
      namespaces.add( "http://schemas.microsoft.com/exchange/" );

      // These four URIs get the prefixes U, R (U is already taken by the first), D and H, in that
      // order.
      XmlNamespaces ns = new XmlNamespaces( namespaces );

      System.out.println( ns.getPrefix( "urn:schemas:calendar:" ) );
      System.out.println( ns.getPrefix( "urn:schemas:contacts:" ) );
      System.out.println( ns.getPrefix( "DAV:" ) );
      System.out.println(
        ns.getPrefix( "http://schemas.microsoft.com/exchange/" ) );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
}
