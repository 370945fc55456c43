/*
 * Access control list for one resource, named by a resource class and a numeric id. It holds a
 * list of owners who may change it and a list of entries that grant or deny permissions. addOwner,
 * deleteOwner, addEntry and removeEntry require the caller to be an owner, directly or through one
 * of its groups, and log each change in added and removed lists. Each getAdded or getRemoved call
 * returns that delta and empties it, so a second call returns nothing until new changes are made.
 */
package com.evtavel.security.acl;

import com.evtavel.security.User;

import java.security.Principal;
import com.evtavel.security.acl.api.Acl;
import com.evtavel.security.acl.api.AclEntry;
import com.evtavel.security.acl.api.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class AclImpl
	implements 
		  Acl,
		  java.io.Serializable
{
	private String m_sName;
	private long m_lResourceID;
	
	/**
	 * Entries are matched by equals, which for AclEntryImpl compares principal, negative flag and
	 * permission set.
	 */
	private List m_entries  		= Collections.synchronizedList(new LinkedList());
	// owner -- a principal that may modify the ACL
	private List m_owners			= Collections.synchronizedList(new LinkedList());
	
	/**
	 * Changes pending since the last matching getter call; each mutator drops the item from the
	 * opposite list, so an item sits in at most one list of each added/removed pair.
	 */
	private List m_removedEntries	= Collections.synchronizedList(new LinkedList());
	private List m_addedEntries		= Collections.synchronizedList(new LinkedList());
	
	private List m_removedOwners	= Collections.synchronizedList(new LinkedList());
	private List m_addedOwners		= Collections.synchronizedList(new LinkedList());
			
	/**
	 * owners and permissions must not be null; their elements are copied in without being logged
	 * as added changes.
	 */
	public AclImpl(String sResourceClass, long lResourceID, List owners, List permissions)
	{
		m_sName				= sResourceClass;
		m_lResourceID		= lResourceID;
		m_owners.addAll(owners);
		m_entries.addAll(permissions);
	}
	
	protected AclImpl(String sResourceClass, long lResourceID)
	{
		m_sName				= sResourceClass;
		m_lResourceID		= lResourceID;
	}
	
	protected AclImpl(Principal owner, String sResourceClass, long lResourceID)
	{
		m_owners.add(owner);
		m_sName			= sResourceClass;
		m_lResourceID	= lResourceID;
	}
	
	/**
	 * Leaves the resource id at zero.
	 */
	protected AclImpl(Principal owner, String sResourceClass)
	{
		m_owners.add(owner);
		m_sName			= sResourceClass;
	}
	
	public boolean addOwner(Principal caller, Principal owner)
		throws
			com.evtavel.security.acl.api.NotOwnerException
	{
		if (!isOwner(caller))
			throw new com.evtavel.security.acl.api.NotOwnerException();

		// An existing owner is not added twice; a new one is logged as added and any pending
		// removal is cancelled, so deleting and then re-adding owner X leaves X only in the added
		// list.
		if (m_owners.contains(owner))
			return false;
		else
		{
			m_addedOwners.add(owner);
			if (m_removedOwners.contains(owner))
				m_removedOwners.remove(owner);
			
			return m_owners.add(owner);
		}
	}
	
	public boolean deleteOwner(Principal caller, Principal owner)
		throws
			com.evtavel.security.acl.api.NotOwnerException,
			com.evtavel.security.acl.api.LastOwnerException
	{
		if (!isOwner(caller))
			throw new com.evtavel.security.acl.api.NotOwnerException();

		// Refuses to remove the sole remaining owner, so this method never takes an Acl from one
		// owner to zero; a principal that is not an owner just yields false.
		if (m_owners.size() == 1
			&& m_owners.contains(owner))
			throw new com.evtavel.security.acl.api.LastOwnerException();
		
		if (m_owners.contains(owner))
		{
			m_removedOwners.add(owner);
			if (m_addedOwners.contains(owner))
				m_addedOwners.remove(owner);
			
			return m_owners.remove(owner);
		}
		else
			return false;
	}
		
	/**
	 * True when the principal itself is an owner or, for a User, when any of its groups is an
	 * owner.
	 */
	public boolean isOwner(Principal principal)
	{
		boolean bOwner	= false;

        if(principal instanceof User)
        {
            Iterator it	= ((User)principal).groups().iterator();
		    while (it.hasNext())
		    {
			    Principal tmpPrincipal	= (Principal)it.next();
			    if (m_owners.contains(tmpPrincipal))
			        bOwner = true;
		    }
        }
		
		if (m_owners.contains(principal))
			bOwner	= true;
		
		return bOwner;
	}
	
	public boolean addEntry(Principal caller, AclEntry entry)
		throws
			com.evtavel.security.acl.api.NotOwnerException
	{
		if (!isOwner(caller))
			throw new com.evtavel.security.acl.api.NotOwnerException();
		
		if (m_entries.contains(entry))
			return false;
		else
		{
			m_addedEntries.add(entry);
			if (m_removedEntries.contains(entry))
				m_removedEntries.remove(entry);
			
			return m_entries.add(entry);
		}
	}
	
	/**
	 * Gathers the entries for the principal and, for a User, for each of its groups, and notes
	 * whether any matching entry is negative or positive; with no match at all the result is
	 * false. A user granted read directly whose group holds a negative read entry gets false.
	 */
	public boolean checkPermission(Principal principal, Permission permission)
	{
		boolean bGrant = false;
		boolean bDeny = false;

        if(principal instanceof User)
        {
            Iterator it	= ((User)principal).groups().iterator();
            while (it.hasNext())
            {
                Principal tmpPrincipal	= (Principal)it.next();
                Iterator tmpIt	= getEntries(tmpPrincipal).iterator();
                while (tmpIt.hasNext())
                {
                    AclEntry entry	= (AclEntry)tmpIt.next();
                    if (entry.checkPermission(permission))
                    {
                        if (entry.isNegative())
                            bDeny = true;
                        else
                            bGrant = true;
                    }
                }
            }
        }

        Iterator it	= getEntries(principal).iterator();
        while (it.hasNext())
        {
            AclEntry entry	= (AclEntry)it.next();
            if (entry.checkPermission(permission))
            {
                if (entry.isNegative())
                    bDeny = true;
                else
                    bGrant = true;
            }
        }

		// a matching negative entry always wins over a grant
		return !bDeny && bGrant;
	}
	
	public Enumeration entries()
	{
		return new Vector(m_entries).elements();
	}
	
	/**
	 * Returns a new list, so callers may change it without touching the Acl; entries with a null
	 * principal never match.
	 */
	public List getEntries(Principal principal)
	{
		List entries	= new LinkedList();
		Iterator it		= m_entries.iterator();
		while (it.hasNext())
		{
			AclEntry entry	= (AclEntry)it.next();
			if (entry.getPrincipal() != null
				&& entry.getPrincipal().equals(principal))
				entries.add(entry);
		}
		
		return entries;
	}
	
	/**
	 * Only positive entries contribute, and permissions from several entries are appended without
	 * removing duplicates; unlike checkPermission, a User's groups are not consulted.
	 */
	public Enumeration getPermissions(Principal principal)
	{
		Vector v		= new Vector();
		Iterator it		= m_entries.iterator();
		while (it.hasNext())
		{
			AclEntry entry	= (AclEntry)it.next();
			if (entry.getPrincipal() != null
				&& entry.getPrincipal().equals(principal)
				&& !entry.isNegative())
			{	
				Enumeration e	= entry.permissions();
				while (e.hasMoreElements())
					v.add(e.nextElement());
			}
		}
		
		return v.elements();
	}
	
	public long getResourceID()
	{
		return m_lResourceID;
	}
	
	protected void setResourceID(long lResourceID)
	{
		m_lResourceID	= lResourceID;
	}
	
	public String getName()
	{
		return m_sName;
	}
	
	/**
	 * Renaming is not supported; the name stays as set at construction.
	 */
	public void setName(Principal caller, String sName)
	{
		throw new UnsupportedOperationException();
	}
	
	public boolean removeEntry(Principal caller, AclEntry entry)
		throws
			com.evtavel.security.acl.api.NotOwnerException
	{
		if (!isOwner(caller))
			throw new com.evtavel.security.acl.api.NotOwnerException();

		if (m_entries.contains(entry))
		{
			m_removedEntries.add(entry);
			if (m_addedEntries.contains(entry))
				m_addedEntries.remove(entry);
			
			return m_entries.remove(entry);
		}
		else
			return false;
	}
	
	public List getRemovedEntries()
	{
		List entries	= new LinkedList(m_removedEntries);
		m_removedEntries.clear();
		
		return entries;
	}
	
	public List getAddedEntries()
	{
		List entries	= new LinkedList(m_addedEntries);
		m_addedEntries.clear();
		
		return entries;		
	}
	
	public List getRemovedOwners()
	{
		List owners		= new LinkedList(m_removedOwners);
		m_removedOwners.clear();
		
		return owners;		
	}
	
	public List getAddedOwners()
	{
		List owners		= new LinkedList(m_addedOwners);
		m_addedOwners.clear();
		
		return owners;		
	}

	public String toString()
	{
		StringBuffer buf	= new StringBuffer();
		buf.append(" [");
		buf.append("name=");
		buf.append(getName());
		
		buf.append(";");
		buf.append("resource id=");
		buf.append(getResourceID());
		
		buf.append(";");
		buf.append("owner count=");
		buf.append(m_owners.size());
		
		buf.append(";");
		buf.append("owners=");
		Iterator it	= m_owners.iterator();
		while (it.hasNext())
		{
			buf.append(it.next());
			if (it.hasNext())
				buf.append(",");
		}
		
		buf.append(";");
		buf.append("entry count=");
		buf.append(m_entries.size());
		
		buf.append(";");
		buf.append("entries=");
		it	= m_entries.iterator();
		while (it.hasNext())
		{
			buf.append(it.next());
			if (it.hasNext())
				buf.append(",");
		}
		
		buf.append("] ");
		
		return buf.toString();
	}
}
