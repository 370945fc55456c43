package com.evtavel.ejb.persistence;

import com.evtavel.ejb.persistence.database.DatabaseGraphFinders;
import com.evtavel.ejb.persistence.database.DatabaseGraphPersistence;

/**
 * IPersistenceConfiguration with the following behaviors:
 * <ul>
 * <li>exclusive access enabled</li>
 * <li>"isDirty" as the dirty check method name</li>
 * <li>FixedFieldGraphConfiguration for field graph configuration</li>
 * <li>DatabaseGraphPersistence for graph persistence</li>
 * <li>DatabaseGraphFinders for graph finders</li>
 * </ul>
 *
 * @see FixedFieldGraphConfiguration
 * @see com.evtavel.ejb.persistence.database.DatabaseGraphPersistence
 * @see com.evtavel.ejb.persistence.database.DatabaseGraphFinders
 */

public
class FixedPersistenceConfiguration
    implements IPersistenceConfiguration
{
  ///////////////////////////////////////////////////////////////////////////
  // STATIC

  private static final FixedFieldGraphConfiguration s_fieldGraphConfig = new FixedFieldGraphConfiguration();
  /**
   * Created on the first getGraphPersistence call, then shared through this static by every
   * instance.
   */
  private static DatabaseGraphPersistence s_persistence = null;
  /**
   * Declared after s_fieldGraphConfig, so that field is already set when this instance is built.
   */
  private static FixedPersistenceConfiguration s_instance = new FixedPersistenceConfiguration();
  private static DatabaseGraphFinders s_finders = null;

  public IFieldGraphConfiguration getFieldGraphConfiguration() {
    return s_fieldGraphConfig;
  }

  /**
   * If the DatabaseGraphPersistence constructor throws, s_persistence stays null and the next call
   * tries again.
   */
  public IGraphPersistence getGraphPersistence() throws PersistenceException {
    if (null == s_persistence)
      s_persistence = new DatabaseGraphPersistence();

    return s_persistence;
  }

  public String getIsDirtyMethodName() {
    return "isDirty";
  }

  /**
   * Same lazy creation as getGraphPersistence, for the finders.
   */
  public IGraphFinders getGraphFinders() throws PersistenceException {
    if (null == s_finders)
      s_finders = new DatabaseGraphFinders();

    return s_finders;
  }

  public boolean isExclusiveAccess() {
    return true;
  }

  public static FixedPersistenceConfiguration getInstance() {
    return s_instance;
  }

}
