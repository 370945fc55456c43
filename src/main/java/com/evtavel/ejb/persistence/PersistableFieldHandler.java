package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Handles fields whose type implements IPersistable.
 * A field is considered changed when whether it is null differs from the last stored value.
 *
 * @see AbstractFieldHandler
 * @see SerializableFieldHandler
 */

public
class PersistableFieldHandler
    extends AbstractFieldHandler
    implements Serializable
{
  /**
   * Resolved by name on the first handlesClass call and reused afterwards.
   */
  static private Class iPersistableClass = null;
  
  public boolean handlesClass(Class classObj) {
    if (null == iPersistableClass)
      iPersistableClass = classForName("com.evtavel.ejb.IPersistable");
    
    return iPersistableClass.isAssignableFrom(classObj);
  }

  /**
   * Only nullness is compared. The current value becomes Boolean true when non-null, so swapping
   * one non-null object for another counts as unchanged.
   */
  public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
    return !objectsAreEqual(new Boolean(null != javaField.get(instance)), lastStoredValue);
  }
  
  static Class classForName(String sClassName) {
    try {
      return Class.forName(sClassName);
    } catch (ClassNotFoundException e) {
      // A missing IPersistable surfaces as an Error, not a checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
