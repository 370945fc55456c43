/*
 * Exercises the access-control model in three ways. The exerciser main must print nothing. An
 * in-memory AclImpl is checked for permissions granted through groups, a denial that overrides a
 * grant, and its owner rules. The access-controller bean runs in a container stub set up from an
 * SQL table script, and is used to create, update, reload and delete a stored list for one
 * resource. Each ACL test calls Users.i() before it uses the user and group constants.
 */
package com.evtavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evtavel.Programs;
import com.evtavel.ejb.HomeInterfaceFactory;
import com.evtavel.security.acl.AclEntryImpl;
import com.evtavel.security.acl.AclImpl;
import com.evtavel.security.acl.IAccessController;
import com.evtavel.security.acl.IAccessControllerHome;
import com.evtavel.security.acl.api.LastOwnerException;
import com.evtavel.security.acl.api.NotOwnerException;
import com.evtavel.security.test.Resource;
import com.evtavel.security.test.Users;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

import static com.evtavel.security.test.TestPermissions.ADD;
import static com.evtavel.security.test.TestPermissions.DELETE;
import static com.evtavel.security.test.TestPermissions.READ;
import static com.evtavel.security.test.Users.ADMINS;
import static com.evtavel.security.test.Users.EVERYONE;
import static com.evtavel.security.test.Users.JEFF;
import static com.evtavel.security.test.Users.JOE;
import static com.evtavel.security.test.Users.PETE;
import static com.evtavel.security.test.Users.POWER_USERS;
import static com.evtavel.security.test.Users.SCOTT;

/**
 * Users and groups, access control lists in memory and stored through the
 * access-controller bean, and the access manager of a resource.
 */
public class SecurityTest
{
  @Test
  public void exerciserRuns() throws Exception
  {
    // The exerciser passes only if it prints nothing at all.
    assertEquals("", Programs.run("com.evtavel.security.test.Exerciser").trim());
  }

  @Test
  public void groupsGrantAndDenyWins() throws Exception
  {
    Users.i();
    AclEntryImpl denyBob = new AclEntryImpl(DELETE, JOE);
    // Turns this entry into a denial. JOE also gets DELETE through POWER_USERS, and the assertions
    // below show that the negative entry wins.
    denyBob.setNegativePermissions();
    // The only owner is the ADMINS group. The entries grant READ to everyone and ADD plus DELETE
    // to power users.
    AclImpl acl = new AclImpl("Test", 1, Collections.singletonList(ADMINS), Arrays.asList(new Object[] {
      new AclEntryImpl(READ, EVERYONE), new AclEntryImpl(new com.evtavel.security.acl.api.Permission[] {ADD, DELETE}, POWER_USERS), denyBob}));
    assertTrue(acl.checkPermission(SCOTT, READ));
    assertTrue(acl.checkPermission(PETE, DELETE));
    assertFalse(acl.checkPermission(JOE, DELETE));
    // The denial covers only DELETE, so the ADD granted by the group still holds.
    assertTrue(acl.checkPermission(JOE, ADD));
    assertFalse(acl.checkPermission(SCOTT, ADD));
    // JEFF counts as an owner through the ADMINS group, the only owner listed.
    assertTrue(acl.isOwner(JEFF));
    assertFalse(acl.isOwner(JOE));
    try
    {
      // Only an owner may change entries, so a caller who is not an owner gets NotOwnerException.
      acl.addEntry(JOE, new AclEntryImpl(ADD, JOE));
      fail("bob is no owner");
    }
    catch (NotOwnerException noe)
    {
    }
    try
    {
      // ADMINS is the sole owner, so removing it is refused with LastOwnerException.
      acl.deleteOwner(JEFF, ADMINS);
      fail("the last owner stays");
    }
    catch (LastOwnerException loe)
    {
    }
    // Looking up a principal by class name and principal name gives back the same object as the
    // matching constant.
    assertEquals(JOE, PrincipalImpl.getPrincipal(User.class.getName(), "bob"));
    assertEquals(ADMINS, PrincipalImpl.getPrincipal(Group.class.getName(), "Administrators"));
    // A group and a user with the same name are not equal.
    assertFalse(ADMINS.equals(new User("Administrators")));
  }

  @Test
  public void aclIsStoredThroughTheBean() throws Exception
  {
    Users.i();
    // Creates the ACL tables from the SQL script before the bean's home is looked up.
    stubs.ejb.Container.start(new String[] {"com/evtavel/security/acl/TestAclTables.sql"});
    IAccessControllerHome home = (IAccessControllerHome) HomeInterfaceFactory.getHomeInterface(IAccessControllerHome.class);
    IAccessController controller = home.create();

    AclImpl acl = controller.getAcl(JEFF, "Test", 2);
    // Resource 2 starts with no entries.
    assertFalse(acl.entries().hasMoreElements());
    // Makes ADMINS the owner. After reloading, PETE counts as an owner through that group.
    controller.createOwner(JEFF, acl, ADMINS);
    acl = controller.getAcl(JEFF, "Test", 2);
    assertTrue(acl.isOwner(PETE));
    AclEntryImpl denyBob = new AclEntryImpl(READ, JOE);
    denyBob.setNegativePermissions();
    acl.addEntry(JEFF, new AclEntryImpl(READ, EVERYONE));
    acl.addEntry(JEFF, denyBob);
    // Entries are added on the local copy, then written with updateAcl. The list is reloaded below
    // to check that both entries were stored.
    controller.updateAcl(JEFF, acl);

    acl = controller.getAcl(JEFF, "Test", 2);
    assertEquals(2, Collections.list(acl.entries()).size());
    assertTrue(acl.checkPermission(SCOTT, READ));
    assertFalse(acl.checkPermission(JOE, READ));

    // PETE, an owner through ADMINS, removes the denial. Resource 3 keeps its own list, in which
    // JOE still lacks READ.
    acl.removeEntry(PETE, denyBob);
    controller.updateAcl(PETE, acl);
    assertTrue(controller.getAcl(JEFF, "Test", 2).checkPermission(JOE, READ));
    assertFalse(controller.getAcl(JEFF, "Test", 3).checkPermission(JOE, READ));

    // After deletion getAcl still returns a list, but an empty one.
    controller.deleteAcl(JEFF, acl);
    assertFalse(controller.getAcl(JEFF, "Test", 2).entries().hasMoreElements());

    // The access manager of Resource.TWO carries the stored list for resource ID 2, whose owner
    // was deleted along with it.
    AccessManager manager = Resource.TWO.getAccessManager(JEFF);
    assertNotNull(manager.m_acl);
    assertEquals(2, manager.m_acl.getResourceID());
    assertFalse(manager.m_acl.isOwner(JEFF));
  }
}
