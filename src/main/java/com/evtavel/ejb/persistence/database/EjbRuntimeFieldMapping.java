package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Table names come from properties. The handler chain comes from the "database.jdbchandlerchain"
 * property, with a fixed default chain when that is unusable.
 */
public class EjbRuntimeFieldMapping implements IFieldMapping, Serializable
{
    /**
     * DATABASE_COLUMN_SEP_CHAR ("$") replaces the '.' separators
     * of java field names when building table column names.
     */
    public static final char DATABASE_COLUMN_SEP_CHAR = '$';

    /**
     * Guarded only by the synchronized getClassName.
     */
    private static HashMap s_classNamesMap = new HashMap();

    /**
     * Field handler chain for the EjbRuntimeFieldMapping<p>
     * This is initialized in a static block below, so
     * that user-selected field handlers can be substituted for
     * the default (fixed) handler chain below
     */
    private static IJdbcFieldHandler[] s_handlerChain;

    /**
     * Field handler chain for the EjbRuntimeFieldMapping<p>
     * NOTE:
     * SerializableHandler handles persistable java.io.Serializable types and must be last<br>
     * Handlers test fields using the subclass or interface of the
     * java field being stored, so ordering is important
     */
    private static final IJdbcFieldHandler[] s_defaultHandlerChain = {new StringHandler(),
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
     * Handlers are tried in the configured order and the first match wins. An unloadable class
     * name is logged and skipped. Any other exception, such as an instantiation failure or a class
     * that is not an IJdbcFieldHandler, discards the whole configured list and uses the default
     * chain.
     */
    static
    {
        // dynamically substitute the default chain above with
        // a user-specified field handling chain,
        // based on the string in EjbRuntimeProperties
        try
        {
            LinkedList handlerChain = new LinkedList();
                String sHandlerClasses = EjbRuntimeProperties.i().getString("database.jdbchandlerchain");
                // Tokens are not trimmed, so "a, b" makes Class.forName look up " b", which is
                // then skipped as not found.
                StringTokenizer tokenizer = new StringTokenizer(sHandlerClasses, ",");
                while (tokenizer.hasMoreTokens())
                {
                    String sClassName = tokenizer.nextToken();
                    try
                    {
                        Class handlerClass = Class.forName(sClassName);
                        EjbLog.i().println("added " + handlerClass + " to field handler chain");
                        // Needs an accessible no-arg constructor. Failures here are not
                        // ClassNotFoundException, so they reach the outer catch.
                        IJdbcFieldHandler handler = (IJdbcFieldHandler)handlerClass.newInstance();
                        handlerChain.add(handler);
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                        EjbLog.i().println(1,
                                           "unable to load field handler chain " + sClassName);
                    }
                }
                // The copy keeps the configured order, which decides handler precedence.
                s_handlerChain = new IJdbcFieldHandler[handlerChain.size()];
                for (int i = 0; i < s_handlerChain.length; i++)
                {
                    s_handlerChain[i] = (IJdbcFieldHandler)handlerChain.get(i);
                }
                // An empty property, or one where no class loaded, falls back to the default
                // chain.
                if (s_handlerChain.length == 0)
                {
                    s_handlerChain = s_defaultHandlerChain;
                }
        }
        catch (Exception e)
        {
            s_handlerChain = s_defaultHandlerChain;
            EjbLog.i().println(1,
                               "using default handler chain because:");
            EjbLog.i().printStackTrace(e);
        }
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getTableName(java.lang.Class, java.lang.reflect.Field, java.lang.String)
     */
    public String getTableName(Class rootClass, Field javaField, String sJavaFieldName)
    {
        // Looks up the property "table." plus the fully qualified class name. If it is missing or
        // empty, the short name plus "Table" is used, e.g. com.x.Order gives "OrderTable".
        String sTableName = EjbRuntimeProperties.i().getString(new StringBuffer().append("table.").
                                                               append(rootClass.getName()).
                                                               toString());
        return (null == sTableName || sTableName.length() <= 0) ?  new StringBuffer().append(getClassName(rootClass)).
                                                                                        append("Table").
                                                                                        toString() :
                                                                     sTableName;
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getColumnName(java.lang.Class, java.lang.reflect.Field, java.lang.String)
     */
    public String getColumnName(Class rootClass, Field javaField, String sJavaFieldName)
    {
        // A nested field path "address.street" becomes column "address$street".
        return sJavaFieldName.replace('.', DATABASE_COLUMN_SEP_CHAR);
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getFieldHandler(java.lang.Class, java.lang.reflect.Field, java.lang.String)
     */
    public IJdbcFieldHandler getFieldHandler(Class rootClass, Field javaField, String sJavaFieldName)
    {
        // Handlers are shared instances and the first one claiming the field wins. If none claims
        // it, IllegalArgumentException is thrown.
        for (int i = 0; i < s_handlerChain.length; i++)
        {
            if (s_handlerChain[i].handlesField(javaField))
            {
                return s_handlerChain[i];
            }
        }
        throw new IllegalArgumentException("no handler for field " + javaField);
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getFieldHandler(java.lang.Object)
     */
    public IJdbcFieldHandler getFieldHandler(Object obj)
    {
        for (int i = 0; i < s_handlerChain.length; i++)
        {
            if (s_handlerChain[i].handlesObject(obj))
            {
                return s_handlerChain[i];
            }
        }
        throw new IllegalArgumentException("no handler for object " + obj);
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getFieldHandler(java.lang.Class)
     */
    public IJdbcFieldHandler getFieldHandler(Class classObj)
    {
        for (int i = 0; i < s_handlerChain.length; i++)
        {
            if (s_handlerChain[i].handlesClass(classObj))
            {
                return s_handlerChain[i];
            }
        }
        throw new IllegalArgumentException("no handler for class " + classObj);
    }


    /**
     * get the minimal class name for the supplied object/class<p>
     * The first time the method is called, the result is cached
     *
     * @param classObj the Class to query
     * @return String the minimal class name
     */
    protected static synchronized String getClassName(Class classObj)
    {
        // "com.x.Order" gives "Order", and a class in the default package keeps its whole name.
        // This is synchronized because HashMap is not thread-safe.
        String sFullName = (String)s_classNamesMap.get(classObj);
        if (null == sFullName)
        {
            sFullName = classObj.getName();
            int iLastDotIndex = sFullName.lastIndexOf('.');
            sFullName = (iLastDotIndex == -1) ? sFullName : sFullName.substring(iLastDotIndex + 1);
            s_classNamesMap.put(classObj, sFullName);
        }
        return sFullName;
    }
}
