package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Handles fields of type <code>boolean</code> and <code>Boolean</code>.
 * A field is considered changed when its value differs from the last stored value.
 *
 * @see AbstractFieldHandler
 */
public
class BooleanFieldHandler
    extends AbstractFieldHandler
    implements Serializable
{
  /**
   * Both classes match because a primitive field's type is boolean.class, while Field.get returns
   * its value boxed as Boolean.
   */
  public boolean handlesClass(Class classObj) {
    return boolean.class == classObj || Boolean.class == classObj;
  }

  public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
    return !objectsAreEqual(javaField.get(instance), lastStoredValue);
  }
}
