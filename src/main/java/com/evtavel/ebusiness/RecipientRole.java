package com.evtavel.ebusiness;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * <p>Represents a pre-defined Recipient Role property value for a 
 *  Recipient object</p>
 * <p>Each RecipientRole value can have a different name for use in the user interface,
 * as opposed to what is stored in the database.</p>
 * <p>RecipientRole objects cannot be instantiated outside this class because
 * the available choices are pre-defined.</p>
 * @see EBusinessResources
 */
public class RecipientRole implements Serializable {

    // role values
    private String  m_sKey; 
    private String  m_sStoreValue; 

    // static list of roles
    public static List s_values = Collections.synchronizedList(new LinkedList());

    /* pre-defined role types */
    public static final RecipientRole CHAIR    = new RecipientRole( "recipient_role.chair.name",     "CHAIR");
    public static final RecipientRole REQUIRED = new RecipientRole( "recipient_role.required.name",  "REQ-PARTICIPANT"  );
    public static final RecipientRole OPTIONAL = new RecipientRole( "recipient_role.optional.name",  "OPT-PARTICIPANT"  );
    public static final RecipientRole NON      = new RecipientRole( "recipient_role.non.name",       "NON-PARTICIPANT"  );


    /**
     * Each instance adds itself to s_values, which must be declared above the constants because
     * static initialisers run in textual order.
     */
    private RecipientRole(String sKey, String sStoreValue) {
        m_sKey        = sKey;
        m_sStoreValue = sStoreValue;
        s_values.add(this);
    }
        
    /** gets the value of the role to be displayed in a GUI */
    public String getName() {
        // Delegates to the localised form with the default locale, so both name methods resolve
        // through the same path.
        return getName(Locale.getDefault());
    }

    /** gets the value of the role to be displayed in a GUI, localized */
    public String getName(Locale locale) {
        return EBusinessResources.i(locale).getString(m_sKey);
    }

    /** gets the value of the role to be stored in a database */
    public String getStoreValue() {
        return m_sStoreValue;
    }
    
    /** 
     *  gets the role from the internal string representation
     *  @return the requested role, or null if it's not found
     */
    public static RecipientRole get(String sStoreValue) {
        // Returns the first role whose store string equals sStoreValue exactly and
        // case-sensitively, e.g. "CHAIR" gives CHAIR and "chair" gives null. A null argument
        // throws NullPointerException.
        Iterator it = s_values.iterator();
        RecipientRole role = null;
        
        while (it.hasNext() ) {
            role = (RecipientRole) it.next();
            if (sStoreValue.equals(role.getStoreValue())) {
                return role;
            }
        }
        return null;
    }

     /** gets the list of all available Roles. */
    public static List getList() {
        return Collections.unmodifiableList(s_values);
    }

    /** @see java.lang.Object#equals(java.lang.Object) */
    public boolean equals(Object object) {
        // Roles are equal when their store strings match, and hashCode uses the same string. A
        // null argument fails the instanceof test.
        if (!(object instanceof RecipientRole) ) {
            return false;
        }
        
        RecipientRole role = (RecipientRole) object;

        if (role.getStoreValue().equals(getStoreValue())) {
            return true;
        }
        return false;
    }

    /** @see Object#hashCode() */
    public int hashCode() {
        return m_sStoreValue.hashCode();
    }

    /** @see Object#toString() */
    public String toString() {
        return toString(Locale.getDefault());
    }

    /** @see Object#toString() */
    public String toString(Locale locale) {
        return getName(locale);
    }

    /**
     * Prints every role through toString, which gives its name in the default locale.
     */
    public static void main(String[] args)  {

        List rr = RecipientRole.getList();
        Iterator it = rr.iterator();
        while (it.hasNext()) {
            RecipientRole r = (RecipientRole) it.next();
            System.out.println(r);
        }
    }
}
