package com.evtavel.license;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Names and versions of the products, by product flag, read from the
 * product_definitions resource beside this class.
 */
public class ProductDefinitions
{
  /**
   * Loaded when the class initializes; a missing bundle makes that initialization fail.
   */
  private static final ResourceBundle s_definitions =
    ResourceBundle.getBundle("com.evtavel.license.product_definitions");

  /**
   * Get the name of a product
   * @param lProductId the product flag
   * @return String the product name, or the flag in hex when it is not defined
   */
  public static String getProductString(long lProductId)
  {
    return(getDefinition(lProductId, "name"));
  }

  /**
   * Get the version of a product
   * @param lProductId the product flag
   * @return String the product version, or the flag in hex when it is not defined
   */
  public static String getVersion(long lProductId)
  {
    return(getDefinition(lProductId, "version"));
  }

  private static String getDefinition(long lProductId, String sField)
  {
    // The key holds the flag in lowercase hex: 255 and "name" give product.ff.name, and negative
    // flags give 16 hex digits.
    String sKey = "product." + Long.toHexString(lProductId) + "." + sField;
    try
    {
      return(s_definitions.getString(sKey));
    }
    catch (MissingResourceException mre)
    {
      // An undefined product yields the key itself, e.g. product.ff.version.
      return(sKey);
    }
  }
}
