package com.evtavel.ebusiness;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Represents the list of pre-defined flags.
 * @see EBusinessResources
 */
public class Flag implements Serializable {
    private String m_sKey; 
    private int  m_iStoreValue; 

    // static list of flags
    public static List s_flags = new LinkedList();

    /** flag types */
    public static final Flag NONE            = new Flag( "flag.none.name",            0);
    public static final Flag SEND_EMAIL      = new Flag( "flag.send_email.name",      1);
    public static final Flag SEND_LETTER     = new Flag( "flag.send_letter.name",     2);
    public static final Flag ARRANGE_MEETING = new Flag( "flag.arrange_meeting.name", 3);
    public static final Flag CALL            = new Flag( "flag.call.name",            4);
    public static final Flag FOLLOW_UP       = new Flag( "flag.follow_up.name",       5);
    
    /**
     * Each instance adds itself to s_flags, so the list must be initialised above the constants.
     * Static initialisers run in textual order, and a list declared below them would still be null
     * here.
     */
    private Flag(String sKey, int iStoreValue) {
        m_sKey        = sKey;
        m_iStoreValue = iStoreValue;
        s_flags.add(this);
    }
    
    /** gets the value of the flag to be displayed in a gui */
    public String getName() {
        return EBusinessResources.i().getString(m_sKey);
    }

    /** gets the value of the flag to be displayed in a gui with a specific locale. */
    public String getName(Locale locale) {
        return EBusinessResources.i(locale).getString(m_sKey);
    }

    /** gets the value of the flag to be stored in a database */
    public int getStoreValue() {
        return m_iStoreValue;
    }
    
    /** gets the flag from the internal integer representation
     *  @return the requested flag, or null if it's not found
     */
    public static Flag get(int iStoreValue) {
        // Scans in declaration order and returns the first flag whose store value matches, so
        // store values must stay unique. An unknown value gives null.
        Iterator it = s_flags.iterator();
        Flag priority = null;
        
        while (it.hasNext() ) {
            priority = (Flag) it.next();
            if ( iStoreValue == priority.getStoreValue()) {
                return priority;
            }
        }
        return null;
    }

    /** gets the flag from the name that would be displayed to the user.
     *  @return the requested flag, or null if it's not found
     */
    public static Flag get(String sName) {
        // Matches against the name localised for the default locale, ignoring case, so a name
        // saved under another locale may not be found. A null sName matches nothing and yields
        // null.
        Iterator it = s_flags.iterator();
        Flag priority = null;
        
        while (it.hasNext() ) {
            priority = (Flag) it.next();
            if (priority.getName() != null && priority.getName().equalsIgnoreCase( sName )) {
                return priority;
            }
        }
        return null;
    }   

    /** gets the list of all available flags */
    public static List getList() {
        return Collections.unmodifiableList(s_flags);
    }

    /** @see Object#equals(java.lang.Object) */
    public boolean equals(Object object) {
        // Equality rests on the store value alone, which keeps it consistent with hashCode below.
        if (!(object instanceof Flag)) {
            return false;
        }

        if (object == null) {
            return false;
        }

        Flag flag;
        // type-cast and compare members
        flag = ((Flag)object);
        if (flag.getStoreValue() != this.getStoreValue()) {
            return false;
        }
        return true;
    }
    
    /** @see Object#hashCode() */
    public int hashCode() {
        return m_iStoreValue;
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
     * After showing the default locale, prints every flag's name resolved for the French locale.
     */
    public static void main(String[] args)  {
        // display all 
        Locale defLoc = Locale.getDefault();
        Locale frLoc  = new Locale("fr","fr");

        System.out.println("def locale is " + defLoc +"");
        System.out.println("french is locale is " + frLoc +"");

        Iterator it = Flag.getList().iterator();

        while (it.hasNext()) {
            Flag p = (Flag) it.next();
            System.out.println(p.toString(frLoc));
        }
    }
}
