/*
 * A thin AccessManager subclass whose two protected constructors pass every argument straight to
 * the matching superclass constructor; Resource in this package uses the three-argument form.
 */
package com.evtavel.security.test;

import com.evtavel.ejb.ILocator;
import com.evtavel.security.AccessManager;
import com.evtavel.security.AccessManagerException;
import com.evtavel.security.User;

import java.io.Serializable;

public class ResourceAccessManager extends AccessManager implements Serializable
	{
	protected ResourceAccessManager(User caller, String sName, long id) throws AccessManagerException
		{
		super(caller, sName, id);
		}

	protected ResourceAccessManager(User caller, String sName, long id, ILocator locator) throws AccessManagerException
		{
		super(caller, sName, id, locator);
		}
	}
