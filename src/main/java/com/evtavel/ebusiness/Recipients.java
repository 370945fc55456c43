package com.evtavel.ebusiness;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.mail.internet.InternetAddress;

/**
 * Holds a list of recipients and manages their resolution and status.
 */
public class Recipients implements Serializable {
    /**
     * Holds recipients in the order added. m_resolved holds InternetAddress objects and
     * m_unresolved holds Recipient objects, and only resolve() fills either.
     */
    private List m_recipients = Collections.synchronizedList(new LinkedList());
    private List m_resolved   = Collections.synchronizedList(new LinkedList());
    private List m_unresolved = Collections.synchronizedList(new LinkedList());

    /**
     * Cursor shared by getFirstUnresolved and getNextUnresolved. It stays null until
     * getFirstUnresolved runs.
     */
    private Iterator  m_unresolvedIT = null;

    /*
     * Adds an SMTP (email) address to the list of recipients.
     *
     * @param sAddress address to add to recipients
     */
    public void addSmtp(String  sAddress) {
        addSmtp( sAddress, RecipientRole.REQUIRED);
    }

    /*
     * Adds an SMTP (email) address to the list of recipients.
     *
     * @param sAddress address to add to recipients
     * @param role     type of recipient
     */
    public void addSmtp(String  sAddress, RecipientRole role) {
        m_recipients.add( new Recipient(sAddress, role));
    }

    /** Returns number of recipients */
    public int getCount() {
        return m_recipients.size();
    }
    
    /** Gets the list of recipients */
    public List recipients() {
        return Collections.unmodifiableList(m_recipients);
    }

    /** Gets the list of recipients of a specific role */
    public List recipients(RecipientRole role) {
        List matchingRecipients = new LinkedList();
        Iterator it = m_recipients.iterator();
        while (it.hasNext()) {
            Recipient recipient = (Recipient) it.next();
            if (recipient.getRole().equals(role)) {
                matchingRecipients.add(recipient);
            }
        }
        return Collections.unmodifiableList( matchingRecipients);
    }
    
    /** Gets a list of the resolved Internet Addresses that correspond to this Recipients list */
    public InternetAddress[] getResolved() {
        InternetAddress[] ia = new InternetAddress[m_resolved.size()];
        return (InternetAddress[] ) m_resolved.toArray(ia);
    }
    
    /** Gets the first unresolved recipient, or null if there is none */
    public Recipient getFirstUnresolved() {
        // Restarts the walk over unresolved recipients each time it is called.
        m_unresolvedIT = m_unresolved.iterator();
        if (m_unresolvedIT.hasNext()) {
            return (Recipient) m_unresolvedIT.next();
        }
        return null;
    } 

    /** Gets the next unresolved recipient, or null if there are no more */
    public Recipient getNextUnresolved() {
        // Requires a prior getFirstUnresolved call; otherwise the cursor is null and this throws
        // NullPointerException.
        if (m_unresolvedIT.hasNext()) {
            return (Recipient) m_unresolvedIT.next();
        }
        return null;
    } 

    /** Resolves the recipients */
    public void resolve() {
        // resolve all
        
        Iterator it = m_recipients.iterator();
        while (it.hasNext()) {
            Recipient recipient = (Recipient) it.next();
            // A name that InternetAddress cannot parse sends its recipient to the unresolved list,
            // keeping the original order. Each call appends to both lists without clearing them.
            try {
                m_resolved.add( new InternetAddress(recipient.getName()) );
            } catch (Exception e) {
                m_unresolved.add(recipient);
            }
        } 
    }  
    
    /** returns true if the number of resolved addresses equals the number of recipients */
    public boolean isResolved() {
        // With three recipients of which one fails to parse, resolved holds 2 and this returns
        // false. An empty recipient list counts as resolved even before resolve() runs.
        if (m_resolved.size() == m_recipients.size()) {
            return true;
        }
        return false;
    }

    /** Gets a string representation of the Recipients. */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" [hash=");
        buffer.append( hashCode());

        Iterator it = m_recipients.iterator();
        while (it.hasNext()) {
            Recipient recipient = (Recipient) it.next();
            buffer.append(";name=");
            buffer.append( recipient.getName());
            buffer.append("/");
            buffer.append(recipient.getRole());
        } 

        buffer.append("] ");
        return buffer.toString();
    }

}
