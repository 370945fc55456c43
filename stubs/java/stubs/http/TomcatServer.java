/*
 * Stand-in for the WebDAV and HTTP server: embedded Tomcat on 127.0.0.1 with its
 * WebdavServlet, writable and listing directories, serving a folder; with a user and
 * password, every request needs them by Basic authentication. Redirects carry absolute URLs.
 *
 * usage: TomcatServer <port> <folder> [user password]
 */
package stubs.http;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;

public class TomcatServer
{
  public static void main(String[] args) throws Exception
  {
    Tomcat tomcat = start(Integer.parseInt(args[0]), new File(args[1]), 2 < args.length ? args[2] : null, 3 < args.length ? args[3] : null);
    System.out.println("Tomcat serves " + args[1] + " on http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/");
    tomcat.getServer().await();
  }

  /**
   * Starts Tomcat; port 0 takes a free one.
   * @return the running Tomcat, whose other contexts a caller may add
   */
  public static Tomcat start(int iPort, File folder, String sUser, String sPassword) throws Exception
  {
    Tomcat tomcat = new Tomcat();
    // Tomcat's own default base directory is tomcat.<port> under the working directory; a fresh
    // temporary path is used instead.
    File base = File.createTempFile("tomcat", "");
    base.delete();
    tomcat.setBaseDir(base.getPath());
    tomcat.setPort(iPort);
    tomcat.getConnector().setProperty("address", "127.0.0.1");
    folder.mkdirs();
    Context context = tomcat.addContext("", folder.getAbsolutePath());
    // redirect to absolute URLs, as servers did when the client was written
    context.setUseRelativeRedirects(false);
    Wrapper webdav = Tomcat.addServlet(context, "webdav", new WebdavServlet());
    webdav.addInitParameter("readonly", "false");
    webdav.addInitParameter("listings", "true");
    context.addServletMappingDecoded("/*", "webdav");
    if (null != sUser)
    {
      tomcat.addUser(sUser, sPassword);
      tomcat.addRole(sUser, "dav");
      SecurityCollection everything = new SecurityCollection();
      everything.addPattern("/*");
      SecurityConstraint constraint = new SecurityConstraint();
      constraint.addAuthRole("dav");
      constraint.addCollection(everything);
      context.addConstraint(constraint);
      context.addSecurityRole("dav");
      LoginConfig login = new LoginConfig();
      login.setAuthMethod("BASIC");
      login.setRealmName("evtavel");
      context.setLoginConfig(login);
      context.getPipeline().addValve(new BasicAuthenticator());
    }
    tomcat.start();
    return tomcat;
  }
}
