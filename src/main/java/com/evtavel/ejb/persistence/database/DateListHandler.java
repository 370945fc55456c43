/*
 * Persists a DateList field as one string column holding each date's getTime() millisecond value,
 * joined by commas. The setStatement methods write that string into a PreparedStatement parameter,
 * and the read methods split the column back into Dates. For example, a list with times 1000 and
 * 2000 is stored as "1000,2000" and read back as two Dates. The read paths never yield null: a
 * NULL or empty column becomes an empty DateList. handlesClass decides whether this handler is
 * chosen for a given type.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.common.DateList;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.persistence.PersistableFieldGraph;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Stores a DateList as a comma separated list of millisecond timestamps
 */
public class DateListHandler extends SerializableHandler
                           implements  IJdbcFieldHandler,
			                           Serializable {
    /**
     * Both the write and read paths use this separator to join and split timestamps, so they must
     * agree on it.
     */
    private static final String DATE_DELIM = ",";

	public boolean handlesClass(Class classObj) {
		// The DateList class is loaded once and cached in dateListClass, and the check matches
		// DateList itself or any subclass. A missing class surfaces as NoClassDefFoundError from
		// classForName.
		return (dateListClass == null ?
				(dateListClass = classForName("com.evtavel.common.DateList")) :
				dateListClass
               ).isAssignableFrom(classObj);
	}

	public void setFieldFromResultSet(ResultSet rs,
                                      PersistableFieldGraph pGraph,
                                      int iNodeIndex,
                                      int iParameterIndex) throws IllegalAccessException,
                                                                  SQLException {
        String sDateListString = rs.getString(iParameterIndex);
        DateList dl = new DateList();
        if (sDateListString != null && sDateListString.length() > 0) {
            // StringTokenizer skips empty tokens, so "1000,,2000" yields the same two dates as
            // "1000,2000".
            StringTokenizer tok = new StringTokenizer(sDateListString, DATE_DELIM);
            while (tok.hasMoreTokens()) {
                String str = tok.nextToken();
                try {
                    Date dt = new Date(Long.parseLong(str));
                    dl.add(dt);

                }
                catch (Exception e) {
                    // A token that is not a valid long is printed and skipped, and the remaining
                    // tokens still load.
                    e.printStackTrace();
                }
            }
		}
        // The field is set even when the column was NULL, so the object always receives a
        // DateList, possibly empty.
        pGraph.m_fieldGraph.m_fields[iNodeIndex].set(pGraph.m_instances[iNodeIndex], dl);
	}

    /**
      ** @see com.evtavel.ejb.persistence.database.IJdbcFieldHandler#getObjectFromResultSet(java.sql.ResultSet, int)
     */
    public Object getObjectFromResultSet(ResultSet rs,
                                         int iParameterIndex) throws SQLException {
        String sDateListString = rs.getString(iParameterIndex);
        DateList dl = new DateList();
        if (sDateListString != null && sDateListString.length() > 0) {
            StringTokenizer tok = new StringTokenizer(sDateListString, DATE_DELIM);
            while (tok.hasMoreTokens()) {
                String str = tok.nextToken();
                try {
                    Date dt = new Date(Long.parseLong(str));
                    dl.add(dt);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dl;
        }
        return dl;
    }
    
    public Object getObjectFromResultSet(ResultSet rs,
                                         int iParameterIndex,
                                         String sColumnName) throws SQLException {
        String sDateListString = null;
        // The column is read by name when the app server config equals oracle9i ignoring case and
        // the database config starts with "oracle". Every other setup reads it by the JDBC
        // parameter index.
        String sAppServer = EjbRuntimeProperties.i().getAppServerConfig();
        String sDatabase = EjbRuntimeProperties.i().getDatabaseConfig();
        if (sAppServer.equalsIgnoreCase("oracle9i") && sDatabase.startsWith("oracle"))
            sDateListString = rs.getString(sColumnName);
        else
            sDateListString = rs.getString(iParameterIndex);
        DateList dl = new DateList();
        if (sDateListString != null && sDateListString.length() > 0) {
            StringTokenizer tok = new StringTokenizer(sDateListString, DATE_DELIM);
            while (tok.hasMoreTokens()) {
                String str = tok.nextToken();
                try {
                    Date dt = new Date(Long.parseLong(str));
                    dl.add(dt);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return dl;
        }
        return dl;
    }

    public void setStatementParameter(PreparedStatement pstmt,
                                      PersistableFieldGraph pGraph,
                                      int iNodeIndex,
                                      int iParameterIndex) throws IllegalAccessException,
                                                                  SQLException {
        Object obj = pGraph.m_instances[iNodeIndex];
        StringBuffer buf = new StringBuffer();
        // A null owning instance skips the reflective get, and a null field value leaves buf
        // empty.
        DateList dl = (null == obj ? null : (DateList)pGraph.m_fieldGraph.m_fields[iNodeIndex].get(obj));
        if (null != dl) {
            Iterator it = dl.iterator();
            while (it.hasNext()) {
                Date dt = (Date)it.next();
                buf.append(dt.getTime());
                // The delimiter goes only between elements, so no trailing comma is written.
                if (it.hasNext()) {
                    buf.append(DATE_DELIM);
                }
            }
        }
        // A null owning instance binds SQL NULL. A null DateList on a present instance binds an
        // empty string instead, which reads back as an empty DateList.
        pstmt.setString(iParameterIndex, null == obj ? null : buf.toString());
	}

	/**
	 * @see com.evtavel.ejb.persistence.database.IJdbcFieldHandler#setStatementFromObject(java.sql.PreparedStatement, com.evtavel.ejb.persistence.database.DatabaseFieldGraph, com.evtavel.ejb.persistence.PersistableFieldGraph, IFieldMapping, int, java.lang.Object, int)
	 */
    public void setStatementFromObject(PreparedStatement pstmt,
                                       DatabaseFieldGraph dbGraph,
                                       PersistableFieldGraph pGraph,
                                       IFieldMapping fieldMapping,
                                       int iNodeIndex,
                                       Object obj,
                                       int iParameterIndex) throws SQLException {
        StringBuffer buf = new StringBuffer();     
        // obj must be a DateList or null, and each element must be a Date, or the casts throw
        // ClassCastException.
        DateList dl = (DateList)obj;                 
        if (null == dl) {
            pstmt.setString(iParameterIndex, null);
            return;
        }
        Iterator it = dl.iterator();
        while (it.hasNext()) {
            Date dt = (Date)it.next();
            buf.append(dt.getTime());
            if (it.hasNext()) {
                buf.append(DATE_DELIM);
            }
        }                                                  
        pstmt.setString(iParameterIndex, buf.toString());
	}

	static Class dateListClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// The checked lookup failure becomes an Error, so handlesClass need not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}}
