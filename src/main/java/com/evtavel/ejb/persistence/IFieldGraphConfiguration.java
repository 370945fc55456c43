package com.evtavel.ejb.persistence;

/**
 * Specifies how objects are to be decomposed into a field graph for storage and retrieval.
 * Input into the FieldGraph object.
 *
 * @see FieldGraph
 */
public interface IFieldGraphConfiguration {
  /**
   * Provides an IFieldFilter for including fields
   */
  IFieldFilter getIncludeFilter();

  /**
   * Provides an IFieldFilter for fields that are to be lazy loaded (not included in query)
   */
  IFieldFilter getLazyLoadFilter();

  /**
   * Provides an IFieldFilter for fields that are to be decomposed into child field graphs
   */
  IFieldFilter getDecomposableFilter();

  /**
   * Provides an IFieldFilter for the field that holds the object's primary key.
   * PersistableFieldGraph reads a single key node.
   */
  IFieldFilter getPrimaryKeyFilter();
}
