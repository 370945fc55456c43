/*
 * Runs the EJB runtime's mains in child JVMs and checks their printed output. Each vendor
 * detection must print false here, and each key generator must print five distinct keys. The
 * validator must reject keys from 0 to 20, and both unique-ID beans must hand out distinct keys
 * under every listed server configuration. The access policy is tested in-process against the
 * project's properties.
 */
package com.evtavel.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import com.evtavel.util.EvtavelProperties;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/**
 * The EJB runtime: detection, key generators, the unique-ID beans in the stand-in
 * container under each app-server configuration, and the access policy.
 */
public class EjbRuntimeTest
{
  /**
   * Server configuration names passed as ejbruntime.appserver; the bean test starts one child JVM
   * for each.
   */
  private static final String[] s_servers = {"hpas80", "iplanet60", "j2ee12", "j2ee13", "jboss22", "jrun30",
    "orion138", "tes73", "weblogic51", "weblogic61", "weblogic70", "weblogic81", "websphere40"};

  @Test
  public void detectionFindsNoVendorServer() throws Exception
  {
    String[] sServers = {"oracle9i", "orion138", "orion145", "orion152", "weblogic51", "weblogic60", "weblogic61",
      "weblogic70", "weblogic81", "websphere40"};
    for (int i = 0; i < sServers.length; i++)
    {
      // Each Detection main prints a single boolean; trim drops the line break before the
      // comparison.
      assertEquals(sServers[i], "false", Programs.run("com.evtavel.ejb." + sServers[i] + ".Detection").trim());
    }
  }

  @Test
  public void detectionChainRunsEveryDetection() throws Exception
  {
    // The system property names j2ee12 while the properties file is expected to name j2ee13. The
    // output must report the file's setting as ignored, so the property takes precedence, and no
    // handler in the chain may report an error.
    String sOutput = Programs.run(new String[] {"-Dejbruntime.appserver=j2ee12"}, 60, "stubs.ejb.UniqueIDHost",
      "com.evtavel.ejb.uniqueid.UniqueIDGeneratorEJB", "1");
    assertTrue(sOutput, sOutput.contains("application server setting in ejbruntime.properties ignored: j2ee13"));
    assertFalse(sOutput, sOutput.contains("error occurred with handler class"));
  }

  @Test
  public void keyGeneratorsPrintKeys() throws Exception
  {
    String[] sClasses = {"SystemTimePKGenerator", "TimeAndIPPKGenerator"};
    for (int i = 0; i < sClasses.length; i++)
    {
      String sOutput = Programs.run("com.evtavel.ejb." + sClasses[i]);
      Set keys = new HashSet();
      String[] sLines = sOutput.split("\\R");
      for (int j = 0; j < sLines.length; j++)
      {
        if (sLines[j].startsWith("PK = "))
        {
          // Only "PK = n" lines count. Five distinct values in the set mean the generator produced
          // no duplicate in its run.
          keys.add(Long.valueOf(sLines[j].substring(5)));
        }
      }
      assertEquals(sOutput, 5, keys.size());
    }
  }

  @Test
  public void validatorExcludesTheConfiguredRange() throws Exception
  {
    String[] sLines = Programs.run("com.evtavel.ejb.uniqueid.EjbRuntimePrimaryKeyValidator").trim().split("\\R");
    int iResults = 0;
    for (int i = 0; i < sLines.length; i++)
    {
      // Lines read "key = result". Only those whose left side is an integer are checked, and each
      // result must be true exactly outside 0..20 inclusive; for example, 20 gives false and 21
      // gives true.
      String[] sParts = sLines[i].split(" = ");
      if (2 == sParts.length && sParts[0].matches("-?\\d+"))
      {
        long lKey = Long.parseLong(sParts[0]);
        assertEquals(sLines[i], String.valueOf(lKey < 0 || lKey > 20), sParts[1]);
        iResults++;
      }
    }
    assertEquals(50, iResults);
  }

  @Test
  public void bothBeansHandOutUniqueKeysOnEveryServer() throws Exception
  {
    String[] sBeans = {"com.evtavel.ejb.uniqueid.UniqueIDGeneratorEJB", "com.evtavel.ejb.uniqueid.UniqueIDGeneratorForUpdateEJB"};
    for (int i = 0; i < s_servers.length; i++)
    {
      // The two beans alternate along the server list, so each configuration runs one of them and
      // both get covered.
      String sBean = sBeans[i % 2];
      String sOutput = Programs.run(new String[] {"-Dejbruntime.appserver=" + s_servers[i]}, 60, "stubs.ejb.UniqueIDHost", sBean, "45");
      assertFalse(s_servers[i] + sOutput, sOutput.contains("Exception"));
      Set keys = new HashSet();
      String[] sLines = sOutput.split("\\R");
      for (int j = 0; j < sLines.length; j++)
      {
        // Each bare integer line is a key. It must lie outside the reserved 0..20, and all 45
        // requested keys must differ.
        if (sLines[j].matches("-?\\d+"))
        {
          long lKey = Long.parseLong(sLines[j]);
          assertTrue(sLines[j], lKey < 0 || lKey > 20);
          keys.add(Long.valueOf(lKey));
        }
      }
      assertEquals(s_servers[i] + sOutput, 45, keys.size());
    }
  }

  @Test
  public void policyAnswersFromSettings()
  {
    // Role and target numbers come from the settings by name. A roles mask sets bit n for role
    // number n, which is why adding the member role means OR-ing in 1 << iMember.
    PolicyManager policy = new PolicyManager(EvtavelProperties.i());
    int iWrite = policy.getTargetNumberByName("write");
    int iMember = policy.getRoleNumberByName("member");
    int iGuestMask = PolicyManager.getMaskFromRoles(new int[] {policy.getRoleNumberByName("guest")});
    assertTrue(policy.checkRoleAccess(iMember, iWrite));
    assertFalse(policy.checkRolesMaskAccess(iGuestMask, iWrite));
    assertTrue(policy.checkRolesMaskAccess(iGuestMask | (1 << iMember), iWrite));
    assertTrue(policy.checkRolesMask(iGuestMask, 0));
    IOwnedTarget ownedByAnn = new IOwnedTarget()
    {
      public String getOwner()
      {
        return "ann";
      }
    };
    // The owner gets write access even with only the guest role, while another user with the same
    // mask does not.
    assertTrue(policy.checkAccess("ann", iGuestMask, ownedByAnn, iWrite));
    assertFalse(policy.checkAccess("bob", iGuestMask, ownedByAnn, iWrite));
    assertEquals("administrator", policy.getRoleByRoleNumber(2).getRoleName());
  }
}
