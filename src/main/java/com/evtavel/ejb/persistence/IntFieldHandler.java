package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Handles fields of type <code>int</code> and <code>Integer</code>.
 * A field is considered changed when its value differs from the last stored value.
 *
 * @see AbstractFieldHandler
 */
public
class IntFieldHandler
    extends AbstractFieldHandler
    implements Serializable
{
  public boolean handlesClass(Class classObj) {
    // Primitive int fields report int.class, not Integer.class, as their type, so both are
    // checked; values arrive boxed.
    return int.class == classObj || Integer.class == classObj;
  }

  public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
    return !objectsAreEqual(javaField.get(instance), lastStoredValue);
  }
}
