/*
 * Provides a hard-coded database configuration with no registry or property lookups. The
 * identifier format, field mapping and connection driver are static objects built when the class
 * initializes and shared by every instance. The buffer size is always 1024 and the fields-changed
 * check is always on. getInstance hands out a single lazily created instance.
 */
package com.evtavel.ejb.persistence.database;

public class FixedDatabaseConfiguration implements IDatabaseConfiguration
{
    // FIXED CONFIGURATION
    public static final char    IDENTIFIER_QUOTE_CHAR = '"';
    public static final char    FIELD_SEPARATOR = '$';
    public static final boolean QUOTE_IDENTIFIERS = true;
    public static final int     MAX_IDENTIFIER_WIDTH = 30;
    public static final int     IDENTIFIER_FORMAT =  3;
    public static final String  NOT_EQUALS_STRING = "!=";

    public static final int     SQL_BUFFER_SIZE = 1024;

    /**
     * The format is built from the constants above, so changing a constant changes the format that
     * every instance returns.
     */
    private static final IIdentifierFormat    m_simpleIdentifierFormat = new SimpleIdentifierFormat(IDENTIFIER_QUOTE_CHAR,
                                                                                                   FIELD_SEPARATOR,
                                                                                                   QUOTE_IDENTIFIERS,
                                                                                                   MAX_IDENTIFIER_WIDTH,
                                                                                                   IDENTIFIER_FORMAT,
                                                                                                   NOT_EQUALS_STRING);
    private static FixedDatabaseConfiguration s_instance;
    private static JdbcConnectionDriver s_connectionDriver = new JdbcConnectionDriver();
    private static FixedFieldMapping s_fieldMapping = new FixedFieldMapping();


    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getIdentifierFormat()
     */
    public IIdentifierFormat getIdentifierFormat()
    {
        return m_simpleIdentifierFormat;
    }

    /**
     * return the size of the SQL StringBuffer (num chars)
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getSqlBufferSize()
     */
    public int getSqlBufferSize()
    {
        // This is the same 1024 that EjbRuntimeDatabaseConfiguration declares, but here it is
        // never taken from properties.
        return SQL_BUFFER_SIZE;
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getFieldsChangedCheck()
     */
    public boolean getFieldsChangedCheck()
    {
        // Fixed to true, whereas the runtime configuration reads "database.fieldschangedcheck".
        return true;
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getFieldMapping()
     */
    public IFieldMapping getFieldMapping()
    {
        return s_fieldMapping;
    }

    /**
     * @see com.evtavel.ejb.persistence.database.IDatabaseConfiguration#getConnectionDriver()
     */
    public IDatabaseConnectionDriver getConnectionDriver()
    {
        return s_connectionDriver;
    }

    /**
     * get a singleton instance of this class
     */
    public static FixedDatabaseConfiguration getInstance()
    {
        // The instance is created on the first call and cached in s_instance. Instances hold no
        // state of their own, since every getter returns static values.
        if (null == s_instance)
        {
            s_instance = new FixedDatabaseConfiguration();
        }
        return s_instance;
    }

}
