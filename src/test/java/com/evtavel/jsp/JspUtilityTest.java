/*
 * Checks JspUtility in two ways. Its main runs as a separate program, and its escaping and link
 * output is compared line by line. Its request helpers are called from an anonymous servlet inside
 * an embedded Tomcat, and their printed results come back over HTTP as the response body.
 */
package com.evtavel.jsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import com.evtavel.util.http.HttpConnection;
import java.io.File;
import java.io.IOException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JspUtility's main, and its request helpers on real requests in Tomcat.
 */
public class JspUtilityTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void mainEscapesAndLinks() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.jsp.JspUtility", "See http://example.org/a?b=1&c=2 or <b>x</b>");
    // Line endings are normalized with \R so the expected text matches on any platform. The
    // ampersand inside the link is escaped both in the href and in the visible link text.
    assertEquals("Process links and escape string:\n"
      + "See <a href=\"http://example.org/a?b=1&amp;c=2\" target=_blank>http://example.org/a?b=1&amp;c=2</a> or &lt;b&gt;x&lt;/b&gt;\n"
      + "HTML escape string:\nSee http://example.org/a?b=1&amp;c=2 or &lt;b&gt;x&lt;/b&gt;", sOutput.trim().replaceAll("\\R", "\n"));
  }

  @Test
  public void requestParametersAreChecked() throws Exception
  {
    // Port 0 is passed here, and the port actually in use is read back from the connector when the
    // URL is built.
    Tomcat tomcat = stubs.http.TomcatServer.start(0, m_folder.newFolder("docs"), null, null);
    try
    {
      Context context = tomcat.addContext("/form", m_folder.getRoot().getPath());
      Tomcat.addServlet(context, "form", new HttpServlet()
      {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
          // The response is the blank parameter names joined by commas, then a bar, then the tags
          // parameter split on semicolons.
          response.getWriter().print(JspUtility.getBlankParameters(request, new String[] {"name", "mail", "city"}, ",") + "|"
            + JspUtility.getParameterAsVector(request, "tags", ";"));
        }
      });
      context.addServletMappingDecoded("/*", "form");
      HttpConnection connection = HttpConnection.getInstance("http://127.0.0.1:" + tomcat.getConnector().getLocalPort(), (String) null, (String) null);
      // mail is empty and city is absent, so both count as blank, and each is followed by the
      // separator. The tags value splits into three entries.
      assertEquals("mail,city,|[red, green, blue]",
        connection.executeMethod("GET", "/form/?name=Ann&mail=&tags=red;green;blue", null, null, null, null).getBodyAsString());
      // With every required field filled the helper returns null, and an absent tags parameter
      // gives an empty list.
      assertEquals("null|[]", connection.executeMethod("GET", "/form/?name=Ann&mail=a@b&city=X", null, null, null, null).getBodyAsString());
    }
    finally
    {
      // Tomcat is stopped in finally, so the server goes away even when an assertion fails.
      tomcat.stop();
    }
  }
}
