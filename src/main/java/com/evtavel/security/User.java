package com.evtavel.security;

import com.evtavel.util.StringUtility;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * User is a <code>Princpal</code> in a security system.
 * A <code>User</code> can be a member of any number of <code>Group</code>s.
 * 
 * User can contain user specific properties.
 * 
 * A user may not have a name.
 *
 */
public class User extends PrincipalImpl
	implements
		  java.io.Serializable
{
	/**
	 * Holds per-user values of any type. The time zone ID and the email address are kept here
	 * under fixed tags, so setProperty with those tags overwrites them.
	 */
	private Map m_props		= Collections.synchronizedMap(new HashMap());
	private InfoStore m_infoStore;
	private Locale m_locale	= Locale.getDefault();
	private UserInfo m_userInfo;
	private List m_groups 	= Collections.synchronizedList(new LinkedList());
	/**
	 * True unless the user was built from a UserInfo or setAnonymous(false) was called.
	 */
	private boolean m_bAnonymous = true;
	protected Date m_lastLoginDate = null;

	public User()
	{
	}

	/**
	 * Create a user that may not have an identification token.
	 * 
	 * @param sName	unique identification name of the user.
	 */
	public User(String sName)
	{
		super(sName);
	}

	/**
	 * Create a user with a UserInfo object.
	 * 
	 * @param userInfo user info containing a unique user name.
	 */
	public User(UserInfo userInfo)
	{
		// A null userInfo throws NullPointerException here. The name is copied once, so a later
		// setUserInfo does not rename the user.
		this(userInfo.getName());
		m_userInfo				= userInfo;
		m_bAnonymous			= false;
	}

	/**
	 * Convenience method for creating users.
	 * 
	 * @param sUsername	the name of the user.
	 * @param sGroups groups to add the user to - can be null.
	 * @return new <code>User</code>.
	 */
	public static User create(String sUsername, String[] sGroups)
	{
		User u = new User(new UserInfo(sUsername));
		// A null array adds no groups. Repeated names are added twice because the group list
		// accepts duplicates.
		for (int i = 0; sGroups != null && i < sGroups.length; i++)
			u.addGroup(new Group(sGroups[i]));

		return u;
	}

	/**
	 * Return the <code>Locale</code> for a user. A user may have a special
	 * <code>Locale</code> for internationalization.
	 * 
	 * @return a <code>Locale</code>.
	 */
	public Locale getLocale()
	{
		return m_locale;
	}

	/**
	 * Get the date the user logged in the last time.
	 * 
	 * @return date user logged in, or null if not previously logged in.
	 */
	public Date getLastLoginDate()
	{
		return m_lastLoginDate;
	}

	/**
	 * Set the date the user logged in the last time.
	 * 
	 * @param lastLoginDate of the user.
	 */
	public void setLastLoginDate(Date lastLoginDate)
	{
		m_lastLoginDate	= lastLoginDate;
	}

	/**
	 * Set a locale for this user.
	 * 
	 * @param locale
	 */
	public void setLocale(Locale locale)
	{
		m_locale		= locale;
	}

	public TimeZone getTimeZone()
	{
		// An unset or empty ID falls back to the JVM default zone. TimeZone.getTimeZone maps an
		// unknown ID to GMT rather than failing.
		String sTimeZoneID	= (String)getProperty("harmony_user_time_zone");
		if (sTimeZoneID != null && sTimeZoneID.length() > 0)
			return TimeZone.getTimeZone(sTimeZoneID);
		else
			return TimeZone.getDefault();
	}

	public void setTimeZone(TimeZone timeZone)
	{
		// Only the ID is stored, and getTimeZone rebuilds the zone from it. A null timeZone throws
		// NullPointerException.
		setProperty("harmony_user_time_zone", timeZone.getID());
	}

	/**
	 * Set the email address of the user.
	 * 
	 * @param sEmailAddress
	 */
	public void setEmailAddress(String sEmailAddress)
	{
		setProperty("harmony_user_email_address", sEmailAddress);
	}

	/**
	 * Has the user an email address.
	 * 
	 * @return true or false.
	 */
	public boolean hasEmailAddress()
	{
		return !StringUtility.isBlank(getEmailAddress());
	}

	/**
	 * Get the email address of the user.
	 * 
	 * @return email address or null if none has been set.
	 */
	public String getEmailAddress()
	{
		return (String)getProperty("harmony_user_email_address");
	}

	/**
	 * Is this user anonymous, i.e. not authenticated.
	 * 
	 * @return true or false.
	 */
	public boolean isAnonymous()
	{
		return m_bAnonymous;
	}

	/**
	 * Set whether the user is anonymous.
	 * 
	 * @param bAnonymous the state.
	 */
	public void setAnonymous(boolean bAnonymous)
	{
		m_bAnonymous= bAnonymous;
	}

	/**
	 * Get the infostore the User was created in, or the default
	 * infostore if none has been set.
	 *
	 */
	public InfoStore getInfoStore()
	{
		// The fallback is looked up on every call and never stored, so setInfoStore(null) restores
		// it.
		return (m_infoStore == null)? InfoStore.getDefault() : m_infoStore;
	}
	
	public void setInfoStore(InfoStore store)
	{
		m_infoStore = store;
	}
	
	/**
	 * Two users are equal if the superclass considers them equal
	 * and they have the same name.
	 */
	public boolean equals(Object obj)
	{
		if (super.equals(obj)
			&& obj instanceof User)
		{
			User u =(User)obj;
			// Two users with null names count as equal when the superclass agrees.
			if ((getName() == null && u.getName() == null)
				|| (getName() != null
					&& getName().equals(u.getName())))
				return true;
			else
				return false;
		}
		else
			return false;
	}

	/**
	 * Returns the user info for this user. Can be null if the user should not be
	 * authenticated against a user info store.
	 * 
	 * @return the UserInfo object or null.
	 */
	public UserInfo getUserInfo()
	{
		return m_userInfo;
	}

	/**
	 * Set a new <code>UserInfo</code> object for this user.
	 * Can be changed for another implementation for credential mechanism.
	 * <code>UserInfo</code> contatins a username and a credential.
	 * 
	 * @param userInfo new information for this user.
	 */
	public void setUserInfo(UserInfo userInfo)
	{
		// Replacing the info changes neither the name nor the anonymous flag.
		m_userInfo				= userInfo;
	}

	/**
	 * Set a new user related property.
	 * 
	 * @param sPropertyTag tag for which property should be set.
	 * @param property	the property value.
	 */
	public void setProperty(String sPropertyTag, Object property)
	{
		m_props.put(sPropertyTag, property);
	}

	/**
	 * Return the property for a property tag.
	 * 
	 * @param sPropertyTag to searc for 
	 * @return property value or null if this tag was never set.
	 */
	public Object getProperty(String sPropertyTag)
	{
		return m_props.get(sPropertyTag);
	}

	public Map properties()
	{
		// Read-only view backed by the live map, so later setProperty calls show through it.
		return Collections.unmodifiableMap(m_props);
	}

	/**
	 * Add another group to this user.
	 * 
	 * @param g group to add to.
	 */
	public void addGroup(Group g)
	{
		// Neither duplicates nor nulls are rejected.
		m_groups.add(g);
	}

	/**
	 * Get all group of this user.
	 * 
	 * @return a <code>List</code> of <code>Group</code> objects; or an empty <code>List</code> if this user has no group.
	 */
	public List groups()
	{
		return Collections.unmodifiableList(m_groups);
	}

	/**
	 * Is this user a member of a group.
	 * 
	 * @param group to search for
	 * @return true or false.
	 */
	public boolean isMember(Group group)
	{
		// Membership uses Group.equals and stops at the first match. An empty list gives false.
		Iterator it	= groups().iterator();
		while (it.hasNext())
		{
			Group g	= (Group)it.next();
			if (g.equals(group))
				return true;
		}

		return false;
	}

	/**
	 * Print the <code>User</code> as a <code>String</code> in
	 * the form:<br>
	 * <code>
	 *  [name=name;infostore=infostore] 
	 * </code>
	 */
	public String toString()
	{
		// Example output: " [name=bob;infostore=<store>] ", with the padding spaces kept.
		StringBuffer str			= new StringBuffer();
		str.append(" [name=");
		str.append(getName());
		str.append(";infostore=");
		str.append(getInfoStore());
		str.append("] ");

		return str.toString();
	}
}
