/*
 * Keeps four fixed users and four fixed groups as static constants, with name lookups and fresh
 * lists of each set. Group membership is set by the private constructor, which runs only on the
 * first call to i(). The static users() and groups() do not call it, so their users have no groups
 * until i() has run. Name lookups ignore case.
 */
package com.evtavel.security.test;

import com.evtavel.security.Group;
import com.evtavel.security.User;
import com.evtavel.security.UserInfo;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class Users implements Serializable
	{
	public static final User JEFF = new User(new UserInfo("alice"));
	public static final User JOE = new User(new UserInfo("bob"));
	public static final User PETE = new User(new UserInfo("carol"));
	public static final User SCOTT = new User(new UserInfo("dave"));
	
	public static final Group ADMINS = new Group("Administrators");
	public static final Group EVERYONE = new Group("Everyone");
	public static final Group POWER_USERS = new Group("Power Users");
	public static final Group DOMAIN_USERS = new Group("Domain Users");
	
	private static Users m_usersSingleton = null;
	private List m_users = new LinkedList();
	
	/**
	 * This changes the shared static users, so every holder of those constants sees the
	 * memberships set here.
	 */
	private Users()
		{
		JEFF.addGroup(EVERYONE);
		JOE.addGroup(EVERYONE);
		PETE.addGroup(EVERYONE);
		SCOTT.addGroup(EVERYONE);
		
		JEFF.addGroup(ADMINS);
		PETE.addGroup(ADMINS);
		
		JEFF.addGroup(POWER_USERS);
		PETE.addGroup(POWER_USERS);
		JOE.addGroup(POWER_USERS);

		SCOTT.addGroup(DOMAIN_USERS);
		PETE.addGroup(DOMAIN_USERS);
		JOE.addGroup(DOMAIN_USERS);
		}
	
	
	public static Users i()
		{
		if(null == m_usersSingleton)
			m_usersSingleton = new Users();
		
		return m_usersSingleton;
		}

	
	/**
	 * Login names map to constants with different names: "alice" gives JEFF and "Bob" gives JOE.
	 * Null or unknown names give null.
	 */
	public User getUser(String sName)
		{
		if(null == sName)
			return null;
		
		if(sName.equalsIgnoreCase("alice"))
			return JEFF;
		else if(sName.equalsIgnoreCase("bob"))
			return JOE;
		else if(sName.equalsIgnoreCase("carol"))
			return PETE;
		else if(sName.equalsIgnoreCase("dave"))
			return SCOTT;
			
		return null;
		}
	
		
	/**
	 * Matches against each group's getName() in the order listed, so "everyone" returns EVERYONE.
	 */
	public Group getGroup(String sName)
		{
		if(null == sName)
			return null;
		
		if(sName.equalsIgnoreCase(ADMINS.getName()))
			return ADMINS;
		else if(sName.equalsIgnoreCase(EVERYONE.getName()))
			return EVERYONE;
		else if(sName.equalsIgnoreCase(DOMAIN_USERS.getName()))
			return DOMAIN_USERS;
		else if(sName.equalsIgnoreCase(POWER_USERS.getName()))
			return POWER_USERS;
			
		return null;
		}


	/**
	 * Builds a new list on each call, so changing the list leaves the constants as they are.
	 */
	public static List users()
		{
		List users = new LinkedList();
		
		users.add(JEFF);
		users.add(JOE);
		users.add(PETE);
		users.add(SCOTT);
		
		return users;
		}

		
	public static List groups()
		{
		List groups = new LinkedList();
		
		groups.add(ADMINS);
		groups.add(EVERYONE);
		groups.add(POWER_USERS);
		groups.add(DOMAIN_USERS);
		
		return groups;
		}
	}
