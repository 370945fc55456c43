package com.evtavel.ejb.persistence;

import com.evtavel.security.User;

import java.util.Map;

/**
 * Persistence implementations provide graph-based operations specified by this
 * interface.  Operations are accomplished on a field graph instance of type
 * PersistableFieldGraph.
 *
 * @see #loadGraph
 * @see #loadFields
 * @see #storeGraph
 */
public interface IGraphPersistence {
  /**
   * Inserts the given PersistableFieldGraph's values.
   *
   * @see #storeFields(User, PersistableFieldGraph,String[])
   * @see #storeFields(User, PersistableFieldGraph,String[],Object[])
   * @see #storeFields(User, PersistableFieldGraph,Map)
   */
  public void insertGraph(User caller, PersistableFieldGraph source) throws PersistenceException;

  /**
   * Loads the fields of the objects in the given field graph.
   *
   * @see #loadFields(User, PersistableFieldGraph,String[])
   */
  public void loadGraph(User caller, PersistableFieldGraph target) throws PersistenceException;

  /**
   * Assuming a persistable object graph, load the fields given by javaFieldNames
   */
  public void loadFields(User caller, PersistableFieldGraph target, String[] javaFieldNames) throws PersistenceException;

  /**
   * Stores the given field graph.
   *
   * @see #storeFields(User, PersistableFieldGraph,String[])
   * @see #storeFields(User, PersistableFieldGraph,String[], Object[])
   * @see #storeFields(User, PersistableFieldGraph,Map)
   */
  public void storeGraph(User caller, PersistableFieldGraph source) throws PersistenceException;

  /**
   * Stores the fields given by javaFieldNames.
   *
   * @see #insertGraph
   * @see #storeGraph
   * @see #storeFields(User, PersistableFieldGraph,String[], Object[])
   * @see #storeFields(User, PersistableFieldGraph,Map)
   */
  public void storeFields(User caller, PersistableFieldGraph target, String[] javaFieldNames)
      throws PersistenceException;

  /**
   * newValues is passed alongside javaFieldNames. The other overloads take names only, or a Map.
   */
  public void storeFields(User caller, PersistableFieldGraph target, String[] javaFieldNames, Object[] newValues)
      throws PersistenceException;

  /**
   * Takes field names and their values as one Map, instead of two arrays.
   */
  public void storeFields(User caller, PersistableFieldGraph target, Map javaFieldValues)
      throws PersistenceException;

  /**
   * Every operation here takes the calling User as its first argument.
   */
  public void removeGraph(User caller, PersistableFieldGraph target) throws PersistenceException;
}
