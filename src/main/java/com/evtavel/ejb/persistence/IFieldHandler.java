package com.evtavel.ejb.persistence;

import java.lang.reflect.Field;

/**
 * Field handlers are called during change detection before store
 * to determine if a field has changed since its last load or store.
 */
public interface IFieldHandler {
  boolean handlesField(Field javaField);

  /**
   * assume that the object is that contained by the given field
   */
  boolean handlesObject(Object instance);

  boolean handlesClass(Class classObj);

  /**
   * Returns whether the field at node iNodeIndex of the given graph differs from its last load or
   * store.
   */
  boolean hasChanged(PersistableFieldGraph fieldGraphInstance, int iNodeIndex) throws IllegalAccessException;
}
