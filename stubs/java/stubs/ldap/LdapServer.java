/*
 * Stand-in for the LDAP directory (Active Directory): UnboundID's in-memory directory on
 * 127.0.0.1, with one bind account. Run it with target/servers/unboundid-ldapsdk-6.0.11.jar
 * on the class path.
 *
 * usage: LdapServer <port> <base DN> <bind DN> <password>
 */
package stubs.ldap;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class LdapServer
{
  public static void main(String[] args) throws Exception
  {
    start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    System.out.println("LDAP directory " + args[1] + " on ldap://127.0.0.1:" + args[0]);
  }

  public static InMemoryDirectoryServer start(int iPort, String sBaseDN, String sBindDN, String sPassword) throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(sBaseDN);
    // This bind account has no entry of its own, and the directory starts empty.
    config.addAdditionalBindCredentials(sBindDN, sPassword);
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", InetAddress.getByName("127.0.0.1"), iPort, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.startListening();
    return server;
  }
}
