/*
 * Holds five shared permission constants and maps a name to one of them, ignoring case.
 */
package com.evtavel.security.test;

import com.evtavel.security.acl.PermissionImpl;

import java.io.Serializable;

public class TestPermissions implements Serializable
	{
	/**
	 * Because this subclass is private, the five constants below are the only instances this class
	 * creates.
	 */
	private static class TestPermission extends PermissionImpl implements Serializable
		{
		public TestPermission(String sName)
			{
			super(sName);
			}
		}
	
	public static final PermissionImpl ADD = new TestPermission("add");
	public static final PermissionImpl ADMIN = new TestPermission("admin");
	public static final PermissionImpl CREATE = new TestPermission("create");
	public static final PermissionImpl DELETE = new TestPermission("delete");
	public static final PermissionImpl READ = new TestPermission("read");
	
	/**
	 * Returns the shared constant rather than a new object, so callers can compare by identity;
	 * for example "READ" gives READ, while null or any other name gives null.
	 */
	public static PermissionImpl getPermission(String sName)
		{
		if(null == sName)
			return null;
		
		if(sName.equalsIgnoreCase("add"))
			return ADD;
		if(sName.equalsIgnoreCase("admin"))
			return ADMIN;
		if(sName.equalsIgnoreCase("create"))
			return CREATE;
		if(sName.equalsIgnoreCase("delete"))
			return DELETE;
		if(sName.equalsIgnoreCase("read"))
			return READ;
		
		return null;
		}
	}
