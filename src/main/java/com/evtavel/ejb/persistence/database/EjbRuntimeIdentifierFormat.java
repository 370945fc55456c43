package com.evtavel.ejb.persistence.database;

import com.evtavel.ejb.EjbRuntimeProperties;

/**
 * Database identifier format used by the EJB runtime
 */
public class EjbRuntimeIdentifierFormat extends SimpleIdentifierFormat
{
    /**
     * create an instance which uses the static EjbRuntimeProperties
     * Singleton as the source for IdentifierFormat formatting values
     */
    public EjbRuntimeIdentifierFormat()
    {
        // Only the first character of the quote and separator properties is used. An empty value
        // for either throws StringIndexOutOfBoundsException at construction.
        super(EjbRuntimeProperties.i().getString("database.quotechar").charAt(0),
              EjbRuntimeProperties.i().getString("database.fieldseparationchar").charAt(0),
              EjbRuntimeProperties.i().getBoolean("database.quoteseparationchar"),
              EjbRuntimeProperties.i().getInt("database.maxfieldlength"),
              EjbRuntimeProperties.i().getInt("database.identifierformat"),
              EjbRuntimeProperties.i().getString("database.notequalsstring"));
    }

}
