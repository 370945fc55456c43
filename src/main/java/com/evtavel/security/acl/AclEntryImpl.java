/*
 * One access control entry: a principal plus a set of permissions, with a flag that turns the
 * whole entry into a denial. Permissions sit in a synchronized map keyed by each permission's
 * toString, so two permission objects with the same string form count as one. Adding, removing,
 * checking and equals all go through that key.
 */
package com.evtavel.security.acl;

import java.security.Principal;
import com.evtavel.security.acl.api.AclEntry;
import com.evtavel.security.acl.api.Permission;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class AclEntryImpl
	implements 
		  AclEntry,
		  java.io.Serializable
{
	private Principal m_principal;
	// permissions keyed by their string form
	private Map m_permissions	= Collections.synchronizedMap(new HashMap());
	private boolean m_bNegative	= false;
		
	public AclEntryImpl()
	{
	}
	
	public AclEntryImpl(Principal principal)
	{
		m_principal		= principal;
	}
	
	public AclEntryImpl(Permission[] perms, Principal principal)
	{
		this(principal);
		for (int i = 0; i < perms.length; i++)
			addPermission(perms[i]);
	}
	
	public AclEntryImpl(Permission permission, Principal principal)
	{
		this(new Permission[]{permission}, principal);
	}
	
	/**
	 * Builds a new entry from the stored permissions and the same principal reference, then
	 * reapplies the negative flag because the constructor always starts positive.
	 */
	public synchronized Object clone()
	{
		Permission[] perms		= new Permission[m_permissions.size()];
		perms					= (Permission[])m_permissions.values().toArray(perms);
		
		AclEntryImpl copy		= new AclEntryImpl(perms, m_principal);
		if (m_bNegative)
			copy.setNegativePermissions();
		return copy;
	}
	
	public boolean equals(Object obj)
	{
		if (obj instanceof AclEntry)
		{
			AclEntry entry			= (AclEntry)obj;
			if (entry.isNegative() == isNegative()
				&& getPrincipal().equals(entry.getPrincipal()))
			{
				// Every permission of the other entry must be present here and the counts must
				// match, so both key sets are equal; this {read, write} against other {read} fails
				// on the count, and the reverse fails on write.
				int count		= 0;
				Enumeration e	= entry.permissions();
				while (e.hasMoreElements())
				{
					Permission p= (Permission)e.nextElement();
					count++;
					if (!checkPermission(p))
						return false;
				}
				
				return count == m_permissions.size();
			}
			else
				return false;
		}
		else
			return false;
	}
	
	public boolean addPermission(Permission permission)
	{
		// Returns true only for a new key; re-adding a permission with the same string form
		// replaces the stored object and returns false.
		Object obj		= m_permissions.put(permission.toString(), permission);
		if (obj == null)
			return true;
		else
			return false;
	}
	
	public boolean checkPermission(Permission permission)
	{
		return m_permissions.containsKey(permission.toString());
	}
	
	public Principal getPrincipal()
	{
		return m_principal;
	}
	
	public boolean isNegative()
	{
		return m_bNegative;
	}
	
	public void setNegativePermissions()
	{
		m_bNegative	= true;
	}
	
	public Enumeration permissions()
	{
		return new Vector(m_permissions.values()).elements();
	}
	
	public boolean removePermission(Permission permission)
	{
		Object o	= m_permissions.remove(permission.toString());
		if (o == null)
			return false;
		else
			return true;
	}
	
	/**
	 * A principal can be assigned only while none is set; later calls keep the first one and
	 * return false.
	 */
	public boolean setPrincipal(Principal principal)
	{
		if (m_principal != null)
			return false;
		else
			m_principal	= principal;
		
		return true;
	}
	
	public String toString()
	{
		StringBuffer buf	= new StringBuffer();
		buf.append(" [");
		buf.append("principal=");
		buf.append(getPrincipal());
		
		buf.append(";");
		buf.append("permissions=");
		for (Enumeration e = permissions(); e.hasMoreElements();)
		{
			buf.append(e.nextElement());
			if (e.hasMoreElements())
				buf.append(",");
		}
		
		buf.append(";");
		buf.append("negative=");
		buf.append(isNegative());
		buf.append("]");
		
		return buf.toString();
	}
}
