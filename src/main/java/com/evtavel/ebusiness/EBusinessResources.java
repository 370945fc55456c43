/*
 * Looks up the ebusiness_resources bundle by its fully qualified base name through
 * ResourceBundle.getBundle on each call.
 */
package com.evtavel.ebusiness;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utility class to return the ebusiness_resources resource bundle.
 */
public class EBusinessResources
{
  public static ResourceBundle i()
  {
    return( ResourceBundle.getBundle(
      "com.evtavel.ebusiness.ebusiness_resources" ) );
  }

  /**
   * Searches this locale's bundles before falling back.
   */
  public static ResourceBundle i( Locale locale )
  {
    return( ResourceBundle.getBundle(
      "com.evtavel.ebusiness.ebusiness_resources", locale ) );
  }
}
