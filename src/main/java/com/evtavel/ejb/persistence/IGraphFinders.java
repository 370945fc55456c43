/*
 * Declares the query operations that finder methods run against a persisted type. Each takes a
 * PersistableFieldGraph as the source that describes the objects to search, names fields by their
 * Java field names, and reports failure as PersistenceException. Methods returning Object yield a
 * single match and the others return a Collection. The interface is Serializable, so an
 * implementation can be serialized along with an object that holds it.
 */
package com.evtavel.ejb.persistence;

import java.io.Serializable;
import java.util.Collection;

/**
 * <code>IGraphFinders</code> defines the find operations over persistable field graphs
 * used by finder methods.
 */

public interface IGraphFinders extends Serializable {
    public Object findByPrimaryKey(PersistableFieldGraph source, Object primaryKey) throws PersistenceException;

    public Collection findAll(PersistableFieldGraph source) throws PersistenceException;

    public Collection findByField(PersistableFieldGraph source, String sJavaFieldName, Object criterionValue) throws PersistenceException;

    /**
     * sJavaFieldNames and criteria are parallel arrays, with each criterion paired by index with
     * the field name at the same position.
     */
    public Collection findByFields(PersistableFieldGraph source, String[] sJavaFieldNames, Object[] criteria) throws PersistenceException;

    public Object findFirstByFields(PersistableFieldGraph source, String[] sJavaFieldNames, Object[] criteria) throws PersistenceException;

    public Object findFirstByField(PersistableFieldGraph source, String sFieldName, Object criterionValue) throws PersistenceException;

    public Collection findByFieldRange(PersistableFieldGraph source, String sJavaFieldName,
                                   Object lowRange, Object highCriterion) throws PersistenceException;

    /**
     * Several field names share one criterionValue here, and the sort direction is passed as an
     * int rather than a boolean.
     */
    public Collection findByFieldAndSort(PersistableFieldGraph source, String[] sJavaFieldNames, Object criterionValue, String sJavaFieldNameSort, int descending)
        throws PersistenceException;

    public Collection findByFieldAndKeyword(PersistableFieldGraph source, String sJavaFieldName, Object criterionValue,
                                        String[] sJavaFieldNameMatch, String sMethodKeyword) throws PersistenceException;

    public Collection findAllSort(PersistableFieldGraph source, String sJavaFieldNameSort, int iStart, int iCount, int descending)
        throws PersistenceException;
}
