package com.evtavel.ejb.persistence.database;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * This class implements a static mapping between
 * Java fields and database table, column, and handler
 */
public class FixedFieldMapping implements IFieldMapping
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
     * Field handler chain for the FixedFieldMapping<p>
     * NOTE:
     * SerializableHandler handles persistable java.io.Serializable types and must be last<br>
     * Handlers test fields using the subclass or interface of the
     * java field being stored, so ordering is important
     */
    private static final IJdbcFieldHandler[] s_handlerChain = {new StringHandler(),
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
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getTableName(java.lang.Class, java.lang.reflect.Field, java.lang.String)
     */
    public String getTableName(Class rootClass, Field javaField, String sJavaFieldName)
    {
        // Always the short class name plus "Table", e.g. com.x.Order gives "OrderTable".
        // Same-named classes in different packages map to the same table.
        return new StringBuffer().append(getClassName(rootClass)).append("Table").toString();
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getColumnName(java.lang.Class, java.lang.reflect.Field, java.lang.String)
     */
    public String getColumnName(Class rootClass, Field javaField, String sJavaFieldName)
    {
        // "address.street" becomes "address$street". Java field names cannot contain '$'-free dots
        // otherwise, so the mapping is reversible only if field names themselves contain no '$'.
        return sJavaFieldName.replace('.', DATABASE_COLUMN_SEP_CHAR);
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IFieldMapping#getFieldHandler(java.lang.Class, java.lang.reflect.Field, java.lang.String)
     */
    public IJdbcFieldHandler getFieldHandler(Class rootClass, Field javaField, String sJavaFieldName)
    {
        // The first matching handler in the fixed order wins. If none matches,
        // IllegalArgumentException is thrown.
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
        // Same first-match rule applied to a value instead of a declared field.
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


    // minimal (unqualified) class name, cached per class
    private static synchronized String getClassName(Class classObj)
    {
        // Cached per Class. Synchronized because the HashMap is shared by all callers.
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
