/*
 * Checks mail, LDAP and multipart uploads against embedded servers that each test starts and
 * stops. GreenMail provides SMTP and IMAP, an in-memory UnboundID directory handles LDAP binds,
 * and Tomcat hosts a ByteDataServlet subclass. Mail is sent once through the EmailUtility main and
 * once through sendMail, then read back over IMAP to exercise the UID helpers. Each server is
 * stopped in a finally block, so a failed assertion does not leave a port taken.
 */
package com.evtavel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evtavel.Programs;
import com.evtavel.util.email.EmailUtility;
import com.evtavel.util.http.HttpConnection;
import com.evtavel.util.http.HttpResponse;
import com.evtavel.util.ldap.LdapConnectionFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.naming.AuthenticationException;
import javax.naming.ldap.LdapContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Mail against GreenMail, LDAP against UnboundID's in-memory directory, and multipart
 * uploads into a ByteDataServlet in Tomcat.
 */
public class ServicesTest
{
  @Rule
  public TemporaryFolder m_folder = new TemporaryFolder();

  @Test
  public void mailIsSentAndReadBackByUid() throws Exception
  {
    // SMTP is fixed on port 25, while IMAP is given port 0 and its real port is read back from
    // getImap() when connecting.
    GreenMail greenMail = new GreenMail(new ServerSetup[] {new ServerSetup(25, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap")});
    greenMail.start();
    try
    {
      // Creates the receiving account and its IMAP login before any mail is sent.
      greenMail.setUser("bob@example.org", "bob", "secret");
      File attachment = m_folder.newFile("notes.txt");
      Files.writeString(attachment.toPath(), "line one\nline two\n");
      // The arguments are host, sender, recipient, subject, HTML body and its type, then the
      // attachment name, path and type.
      String sOutput = Programs.run("com.evtavel.util.email.EmailUtility", "127.0.0.1", "ann@example.org", "bob@example.org",
        "Notes", "<p>See the notes.</p>", "text/html", "notes.txt", attachment.getPath(), "text/plain");
      assertTrue(sOutput, sOutput.trim().endsWith("INF: PreparedEmail: mail sent successfully"));
      HashMap replacements = new HashMap();
      replacements.put("name", "Bob");
      // The body is read from the reader, and %%name%% is filled from the map entry.
      EmailUtility.sendMail("127.0.0.1", "ann@example.org", "bob@example.org", "Hello", "text/plain",
        new java.io.StringReader("Hello %%name%%!\n"), replacements, null, null);

      Properties properties = new Properties();
      Session session = Session.getInstance(properties);
      Store store = session.getStore("imap");
      store.connect("127.0.0.1", greenMail.getImap().getPort(), "bob", "secret");
      Folder inbox = store.getFolder("INBOX");
      inbox.open(Folder.READ_ONLY);
      Message[] messages = inbox.getMessages();
      // The messages come back in sending order: the mail with the attachment first, the plain one
      // second.
      assertEquals(2, messages.length);
      // UIDs are fetched for the whole array. The single-message UID and the lookups by one UID
      // and by an array of UIDs must all agree with it.
      long[] uids = EmailUtility.getMessageUIDs(messages);
      assertEquals(uids[1], EmailUtility.getMessageUniqueID(messages[1]));
      assertEquals("Hello", EmailUtility.getMessageByUniqueID(uids[1], inbox).getSubject());
      assertEquals("Hello Bob!", ((String) EmailUtility.getMessageByUniqueID(uids[1], inbox).getContent()).trim());
      Message notes = EmailUtility.getMessagesByUniqueID(new long[] {uids[0]}, inbox)[0];
      assertEquals("Notes", notes.getSubject());
      // The mail with the attachment is multipart, holding the HTML body and the attached file.
      Multipart parts = (Multipart) notes.getContent();
      assertEquals(2, parts.getCount());
      assertEquals("notes.txt", parts.getBodyPart(1).getFileName());
      // Line endings are normalized, so a CRLF-encoded attachment still matches.
      assertEquals("line one\nline two", ((String) parts.getBodyPart(1).getContent()).replace("\r\n", "\n").trim());
      // The folder's unique ID must equal its IMAP UIDVALIDITY.
      assertEquals(((com.sun.mail.imap.IMAPFolder) inbox).getUIDValidity(), EmailUtility.getFolderUniqueID(inbox));
      assertEquals("ann@example.org", EmailUtility.getPrintableAddresses(notes.getFrom()));
      store.close();
    }
    finally
    {
      greenMail.stop();
    }
  }

  @Test
  public void ldapConnectsWithTheRightPasswordOnly() throws Exception
  {
    InMemoryDirectoryServer server = stubs.ldap.LdapServer.start(389, "dc=example,dc=com", "cn=Directory Manager", "password");
    try
    {
      // A bind with the manager's password succeeds, and the context's name in the namespace is
      // empty.
      LdapContext context = LdapConnectionFactory.getImplementation(LdapConnectionFactory.ACTIVE_DIRECTORY).connect("cn=Directory Manager", "password");
      assertEquals("", context.getNameInNamespace());
      context.close();
      // The second form takes a class loader and an explicit URL.
      context = LdapConnectionFactory.getImplementation(LdapConnectionFactory.ACTIVE_DIRECTORY, getClass().getClassLoader())
        .connect("cn=Directory Manager", "password", "ldap://127.0.0.1:389");
      context.close();
      try
      {
        // A wrong password must fail with AuthenticationException rather than return a context.
        LdapConnectionFactory.getImplementation(LdapConnectionFactory.ACTIVE_DIRECTORY).connect("cn=Directory Manager", "wrong");
        fail("a wrong password is refused");
      }
      catch (AuthenticationException ae)
      {
      }
    }
    finally
    {
      // The true argument also closes connections that are still open.
      server.shutDown(true);
    }
  }

  /** A servlet as a caller of ByteDataServlet writes one: it returns the uploaded file. */
  public static class UploadServlet extends ByteDataServlet
  {
    /**
     * Parses the whole multipart body and reports the part count, the two trimmed text fields and
     * the upload's filename in X-Fields. It then writes the uploaded bytes back through
     * processData.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
      MultiPartFormData form = new MultiPartFormData(request);
      response.setHeader("X-Fields", form.getCount() + "|" + form.getPart("title").getString().trim() + "|"
        + form.getPart("author").getString().trim() + "|" + form.getPart("upload").getContentDispositionValue("filename"));
      processData(response.getOutputStream(), form.getPart("upload").getBytes());
    }
  }

  @Test
  public void multipartUploadIsParsedInTomcat() throws Exception
  {
    Tomcat tomcat = stubs.http.TomcatServer.start(0, m_folder.newFolder("docs"), null, null);
    try
    {
      Context context = tomcat.addContext("/upload", m_folder.getRoot().getPath());
      Tomcat.addServlet(context, "upload", new UploadServlet());
      context.addServletMappingDecoded("/*", "upload");
      // 3000 random bytes from a fixed seed give the same arbitrary binary body on every run.
      byte[] file = new byte[3000];
      new java.util.Random(3).nextBytes(file);
      java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
      String sBoundary = "----evtavel0123";
      // Each part starts with -- and the boundary, and its headers end with a blank line.
      body.write(("--" + sBoundary + "\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nReport\r\n"
        + "--" + sBoundary + "\r\nContent-Disposition: form-data; name=\"author\"\r\n\r\nAnn\r\n"
        + "--" + sBoundary + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"data.bin\"\r\n"
        + "Content-Type: application/octet-stream\r\n\r\n").getBytes());
      body.write(file);
      // The closing boundary ends with --. The CRLF in front of it belongs to the delimiter, not
      // to the file.
      body.write(("\r\n--" + sBoundary + "--\r\n").getBytes());
      HttpResponse response = HttpConnection.getInstance("http://127.0.0.1:" + tomcat.getConnector().getLocalPort(), (String) null, (String) null)
        .executeMethod("POST", "/upload/", new String[][] {{"Content-Type", "multipart/form-data; boundary=" + sBoundary}}, null, body.toByteArray(), null);
      assertEquals(200, response.getStatusCode());
      // Three parts, the trimmed title and author, and the filename taken from
      // Content-Disposition.
      assertEquals("3|Report|Ann|data.bin", response.getHeader("X-Fields"));
      // The echoed body must match the uploaded file byte for byte.
      assertArrayEquals(file, response.getBody());
    }
    finally
    {
      tomcat.stop();
    }
  }
}
