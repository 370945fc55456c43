package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * IFieldGraphConfiguration with the following behavior:
 * <ul>
 * <li>non-final, non-static fields included in graph, except those prefixed with "__WL_"</li>
 * <li>fields with "m_abmpLazyLoad" prefix and transient fields lazy loaded</li>
 * <li>fields whose type implements IPersistable decomposable in graph</li>
 * <li>fields ending in "PK" used as primary key fields</li>
 * </ul>
 */

public
class FixedFieldGraphConfiguration
    implements IFieldGraphConfiguration,Serializable
{
  ///////////////////////////////////////////////////////////////////////////
  // STATIC

  private static final IFieldFilter s_includeFilter = new IFieldFilter() {
    /**
     * Includes non-final, non-static, non-WLS fields
     */
    public boolean acceptsField(Field javaField) {
      // Both FINAL and STATIC are tested as bits of getModifiers(), so a field with either
      // modifier is rejected. Names starting "__WL_" are rejected even when the modifiers qualify.
      return (0 == (javaField.getModifiers() & Modifier.FINAL) &&
              0 == (javaField.getModifiers() & Modifier.STATIC) &&
              !javaField.getName().startsWith("__WL_"));
    }
  };

  /**
   * Matches lazy load fields i.e. those prefixed with "m_abmpLazyLoad" or with the transient modifier
   */
  private static final IFieldFilter s_lazyLoadFilter = new IFieldFilter() {
    /**
     * Includes fields with "m_abmpLazyLoad" prefix or transient fields
     */
    public boolean acceptsField(Field javaField) {
      // Either test alone makes a field lazy. A transient field with any name qualifies, and so
      // does a non-transient field with the prefix.
      return (javaField.getName().startsWith("m_abmpLazyLoad") ||
              0 != (javaField.getModifiers() & Modifier.TRANSIENT));
    }
  };

  /**
   * Matches those fields that implement IPersistable.
   */
  private static final IFieldFilter s_decomposableFilter = new IFieldFilter() {
    // Resolved by name on the first acceptsField call and reused for every later call.
    static private Class iPersistableClass = null;
    
    /**
     * Includes fields with types that implement IPersistable.
     */
    public boolean acceptsField(Field javaField) {
      if (null == iPersistableClass)
        iPersistableClass = classForName("com.evtavel.ejb.IPersistable");
      
      // Matches IPersistable itself, its subinterfaces and implementing classes. Primitive field
      // types never match.
      return iPersistableClass.isAssignableFrom(javaField.getType());
    }

    static Class classForName(String sClassName) {
      try {
        return Class.forName(sClassName);
      } catch (ClassNotFoundException e) {
        // A missing IPersistable surfaces as an Error, so acceptsField needs no checked exception.
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
  };

  /**
   * Includes fields that end in PK as primary key fields
   */
  private static final IFieldFilter s_pkFilter = new IFieldFilter() {
    public boolean acceptsField(Field javaField) {
      // This is a case-sensitive suffix test on the name only: "m_sStringFieldPK" matches, "m_pk"
      // does not.
      return javaField.getName().endsWith("PK");
    }        
  };

  ///////////////////////////////////////////////////////////////////////////
  // ABSTRACT METHOD IMPLEMENTATIONS

  public IFieldFilter getIncludeFilter() {
    return s_includeFilter;
  }

  public IFieldFilter getLazyLoadFilter() {
    return s_lazyLoadFilter;
  }

  public IFieldFilter getDecomposableFilter() {
    return s_decomposableFilter;
  }

  public IFieldFilter getPrimaryKeyFilter() {
    return s_pkFilter;
  }
}
