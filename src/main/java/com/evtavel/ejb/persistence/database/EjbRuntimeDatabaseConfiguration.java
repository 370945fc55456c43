/*
 * Supplies the EJB runtime's database settings by asking EjbServiceRegistry for a singleton
 * implementing each interface. If the lookup for the identifier format, field mapping or
 * connection driver throws, a matching default is built once and kept in a static field shared by
 * all instances. That default is logged when created and returned on every later failure. Buffer
 * size and the fields-changed flag come from EjbRuntimeProperties keys instead.
 * getRegisteredInstance finds the configuration itself in the registry and, unlike the getters,
 * reports failure as a PersistenceException.
 */
package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbLog;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.ejb.EjbServiceRegistry;
import com.evtavel.ejb.persistence.PersistenceException;

import java.io.Serializable;

/**
 * Configures EJB Runtime database identifier formatting etc. (see IDatabaseConfiguration)<p>
 * Implementations are looked up in the EjbServiceRegistry; defaults are used when
 * the lookup fails. Some values are read from the static EjbRuntimeProperties Singleton.
 */
public class EjbRuntimeDatabaseConfiguration implements IDatabaseConfiguration, Serializable {
    /**
     * getIdentifierFormat passes these values to the fallback SimpleIdentifierFormat when its
     * registry lookup fails.
     */
    public static final char    IDENTIFIER_QUOTE_CHAR = '"';
    public static final char    FIELD_SEPARATOR = '$';
    public static final boolean QUOTE_IDENTIFIERS = true;
    public static final int     MAX_IDENTIFIER_WIDTH = 30;
    public static final int     IDENTIFIER_FORMAT =  3;
    public static final String  NOT_EQUALS_STRING = "!=";

    public static final int     SQL_BUFFER_SIZE = 1024;

    private static IIdentifierFormat    s_simpleIdentifierFormat; // lazily initialized if the registry lookup fails

    private static FixedDatabaseConfiguration s_instance;
    private static JdbcConnectionDriver s_connectionDriver;
    private static EjbRuntimeFieldMapping s_fieldMapping;

    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getIdentifierFormat()
     */
    public IIdentifierFormat getIdentifierFormat() {
        try {
        	// The interface Class is resolved by name on first use and cached in
        	// identifierFormatClass, but the registry is queried on every call.
        	return (IIdentifierFormat)EjbServiceRegistry.i().getSingletonInstance(identifierFormatClass == null ? 
                                                                             ( identifierFormatClass = classForName("com.evtavel.ejb.persistence.database.IIdentifierFormat")) :
                                                                               identifierFormatClass);
        }
        catch (Exception e) {
            // The default and its log message are produced only on the first failed lookup. Later
            // failures return the cached default silently.
            if (null == s_simpleIdentifierFormat) {
                s_simpleIdentifierFormat = new SimpleIdentifierFormat(IDENTIFIER_QUOTE_CHAR,
                                                                      FIELD_SEPARATOR,
                                                                      QUOTE_IDENTIFIERS,
                                                                      MAX_IDENTIFIER_WIDTH,
                                                                      IDENTIFIER_FORMAT,
                                                                      NOT_EQUALS_STRING);
                EjbLog.i().println(1, "returning default SimpleIdentifierFormat because:");
                EjbLog.i().println(e);
            }
        }
        return s_simpleIdentifierFormat;
    }

    /**
     * return the size of the SQL statement buffer (num chars)
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getSqlBufferSize()
     */
    public int getSqlBufferSize() {
        // The property is read on each call rather than cached.
        return EjbRuntimeProperties.i().getInt("database.sqlbuffersize");
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getFieldsChangedCheck()
     */
    public boolean getFieldsChangedCheck() {
        return EjbRuntimeProperties.i().getBoolean("database.fieldschangedcheck");
    }


    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getFieldMapping()
     */
    public IFieldMapping getFieldMapping() {
        try {
            return (IFieldMapping)EjbServiceRegistry.i().getSingletonInstance(fieldMappingClass == null ? 
                                                                             ( fieldMappingClass = classForName("com.evtavel.ejb.persistence.database.IFieldMapping")) :
                                                                               fieldMappingClass);
        }
        catch (Exception e) {
            // Same fallback pattern as getIdentifierFormat: an EjbRuntimeFieldMapping is created
            // and logged on the first failure only.
            if (null == s_fieldMapping) {
                s_fieldMapping = new EjbRuntimeFieldMapping();
                EjbLog.i().println(1, "returning EjbRuntimeFieldMapping because:");
                EjbLog.i().println(e);
            }
        }
        return s_fieldMapping;
    }


    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getConnectionDriver()
     */
    public IDatabaseConnectionDriver getConnectionDriver() {
        try {
            return (IDatabaseConnectionDriver)EjbServiceRegistry.i().getSingletonInstance(connectionDriverClass == null ? 
                                                                                          ( connectionDriverClass = classForName("com.evtavel.ejb.persistence.database.IDatabaseConnectionDriver")) :
                                                                                            connectionDriverClass);
        }
        catch (Exception e) {
            // The fallback is a plain JdbcConnectionDriver, created and logged on the first failed
            // lookup.
            if (null == s_connectionDriver) {
                s_connectionDriver = new JdbcConnectionDriver();
                EjbLog.i().println(1, "returning JdbcConnectionDriver because:");
                EjbLog.i().println(e);
            }
        }
        return s_connectionDriver;
    }


    /**
     * Retrieve the IDatabaseConfiguration instance registered in the EjbServiceRegistry
     */
    public static IDatabaseConfiguration getRegisteredInstance() throws PersistenceException {
        try
        {
            // There is no default here: any lookup failure is logged with its stack trace and
            // rethrown wrapped in PersistenceException.
            return (IDatabaseConfiguration)EjbServiceRegistry.i().getSingletonInstance(databaseConfigurationClass == null ? 
                                                                                      ( databaseConfigurationClass = classForName("com.evtavel.ejb.persistence.database.IDatabaseConfiguration")) :
                                                                                        databaseConfigurationClass);
        }
        catch (Exception e)
        {
            EjbLog.i().printStackTrace(e);
            throw new PersistenceException(e);
        }
    }


	/**
	 * These hold the interface Class objects for the registry lookups, each filled by classForName
	 * on its first use.
	 */
	static Class identifierFormatClass;
	static Class fieldMappingClass;
	static Class connectionDriverClass;
	static Class databaseConfigurationClass;
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing interface class becomes NoClassDefFoundError, which is not an Exception.
			// It therefore escapes the getters' catch blocks instead of triggering a fallback.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
