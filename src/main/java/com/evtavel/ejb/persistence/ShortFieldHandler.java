package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Handles fields of type <code>short</code> and <code>Short</code>.
 * A field is considered changed when its value differs from the last stored value.
 *
 * @see AbstractFieldHandler
 */
public
class ShortFieldHandler
    extends AbstractFieldHandler
    implements Serializable
{
  public boolean handlesClass(Class classObj) {
    // Checks primitive and wrapper alike, since reflection reports short fields as short.class and
    // boxes their values to Short.
    return short.class == classObj || Short.class == classObj;
  }

  public boolean fieldHasChanged(Field javaField, Object instance, Object lastStoredValue) throws IllegalAccessException {
    return !objectsAreEqual(javaField.get(instance), lastStoredValue);
  }
}
