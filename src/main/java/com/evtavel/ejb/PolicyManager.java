package com.evtavel.ejb;

import com.evtavel.util.ObjectProperties;
import com.evtavel.util.log.SystemLog;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * This class implements policy management, the checking each RoleEntity has
 * a role mask as a data member. This role mask indicates which job roles the
 * RoleEntity has.
 *
 * <p>Target numbers are used to indicate which targets may be accessed by the
 * various roles. A role instance may access a target if and only if that
 * Role instance has the given Target instance indicated as in use.
 *
 * <p>Roles are indicated by the following syntax in Evtavel.properties:</br>
 * policy.roles=role1,...,roleN</br>
 * policy.role1.rolenumber=<0..31></br>
 * policy.role1.targets=target1,...,targetX</br>
 * policy.role2.rolenumber=<0..31></br>
 * policy.role2.targets=target1,...,targetY</br>
 * policy.role3.rolenumber=<0..31></br>
 * policy.role3.targets=target1,...,targetZ</br>
 * ...
 *
 * <p>Targets are indicated by the following syntax in Evtavel.properties:</br>
 * policy.targets=target1,...,targetM</br>
 *
 **/
public class PolicyManager
	implements
		Serializable
{
	/**
	 * This class is used for policy to map role number to the accessible
	 * targets for that role.
	 **/
	public class Role
		implements
			Serializable
	{
		/**
		 * Number of this role within the policy, taken from policy.<role>.rolenumber.
		 */
		private int i_iRoleNumber;
		/**
		 * Target numbers this role may access, held as the caller's array without copying.
		 */
		private int[] i_iAccessibleTargets;
		private String i_sRoleName;

		/**
		 * Logs the role and each of its target numbers when it is built.
		 */
		public Role (
			int iRoleNumber,
			int[] iAccessibleTargets,
			String sRoleName)
		{
			SystemLog.i().println("PolicyManager: add role " + sRoleName + ", " + iRoleNumber);
			for (int i = 0; i < iAccessibleTargets.length; i++)
			{
				SystemLog.i().println("   targets[" + i + "] = " + iAccessibleTargets[i]);
			}
			i_iRoleNumber = iRoleNumber;
			i_iAccessibleTargets = iAccessibleTargets;
			i_sRoleName = sRoleName;
		}

		public int getRoleNumber ()
		{
			return i_iRoleNumber;
		}

		public String getRoleName ()
		{
			return i_sRoleName;
		}

		/**
		 * Determines if a certain target number is included with this instance.
		 *
		 * @param iTarget the target number to be checked for carrying.
		 * @return boolean, true if the target is carried by this instance, false otherwise
		 **/
		public boolean hasTarget (
			int iTarget)
		{
			// Linear scan; a duplicated target number in the list changes nothing.
			for (int i = 0; i < i_iAccessibleTargets.length; i++)
			{
				if (iTarget == i_iAccessibleTargets[i])
				{
					return true;
				}
			}
			return false;
		}
	}

	// target accessibility properties
	private Role[] m_roleClasses;
	/**
	 * Role name to role number. Two names may share a number here, though only one Role object is
	 * kept per number.
	 */
	private HashMap m_roles;
	/**
	 * Target name to target number, where the number is the name's position in policy.targets.
	 */
	private HashMap m_targets;


	// Constants for keys looked up in ObjectProperties.
	private static final String BASE_KEY = "policy";
	private static final String ROLES_KEY = BASE_KEY + ".roles";
	private static final String TARGETS_KEY = BASE_KEY + ".targets";

	/**
	 * Create a new policy manager from the policy settings in the passed
	 * properties.
	 *
	 * @param props ObjectProperties holding the policy roles and targets.
	 * @throws RuntimeException if a required policy key is not found.
	 **/
	public PolicyManager (
		ObjectProperties props)
	{
		// Targets must be read before roles, because each role's target list is resolved through
		// m_targets.
		String sTargets = props.getString(TARGETS_KEY);
		if (null == sTargets)
		{
			throw new RuntimeException("targets key " + TARGETS_KEY + " not found");
		}

		// StringTokenizer does not trim, so "a, b" yields the name " b", which won't match "b"
		// elsewhere.
		StringTokenizer tokenizer = new StringTokenizer(sTargets, ",");

		m_targets = new HashMap ();
		int iTargetNumber = 0;
		while (tokenizer.hasMoreTokens())
		{
			// Numbers follow list order from 0. A repeated name keeps its last position: "a,b,a"
			// gives a=2, b=1.
			m_targets.put (tokenizer.nextToken(), new Integer (iTargetNumber++));
		}

		String sRoles = props.getString(ROLES_KEY);
		if (null == sRoles)
		{
			throw new RuntimeException("roles key " + ROLES_KEY + " not found");
		}

		tokenizer = new StringTokenizer(sRoles, ",");

		m_roles = new HashMap ();
		// Keyed by role number. A later role with the same number replaces the earlier name, so
		// only one Role is built for that number.
		HashMap numbersToRoles = new HashMap ();

		while (tokenizer.hasMoreTokens())
		{
			String sRoleName = tokenizer.nextToken();

			String sRoleNumberKey = BASE_KEY + "." + sRoleName + ".rolenumber";
			String sRoleNumber = props.getString(sRoleNumberKey);
			if (null == sRoleNumber)
			{
				throw new RuntimeException("role number key " + sRoleNumberKey + " not found");
			}
			int iRoleNumber = props.getInt(sRoleNumberKey);
			m_roles.put (sRoleName, new Integer (iRoleNumber));
			numbersToRoles.put (new Integer (iRoleNumber), sRoleName);
		}

		// One slot per distinct role number, not per role name.
		m_roleClasses = new Role [numbersToRoles.size()];

		int iRoleIndex = 0;
		// Counts up from 0 until every distinct number has been found, so m_roleClasses ends up in
		// ascending role number order.
		for (int i = 0; iRoleIndex < m_roleClasses.length; i++)
		{
			String sRoleName = (String) numbersToRoles.get (new Integer (i));
			if (null == sRoleName)
			{
				continue;
			}
			String sAccessibleTargetsKey = BASE_KEY + "." + sRoleName + ".targets";
			String sAccessibleTargets = props.getString(sAccessibleTargetsKey);
			if (null == sAccessibleTargets)
			{
				throw new RuntimeException("policy key " + sAccessibleTargetsKey + " not found");
			}

			tokenizer = new StringTokenizer(sAccessibleTargets, ",");
			int[] accessibleTargets = new int [tokenizer.countTokens()];
			for (int j = 0; tokenizer.hasMoreTokens(); j++)
			{
				// Throws IllegalArgumentException if the name is not listed in policy.targets.
				accessibleTargets[j] = getTargetNumberByName (tokenizer.nextToken());
			}

			m_roleClasses[iRoleIndex++] = new Role (i, accessibleTargets, sRoleName);
		}
	}

	/**
	 * Checks that a caller and an owning user are the same user, thereby
	 * granting access. This will be checked by all instances that call
	 * this method, regardless of potential roles.
	 *
	 * @param sUsername the name of the user to be checked for access.
	 * @param ownedTarget the IOwnedTarget that must be owned by the caller.
	 * @return boolean, true if access is allowed, false otherwise.
	 **/
	public boolean checkOwnerAccess (
		String sUsername,
		IOwnedTarget ownedTarget)
	{
		// if passed IOwnedTarget is null then true is returned (auto access).
		if (null == ownedTarget)
		{
			// A null target grants access to everyone.
			return true;
		}

		try
		{
			// A null owner denies access; a null sUsername throws NullPointerException.
			return sUsername.equals (ownedTarget.getOwner());
		}
		catch (RemoteException e)
		{
			// if we can't get the owner, then we're going to deny access.
			return false;
		}
	}

	/**
	 * Checks to see if a caller owns the target or has a role that grants
	 * access to the given target instance.
	 *
	 * @param sUsername the name of the user to be checked for access.
	 * @param iRolesMask the caller's roles as an integer bit mask.
	 * @param ownedTarget the target whose owner is checked.
	 * @param iTarget the PolicyManager's target number that we ask for access.
	 * @return boolean, true if access is allowed, false otherwise.
	 * @see com.evtavel.ejb.PolicyManager#checkOwnerAccess
	 * @see com.evtavel.ejb.PolicyManager#checkRolesMaskAccess
	 **/
	public boolean checkAccess (
		String sUsername,
		int iRolesMask,
		IOwnedTarget ownedTarget,
		int iTarget)
	{
		// Short-circuits, so the possibly remote owner lookup always runs and the roles are
		// consulted only when it fails.
		return (	checkOwnerAccess (sUsername, ownedTarget) ||
				checkRolesMaskAccess (iRolesMask, iTarget));
	}

	/**
	 * Checks to see that a specified role passes the given Target test.
	 *
	 * @param iRole the Role number.
	 * @param iTarget the PolicyManager's target number that we ask for access.
	 * @return boolean, true if access is allowed, false otherwise.
	 * @see com.evtavel.ejb.PolicyManager#checkOwnerAccess
	 * @see com.evtavel.ejb.PolicyManager#checkRolesMaskAccess
	 **/
	public boolean checkRoleAccess (
		int iRole,
		int iTarget)
	{
		// A role number with no configured Role denies access rather than throwing.
		Role role = getRoleByRoleNumber (iRole);
		return null != role && role.hasTarget (iTarget);
	}

	/**
	 * Checks to see if a caller has a set of roles that passes the given
	 * Target test.
	 *
	 * @param iRolesMask the caller's roles as an integer bit mask.
	 * @param iTarget the PolicyManager's target number that we ask for access.
	 * @return boolean, true if access is allowed, false otherwise.
	 * @see com.evtavel.ejb.PolicyManager#checkRoleAccess
	 **/
	public boolean checkRolesMaskAccess (
		int iRolesMask,
		int iTarget)
	{
		// Access is granted if any single role in the mask grants it.
		int[] iRoles = getRolesFromMask (iRolesMask);
		for (int i = 0; i < iRoles.length; i++)
		{
			if (checkRoleAccess (iRoles[i], iTarget))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines whether or not a certain job role is found in the RolesMask.
	 *
	 * @param iRolesMask the caller's roles as an integer bit mask.
	 * @param iRoleNumber the job role for which to search in the mask.
	 * @returns true if the job role is found in the mask, false otherwise.
	 **/
	public boolean checkRolesMask (
		int iRolesMask,
		int iRoleNumber)
	{
		int[] iRoles = getRolesFromMask (iRolesMask);
		for (int i = 0; i < iRoles.length; i++)
		{
			if (iRoles[i] == iRoleNumber)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Determines what roles are contained in a roles mask.
	 *
	 * @param iRolesMask the roles as an integer bit mask.
	 * @returns an int[] containing the numbers of the roles in the mask
	 **/
	public int[] getRolesFromMask (
		int iRolesMask)
	{
		// The first pass only counts set bits so the result array can be sized exactly.
		int iRolesCount = 0;

		// check integer bit significance
		for (int i = 0; i < 32; i++)
		{
			// increase roles found count whenever numbered
			// bit of iRolesMask is set.
			if ( 0 != (iRolesMask & ( 1 << i )) )
			{
				iRolesCount++;
			}
		}

		int[] iRolesArray = new int [ iRolesCount ];

		int j = 0;

		// check integer bit significance
		for (int i = 0; i < 32; i++)
		{
			// set roles array whenever numbered
			// bit of iRolesMask is set.
			if ( 0 !=  (iRolesMask & ( 1 << i )) )
			{
				// Role numbers come out in ascending order; mask 10 (binary 1010) gives {1, 3}.
				// Bit 31 counts even though the mask is then negative.
				iRolesArray[ j++ ] = i;
			}
		}

		return iRolesArray;
	}

	/**
	 * Creates a roles mask for a collection of roles. This method is used
	 * for convenience of roles so as to avoid doing bitwise math.
	 *
	 * @param roles an int[] of roles.
	 * @return int the roles contained as a roles mask.
	 **/
	public static int getMaskFromRoles (
		int[] roles)
	{
		int iRolesMask = 0;
		for (int i = 0; i < roles.length; i++)
		{
			// Java uses only the low 5 bits of the shift count, so 32 sets bit 0 and 33 sets bit
			// 1. Duplicates are harmless: {0, 2, 2} gives 5.
			iRolesMask |= (1 << roles[i]);
		}
		return iRolesMask;
	}

	/**
	 * Retrieve a role's number given its name.
	 *
	 * @param sRoleName the name of the role as a String.
	 * @return int the role's number.
	 * @throws IllegalArgumentException if the role name is not found.
	 **/
	public int getRoleNumberByName (
		String sRoleName)
	{
		try
		{
			// An unknown name makes get return null, and unboxing that throws. The catch turns
			// this into IllegalArgumentException.
			return ((Integer) m_roles.get(sRoleName)).intValue();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("role name " + sRoleName + " not found");
		}
	}

	/**
	 * Retrieve a target's number given its name.
	 *
	 * @param sTargetName the name of the target as a String.
	 * @return int the target's number.
	 * @throws IllegalArgumentException if the target name is not found.
	 **/
	public int getTargetNumberByName (
		String sTargetName)
	{
		try
		{
			// As with roles, a missing name surfaces as IllegalArgumentException.
			return ((Integer) m_targets.get(sTargetName)).intValue();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("target name " + sTargetName + " not found");
		}
	}

	/**
	 * Get an array of Role objects to describe all known roles.
	 *
	 * @return an array of Role objects to describe all known roles.
	 **/
	public Role[] getRoles ()
	{
		// Returns the internal array, so changes made by the caller affect every later access
		// check.
		return m_roleClasses;
	}

	/**
	 * Get a role object given the number of the role.
	 *
	 * @return the Role object that represents the role, or null if not found.
	 * @param iRoleNumber the number of the role to be retrieved.
	 **/
	public Role getRoleByRoleNumber (
		int iRoleNumber)
	{
		// Linear scan; returns null when no role has this number.
		for (int i = 0; i < m_roleClasses.length; i++)
		{
			if (m_roleClasses[i].getRoleNumber() == iRoleNumber)
			{
				return m_roleClasses[i];
			}
		}
		return null;
	}
}
