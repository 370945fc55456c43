package com.evtavel.ejb.weblogic61;

import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.weblogic60.Wl60EjbRuntimeFieldMapping;

import java.lang.reflect.Field;

/**
 * Field mapping for WebLogic 6.1. Unless a "table.&lt;class name&gt;" property is set, the table
 * name is the short class name up to its first underscore, suffixed with the string "Table".
 */
public class Wl61EjbRuntimeFieldMapping extends Wl60EjbRuntimeFieldMapping {

  /**
   * Returns the "table.&lt;class name&gt;" property if set, otherwise the short class name
   * up to the first underscore, suffixed with "Table".
   */
  public String getTableName(Class rootClass, Field fld, String fieldName) {
    String tableName = EjbRuntimeProperties.i().getString("table." + rootClass.getName());
    if (tableName != null && tableName.length() > 0) {
      return tableName;
    }

    String name = getClassName(rootClass);
    String cn;

    // The name is cut at the first underscore, and without one the whole name is kept. For
    // example, "Order_abc" gives "OrderTable". Unlike the 6.0 mapping, a trailing "Impl" is not
    // removed.
    int index = name.length();
    if (name.indexOf("_") != -1)
      index = name.indexOf("_");

    cn = name.substring(0, index);
    return cn + "Table";
  }

}
