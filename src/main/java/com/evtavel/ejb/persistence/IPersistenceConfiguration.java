package com.evtavel.ejb.persistence;

/**
 * Represents the behavior of the persistence system.
 */

public
interface IPersistenceConfiguration {
  /**
   * Provides the configuration used to decompose objects into field graphs.
   */
  public IFieldGraphConfiguration getFieldGraphConfiguration();

  /**
   * May throw PersistenceException when the persistence implementation cannot be created.
   */
  public IGraphPersistence getGraphPersistence() throws PersistenceException;

  public IGraphFinders getGraphFinders() throws PersistenceException;

  /**
   * The name of the dirty check method, for example "isDirty" in FixedPersistenceConfiguration.
   */
  public String getIsDirtyMethodName();

  /**
   * Indicates whether the persistence system has exclusive access to its store.
   */
  public boolean isExclusiveAccess();
}
