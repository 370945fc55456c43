/*
 * Builds six users, one with no UserInfo, and four groups, then adds every user to Everyone and
 * several to Administrators. Nothing is kept or returned, so the only effect is the addGroup calls
 * on these local objects.
 */
package com.evtavel.security.test;

import com.evtavel.security.Group;
import com.evtavel.security.User;
import com.evtavel.security.UserInfo;

import java.io.Serializable;

public class Exerciser implements Serializable
	{
	public static void main(String[] args)
		{
		// The no-argument constructor gives a user without a UserInfo, unlike the five built
		// below.
		User anonymous = new User();
		User jeff = new User(new UserInfo("alice"));
		User scott = new User(new UserInfo("dave"));
		User administrator = new User(new UserInfo("administrator"));
		User pete = new User(new UserInfo("carol"));
		User joe = new User(new UserInfo("bob"));
		
		Group Everyone = new Group("Everyone");
		Group domainUsers = new Group("Domain Users");
		Group Administrators = new Group("Administrators");
		Group powerUsers = new Group("Power Users");
		
		jeff.addGroup(Everyone);
		scott.addGroup(Everyone);
		anonymous.addGroup(Everyone);
		pete.addGroup(Everyone);
		joe.addGroup(Everyone);
		administrator.addGroup(Everyone);
		administrator.addGroup(Administrators);
		
		// Several of these calls repeat an earlier pairing of the same user and group; how a
		// repeat is handled is left to User.addGroup.
		jeff.addGroup(Administrators);
		pete.addGroup(Administrators);
		administrator.addGroup(Administrators);
		jeff.addGroup(Administrators);
		pete.addGroup(Administrators);
		scott.addGroup(Administrators);
		}
	}
