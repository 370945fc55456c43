package com.evtavel.security;

/**
 * A group of users. Membership is held by each <code>User</code>.
 */
public class Group extends PrincipalImpl
	implements
		  java.io.Serializable
{
	/**
	 * @param sName unique name of the group.
	 */
	public Group(String sName)
	{
		// A Group never equals a principal of another class with the same name.
		super(sName);
	}
}
