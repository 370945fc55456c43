/*
 * Starts one embedded Tomcat for the whole class, serving a temporary docs folder with Basic auth
 * for ann, plus a /form context whose servlet echoes two form fields. The HTTP client is then
 * tested through the HttpConnection main and through executeMethod. The NTLM test runs its own
 * server, and the socket script sends a raw request to the same Tomcat. startServer sets s_tomcat
 * and s_sUrl before any test, and stopServer stops Tomcat once after all of them.
 */
package com.evtavel.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import stubs.http.NtlmServer;
import stubs.http.TomcatServer;

/**
 * The HTTP client against Tomcat (Basic auth) and the NTLM stand-in, and the socket script.
 */
public class HttpTest
{
  /**
   * As a class rule, the folder exists before startServer runs and is removed only after
   * stopServer.
   */
  @ClassRule
  public static TemporaryFolder s_folder = new TemporaryFolder();
  private static Tomcat s_tomcat;
  private static String s_sUrl;

  @BeforeClass
  public static void startServer() throws Exception
  {
    File docs = s_folder.newFolder("docs");
    Files.writeString(new File(docs, "hello.txt").toPath(), "hello");
    new File(docs, "sub").mkdir();
    // Sixty files make the Depth 1 PROPFIND reply long; the test later expects it chunked and
    // containing both file0 and file59.
    for (int i = 0; i < 60; i++)
    {
      Files.writeString(new File(docs, "sub/file" + i + ".txt").toPath(), "file " + i);
    }
    // Port 0 is passed here, and the real port is read back from the connector below to build
    // s_sUrl.
    s_tomcat = TomcatServer.start(0, docs, "ann", "secret");
    Context form = s_tomcat.addContext("/form", docs.getPath());
    Tomcat.addServlet(form, "echo", new HttpServlet()
    {
      protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
      {
        // Joining both fields with '|' lets the test check that form encoding round-trips a space,
        // '&', '=' and a non-ASCII letter.
        response.getWriter().print(request.getParameter("name") + "|" + request.getParameter("note"));
      }
    });
    form.addServletMappingDecoded("/*", "echo");
    s_sUrl = "http://127.0.0.1:" + s_tomcat.getConnector().getLocalPort();
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    s_tomcat.stop();
  }

  @Test
  public void mainGetsThePageWithBasicAuth() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.util.http.HttpConnection", s_sUrl, "ann", "secret");
    // The output is expected to start with the response's fields, status first, and to list
    // hello.txt from the docs root.
    assertTrue(sOutput, sOutput.startsWith("{m_iStatusCode=200;"));
    assertTrue(sOutput, sOutput.contains("hello.txt"));
    sOutput = Programs.run("com.evtavel.util.http.HttpConnection", s_sUrl, "ann", "wrong");
    assertTrue(sOutput, sOutput.startsWith("{m_iStatusCode=401;"));
  }

  @Test
  public void formPutChunkedAndRedirect() throws Exception
  {
    HttpConnection connection = HttpConnection.getInstance(s_sUrl, "ann", "secret");
    // Across these calls, the arguments after the path are header pairs, a body stream, a body
    // byte array and form fields; this call gives only form fields.
    HttpResponse response = connection.executeMethod("POST", "/form/echo", null, null, null,
      new String[][] {{"name", "Ann Lee"}, {"note", "a&b=c é"}});
    assertEquals(200, response.getStatusCode());
    assertEquals("Ann Lee|a&b=c é", response.getBodyAsString());

    // The path contains a space, and the stream body comes with Expect and a Content-Length of 11,
    // the length of "new content". The GET that follows reads it back by the same name.
    response = connection.executeMethod("PUT", "/new file.txt", new String[][] {{"Expect", "100-continue"}, {"Content-Length", "11"}},
      new ByteArrayInputStream("new content".getBytes()), null, null);
    assertEquals(201, response.getStatusCode());
    response = connection.executeMethod("GET", "/new file.txt", null, null, null, null);
    assertEquals("new content", response.getBodyAsString());
    // Here the body is a byte array with Expect set but no length header, leaving the length to
    // the client.
    response = connection.executeMethod("PUT", "/data.bin", new String[][] {{"Expect", "100-continue"}}, null, new byte[] {1, 2, 3}, null);
    assertEquals(201, response.getStatusCode());
    response = connection.executeMethod("PUT", "/plain.bin", null, null, new byte[] {4, 5}, null);
    assertEquals(201, response.getStatusCode());

    // Depth 1 asks for the collection and its direct children, and WebDAV answers with status 207,
    // Multi-Status.
    response = connection.executeMethod("PROPFIND", "/sub/", new String[][] {{"Depth", "1"}}, null, null, null);
    assertEquals(207, response.getStatusCode());
    assertEquals("chunked", response.getHeader("Transfer-Encoding"));
    String sBody = response.getBodyAsString();
    assertTrue(sBody.contains("/sub/file0.txt") && sBody.contains("/sub/file59.txt"));

    // Without the trailing slash, Tomcat redirects to /sub/. A 200 status with the listing shows
    // that the client followed the redirect.
    response = connection.executeMethod("GET", "/sub", null, null, null, null);
    assertEquals(200, response.getStatusCode());
    assertTrue(response.getBodyAsString().contains("Directory Listing For [/sub/]"));
  }

  @Test
  public void ntlmHandshakeNeedsThePassword() throws Exception
  {
    NtlmServer server = new NtlmServer(0, "ann", "Secret1");
    server.start();
    String sUrl = "http://127.0.0.1:" + server.getPort();
    HttpResponse response = HttpConnection.getInstance(sUrl, new NTCredentials("ann", "Secret1", "client", "EVTAVEL"),
      HttpConnection.AUTHENTICATION_PROTOCOL_NTLM).executeMethod("GET", "/", null, null, null, null);
    assertEquals(200, response.getStatusCode());
    assertEquals("authenticated as ann\n", response.getBodyAsString());
    // Same user with another password: the 401 shows that the handshake really checks the
    // password.
    response = HttpConnection.getInstance(sUrl, new NTCredentials("ann", "Secret2", "client", "EVTAVEL"),
      HttpConnection.AUTHENTICATION_PROTOCOL_NTLM).executeMethod("GET", "/", null, null, null, null);
    assertEquals(401, response.getStatusCode());
    server.close();
  }

  @Test
  public void socketScriptSendsAndExpects() throws Exception
  {
    File script = s_folder.newFile("script.txt");
    File output = new File(s_folder.getRoot(), "responses.txt");
    // The script's first line gives host and port. The doubled backslash in the Java literal puts
    // \m into the script text itself.
    Files.writeString(script.toPath(), "127.0.0.1 " + s_tomcat.getConnector().getLocalPort() + "\n"
      + "send \"GET /hello.txt HTTP/1.0\\mAuthorization: Basic YW5uOnNlY3JldA==\\m\\m\"\nexpect \"hello\"\n");
    // Both trailing arguments are 2, and the test expects four runs in all: four total time lines
    // in the output and four 200 replies in the file.
    String sOutput = Programs.run("com.evtavel.util.http.SocketScript", script.getPath(), output.getPath(), "2", "2");
    // Split length minus one counts occurrences, since each marker is followed by more text and no
    // trailing empty part is dropped.
    assertEquals(sOutput, 4, sOutput.split("total time: ").length - 1);
    assertTrue(sOutput, sOutput.contains("read response time: "));
    String sResponses = Files.readString(output.toPath());
    assertEquals(sResponses, 4, sResponses.split("HTTP/1.1 200").length - 1);
  }
}
