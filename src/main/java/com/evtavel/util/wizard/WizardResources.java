/*
 * Loads the wizard's string bundle com.evtavel.util.wizard.wizard_resources for the default locale
 * or a given one; main prints the entry whose key is the first argument.
 */
package com.evtavel.util.wizard;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class to return the wizard_resources resource bundle.
 */
public class WizardResources
{
  public static ResourceBundle i()
  {
    return( ResourceBundle.getBundle(
      "com.evtavel.util.wizard.wizard_resources" ) );
  }

  public static ResourceBundle i( Locale locale )
  {
    return( ResourceBundle.getBundle(
      "com.evtavel.util.wizard.wizard_resources", locale ) );
  }

  public static void main( String[] args )
  {
    try
    {
      // A missing argument or an unknown key throws, and the catch below prints the trace.
      System.out.println( i().getString( args[0] ) );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }
}
