/*
 * Builds XML text in a StringBuffer that begins with the XML declaration. Each write call appends
 * tags, escaped text, CDATA or attributes in call order, so callers must close each element they
 * open. toString returns the text and feeds its length into a class-wide running average that
 * sizes the buffer of later instances. With a Writer, sendData writes the buffered text to it and
 * starts a new buffer.
 */
package com.evtavel.util.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class XmlPrinter
{
  public static final int OPENING = 0;
  public static final int CLOSING = 1;
  public static final int NO_CONTENT = 2;

  //start a bit larger than the running average output size
  protected StringBuffer m_buffer =
    new StringBuffer( ( int )( m_iCurrentSize * 1.25 ) );
  protected Writer m_writer = null;
  /**
   * Running average of output length, starting at 256, so the first buffer gets capacity 320;
   * m_iAvgCount counts the samples in that average, starting at 1 for this seed value.
   */
  private static int m_iCurrentSize = 256;
  private static int m_iAvgCount = 1;

  public XmlPrinter()
  {
    writeXMLHeader();
  }

  public XmlPrinter( Writer writer )
  {
    this();
    m_writer = writer;
  }

  public String toString()
  {
    synchronized( XmlPrinter.class )
    {
      // The old count multiplies before the increment: an average of 256 over 1 sample plus a
      // 1000-character buffer gives (256 + 1000) / 2 = 628 with count 2. Every toString call adds
      // a sample.
      m_iCurrentSize = ( ( m_iAvgCount * m_iCurrentSize ) +
                         m_buffer.length() ) / ++m_iAvgCount;
    }

    return( m_buffer.toString() );
  }

  public void writeProperty(
    String sNamespace, String sName, Map attributes, String sValue, boolean  bCdata )
  {
    writeElement( sNamespace, attributes, sName, OPENING );

    if( bCdata )
    {
      // CDATA content is appended unescaped, so the value must not contain "]]>".
      writeData( sValue );
    }
    else
    {
      writeText( sValue );
    }

    writeElement( sNamespace, sName, CLOSING );
  }

  public void writeProperty(
    String sNamespace, String sName, Map attributes, String sValue )
  {
    writeProperty( sNamespace, sName, attributes, sValue, false );
  }

  public void writeProperty( String sNamespace, String sName, String sValue )
  {
    writeProperty( sNamespace, sName, null, sValue );
  }

  public void writeProperty( String sNamespace, String sName )
  {
    writeElement( sNamespace, sName, NO_CONTENT );
  }

  public void writeElement( String sNamespace, String sName, int iType )
  {
    writeElement( sNamespace, null, sName, iType );
  }

  public void writeElement(
    String sNamespace, Map attributes, String sName, int iType )
  {
    // sNamespace is written verbatim before the colon, and a null or empty value drops the prefix:
    // ("D", "prop", OPENING) gives <D:prop>, while (null, "prop", OPENING) gives <prop>.
    if( sNamespace != null && sNamespace.length() > 0 )
    {
      // An iType other than the three constants appends nothing.
      switch( iType )
      {
        case OPENING:
          m_buffer.append( "<" );
          m_buffer.append( sNamespace );
          m_buffer.append( ":" );
          m_buffer.append( sName );

          if( attributes != null )
          {
            appendAttributes( attributes );
          }

          m_buffer.append( ">" );
          break;
        case CLOSING:
          m_buffer.append( "</" );
          m_buffer.append( sNamespace );
          m_buffer.append( ":" );
          m_buffer.append( sName );
          m_buffer.append( ">" );
          break;
        case NO_CONTENT:
          m_buffer.append( "<" );
          m_buffer.append( sNamespace );
          m_buffer.append( ":" );
          m_buffer.append( sName );
          m_buffer.append( "/>" );
          break;
      }
    }
    else
    {
      switch( iType )
      {
        case OPENING:
          m_buffer.append( "<" );
          m_buffer.append( sName );

          if( attributes != null )
          {
            appendAttributes( attributes );
          }

          m_buffer.append( ">" );
          break;
        case CLOSING:
          m_buffer.append( "</" );
          m_buffer.append( sName );
          m_buffer.append( ">" );
          break;
        case NO_CONTENT:
          m_buffer.append( "<" );
          m_buffer.append( sName );
          m_buffer.append( "/>" );
          break;
      }
    }
  }

  public void writeText( String sText )
  {
    m_buffer.append( XmlUtility.escape( sText ) );
  }

  public void writeData( String sData )
  {
    m_buffer.append( "<![CDATA[" );
    m_buffer.append( sData );
    m_buffer.append( "]]>" );
  }

  private void writeXMLHeader()
  {
    m_buffer.append( "<?xml version=\"1.0\"?>" );
  }

  public void sendData() throws IOException
  {
    if( m_writer != null )
    {
      m_writer.write( m_buffer.toString() );
      // The new buffer holds only later output, without the declaration; without a Writer nothing
      // is sent and the buffer keeps everything.
      m_buffer = new StringBuffer();
    }
  }

  private void appendAttributes( Map attributes )
  {
    // Each entry becomes a space, the key, =, then the escaped value in quotes, in the map's
    // iteration order. Keys are not escaped, and both keys and values must be Strings for the
    // casts.
    Set attributesSet = attributes.entrySet();
    Iterator itAttributes = attributesSet.iterator();

    while( itAttributes.hasNext() )
    {
      Map.Entry nsEntry = ( Map.Entry )itAttributes.next();

      m_buffer.append( " " );
      m_buffer.append( ( String )nsEntry.getKey() );
      m_buffer.append( "=\"" );
      m_buffer.append( XmlUtility.escape( ( String )nsEntry.getValue() ) );
      m_buffer.append( "\"" );
    }
  }
}
