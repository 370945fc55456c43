package com.evtavel.ejb.weblogic60;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.database.BooleanHandler;
import com.evtavel.ejb.persistence.database.ByteHandler;
import com.evtavel.ejb.persistence.database.DateHandler;
import com.evtavel.ejb.persistence.database.DoubleHandler;
import com.evtavel.ejb.persistence.database.FloatHandler;
import com.evtavel.ejb.persistence.database.IFieldMapping;
import com.evtavel.ejb.persistence.database.IJdbcFieldHandler;
import com.evtavel.ejb.persistence.database.IntHandler;
import com.evtavel.ejb.persistence.database.LongHandler;
import com.evtavel.ejb.persistence.database.PersistableHandler;
import com.evtavel.ejb.persistence.database.SerializableHandler;
import com.evtavel.ejb.persistence.database.ShortHandler;
import com.evtavel.ejb.persistence.database.StringHandler;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Maps persisted fields to table names, column names and JDBC field handlers.
 * <p>
 * Unless a "table.&lt;class name&gt;" property is set, the table name is the short class name,
 * without a trailing "Impl", suffixed with the string "Table".
 */
public class Wl60EjbRuntimeFieldMapping implements IFieldMapping {

  /**
   * Special character used for naming columns.
   */
  public static final char DATABASE_COLUMN_SEP_CHAR = '$';

  /**
   * Caches short class names keyed by Class. It is only touched inside the synchronized
   * getClassName.
   */
  private static HashMap s_classNamesMap = new HashMap();

  private static IJdbcFieldHandler[] s_handlerChain;  // NB: Initialized in static block

  /**
   * Handler chain used when the configured chain cannot be loaded.
   */
  private static final IJdbcFieldHandler[] s_defaultHandlerChain = {
    new StringHandler(),
    new IntHandler(),
    new LongHandler(),
    new BooleanHandler(),
    new DateHandler(),
    new DoubleHandler(),
    new FloatHandler(),
    new ShortHandler(),
    new ByteHandler(),
    new PersistableHandler(),
    new SerializableHandler()
  };


  /**
   * Builds the handler chain from the comma separated class names in the
   * "database.jdbchandlerchain" property, falling back to the default chain on failure.
   */
  static {
    try {

      LinkedList handlerChain = new LinkedList();

      //  Default handler chain (ref. s_defaultHandlerChain): StringHandler, IntHandler, LongHandler, BooleanHandler, DateHandler,
      //  DoubleHandler, FloatHandler, ShortHandler, ByteHandler, PersistableHandler, SerializableHandler
      //
      //  Note: ordering counts, the first matching handler wins.
      String sHandlerClasses = EjbRuntimeProperties.i().getString("database.jdbchandlerchain");

      // Tokens are not trimmed, so spaces around the commas become part of the class name.
      StringTokenizer tokenizer = new StringTokenizer(sHandlerClasses, ",");
      while(tokenizer.hasMoreTokens()) {

        String sClassName = tokenizer.nextToken();

        try {
          Class handlerClass = Class.forName(sClassName);

          EjbLog.i().println("added " + handlerClass + " to field handler chain");

          IJdbcFieldHandler handler = (IJdbcFieldHandler)handlerClass.newInstance();
          handlerChain.add(handler);

        } catch(ClassNotFoundException cnfe) {

          // A class that cannot be found is only skipped. The remaining classes still form the
          // chain.
          EjbLog.i().println(1, "unable to load field handler chain " + sClassName);
        }
      }

      // Array order follows the property order, and that order decides which handler wins. A
      // property listing no loadable classes gives an empty chain, so every lookup below throws.
      s_handlerChain = new IJdbcFieldHandler[ handlerChain.size() ];
      for(int i = 0; i < s_handlerChain.length; i++) {
        s_handlerChain[i] = (IJdbcFieldHandler)handlerChain.get(i);
      }

    } catch(Exception e) {

      // Any other failure, such as a listed class that cannot be instantiated or is not an
      // IJdbcFieldHandler, discards everything loaded so far.
      s_handlerChain = s_defaultHandlerChain; // default
      EjbLog.i().println(1, "using default handler chain because:");
      EjbLog.i().printStackTrace(e);
    }
  }

  /**
   * Returns the "table.&lt;class name&gt;" property if set, otherwise the short class name
   * without a trailing "Impl", suffixed with "Table".
   */
  public String getTableName(Class rootClass, Field fld, String fieldName) {
    String tableName = EjbRuntimeProperties.i().getString("table." + rootClass.getName());
    if (tableName != null && tableName.length() > 0) {
      return tableName;
    }

    String name = getClassName(rootClass);
    String cn;

    // For example, "CustomerImpl" gives "CustomerTable", and "Customer" gives the same.
    int index = name.length();
    if (name.endsWith("Impl"))
      index -= 4;

    cn = name.substring(0, index);
    return cn + "Table";
  }

  /**
   * Replaces the dots in the field name with DATABASE_COLUMN_SEP_CHAR.
   */
  public String getColumnName(Class rootClass, Field fld, String fieldName) {
    // For example, "address.street" becomes "address$street".
    return fieldName.replace('.', DATABASE_COLUMN_SEP_CHAR);
  }

  /**
   * Returns the first handler in the chain that handles the given field.
   */
  public IJdbcFieldHandler getFieldHandler(Class rootClass, Field fld, String fieldName) {

    // The first match wins, so a general handler placed early hides more specific handlers after
    // it.
    for(int i = 0; i < s_handlerChain.length; i++) {
      if(s_handlerChain[i].handlesField(fld)) {
        return s_handlerChain[i];
      }
    }

    throw new IllegalArgumentException("no handler for field " + fld);
  }

  /**
   * Returns a JDBC handler that knows how to process instances of given object.
   */
  public IJdbcFieldHandler getFieldHandler(Object obj) {

    for(int i = 0; i < s_handlerChain.length; i++) {
      if(s_handlerChain[i].handlesObject(obj)) {
        return s_handlerChain[i];
      }
    }

    throw new IllegalArgumentException("no handler for object " + obj);
  }

  /**
   * Returns a JDBC handler that knows how to process instances of the specified class.
   */
  public IJdbcFieldHandler getFieldHandler(Class classObj) {

    for(int i = 0; i < s_handlerChain.length; i++) {
      if(s_handlerChain[i].handlesClass(classObj)) {
        return s_handlerChain[i];
      }
    }

    throw new IllegalArgumentException("no handler for class " + classObj);
  }


  /**
   *  Returns the last part of the class name, the part after the last dot. It is used internally
   *  by mapping implementations.
   */
  protected static synchronized String getClassName(Class classObj) {

    String sFullName = (String)s_classNamesMap.get(classObj);

    if(null == sFullName) {
      sFullName = classObj.getName();

      int iLastDotIndex = sFullName.lastIndexOf('.');
      // For example, "a.b.Order" gives "Order". A nested class keeps its "Outer$Inner" form.
      sFullName = (iLastDotIndex == -1) ? sFullName : sFullName.substring(iLastDotIndex + 1);

      s_classNamesMap.put(classObj, sFullName);
    }

    return sFullName;
  }

}
