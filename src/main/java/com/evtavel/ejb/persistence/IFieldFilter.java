package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Determines whether a field object is accepted by the filter.
 */

public
interface IFieldFilter
    extends Serializable
{
  /**
   * Returns true when the field belongs to the set this filter selects. Every filter must be
   * Serializable.
   */
  boolean acceptsField(Field javaField);
}
