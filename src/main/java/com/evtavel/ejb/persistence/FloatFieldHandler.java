package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Handles fields of type <code>float</code> and <code>Float</code>.
 * A field is considered changed when its value differs from the last stored value.
 *
 * @see AbstractFieldHandler
 */
public
class FloatFieldHandler
    extends AbstractFieldHandler
    implements Serializable
{
  public boolean handlesClass(Class classObj) {
    // A float field reports float.class as its type, a Float field Float.class; either one is
    // handled here.
    return float.class == classObj || Float.class == classObj;
  }

  public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
    return !objectsAreEqual(javaField.get(instance), lastStoredValue);
  }
}
