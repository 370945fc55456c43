package com.evtavel.security;

import com.evtavel.ejb.HomeInterfaceFactory;
import com.evtavel.ejb.ILocator;
import com.evtavel.ejb.Locator;
import com.evtavel.ejb.EjbRuntimeProperties;
import com.evtavel.security.acl.AclImpl;
import com.evtavel.security.acl.IAccessController;
import com.evtavel.security.acl.IAccessControllerHome;

/**
 * AccessManager is the client-side handle on the access control list of a
 * resource: on construction it gets an access controller bean and fetches the
 * list of the resource's class name and id through it.
 */
public class AccessManager
	implements
		  java.io.Serializable
{
	protected User m_caller;
	protected IAccessController m_controller;
	protected AclImpl m_acl;

	/**
	 * @param caller the user on whose behalf the list is read.
	 * @param sName the name of the list, the class of the resource.
	 * @param id the id of the resource.
	 */
	protected AccessManager(User caller, String sName, long id) throws AccessManagerException
	{
		// Reaches the server with the parameters of ejbruntime.properties.
		this(caller, sName, id, new Locator(EjbRuntimeProperties.i()));
	}

	/**
	 * @param locator the parameters for reaching the application server.
	 */
	protected AccessManager(User caller, String sName, long id, ILocator locator) throws AccessManagerException
	{
		m_caller	= caller;
		try
		{
			// Lookup, bean creation and the list fetch all fail as one AccessManagerException
			// wrapping the cause.
			IAccessControllerHome home = (IAccessControllerHome)HomeInterfaceFactory.getHomeInterface(IAccessControllerHome.class, locator);
			m_controller	= home.create();
			m_acl			= m_controller.getAcl(caller, sName, id);
		}
		catch (Exception e)
		{
			throw new AccessManagerException(e);
		}
		// Checked outside the try so this exception is not caught and wrapped again.
		if (m_acl == null)
			throw new AccessManagerException("no access control list " + sName + " for resource " + id);
	}
}
