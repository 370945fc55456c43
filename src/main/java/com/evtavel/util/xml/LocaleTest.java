/*
 * Prints the country, language and variant code of every locale the Java runtime reports as
 * available, three lines per locale; empty codes print as nothing.
 */
package com.evtavel.util.xml;

import java.util.Locale;

public class LocaleTest
{
  public static void main( String[] args )
  {
    Locale[] locale = Locale.getAvailableLocales();

    for( int i = 0; i < locale.length; i++ )
    {
      System.out.println( "getCountry(): " + locale[i].getCountry() );
      System.out.println( "getLanguage(): " + locale[i].getLanguage() );
      System.out.println( "getVariant(): " + locale[i].getVariant() );
    }
  }
}
