/*
 * Holds one recipient's name and role; the role stays REQUIRED unless the two-argument constructor
 * supplies another.
 */
package com.evtavel.ebusiness;

import java.io.Serializable;

public class Recipient implements Serializable {
    private String m_sName;
    private RecipientRole m_role = RecipientRole.REQUIRED;
    
    Recipient(String sName) {
        m_sName = sName;
    }

    Recipient(String sName, RecipientRole role) {
        this(sName);
        // Runs after the chained constructor, replacing the REQUIRED default.
        m_role = role;
    }
    
    public String getName() {
        return m_sName;
    }
    
    public RecipientRole getRole() {
        return m_role;
    }
}
