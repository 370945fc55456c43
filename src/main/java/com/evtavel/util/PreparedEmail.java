package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Value objects used as containers of email information.
 */
public class PreparedEmail implements Serializable {
  /**
   * All fields are set only in the constructors and send() only reads them, so one instance can be
   * sent more than once with the same content.
   */
  private String m_sMailHost = null;
  private String m_sFrom = null;
  private String m_sTo = null;
  private String m_sCc = null;
  private String m_sBcc = null;
  private String m_sSubject = null;
  private byte[] m_body = null;
  private String m_sContentType = null;
  private String m_sAttachmentName = null;
  private DataSource m_dataSource = null;

  /**
   * Constructor.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param sBody The mail body.
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, String sBody) {
    // The content type defaults to "text/plain".
    this(sMailHost, sFrom, sTo, sSubject, sBody, "text/plain");
  }

  /**
   * Constructor.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param sBody The mail body.
   * @param sContentType The content-type of the mail.
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, String sBody, String sContentType) {
    // The body is turned into bytes with the platform default charset. A null sBody throws
    // NullPointerException here.
    this(sMailHost, sFrom, sTo, sSubject, sBody.getBytes(), sContentType);
  }

  /**
   * Constructor.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param body The mail body.
   * @param sContentType The content-type of the mail.
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, byte[] body, String sContentType) {
    // Cc, bcc and the attachment name stay null, so send() builds a single-part message with only
    // To recipients.
    m_sMailHost = sMailHost;
    m_sFrom = sFrom;
    m_sTo = sTo;
    m_sSubject = sSubject;
    m_body = body;
    m_sContentType = sContentType;
    m_dataSource = null;
    m_sAttachmentName = null;
  }

  /**
   * Constructor.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param templateFile The template file for the body of the email message.
   * @param replacementMap The Map containing replacements.
   * @exception FileNotFoundException
   * @exception IOException
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, File templateFile, HashMap replacementMap) throws FileNotFoundException, IOException {
    this(sMailHost, sFrom, sTo, sSubject, templateFile, replacementMap, "text/plain");
  }

  /**
   * Constructor. Builds the body of the message by loading a template and
   * substituting parameters from the supplied <CODE>Map</CODE>.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param templateFile The template file for the body of the email message.
   * @param replacementMap The Map containing replacements.
   * @param sContentType The content-type of the mail.
   * @exception FileNotFoundException
   * @exception IOException
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, File templateFile,
    HashMap replacementMap, String sContentType) throws FileNotFoundException, IOException{
    // FileNotFoundException comes from opening the template here. The FileReader decodes the file
    // with the platform default charset.
    this(sMailHost, sFrom, sTo, sSubject, new FileReader(templateFile), replacementMap, sContentType, null, null);
  }

  /**
   * Constructor. Builds the body of the message by loading a template and
   * substituting parameters from the supplied <CODE>Map</CODE>.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param templateReader The <CODE>Reader</CODE> containing the template for
   * the body of the email message.
   * @param replacementMap The Map containing replacements.
   * @exception IOException
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject,
    Reader templateReader, HashMap replacementMap)  throws IOException {
    this(sMailHost, sFrom, sTo, sSubject, templateReader, replacementMap, "text/plain", null, null);
  }

  /**
   * Constructor. Builds the body of the message by loading a template and
   * substituting parameters from the supplied <CODE>Map</CODE>.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param templateReader The <CODE>Reader</CODE> containing the template for
   * @param replacementMap The Map containing replacements.
   * @param sContentType The content-type of the mail.
   * @param dataSource A <CODE>DataSource</CODE> for an attachment to be added
   * to the mail. Set this to <CODE>null</CODE> to disable attachments.
   * @param sAttachmentName The filename of the attachment, if present
   * @exception IOException
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject,
    Reader templateReader, HashMap replacementMap, String sContentType,
    DataSource dataSource, String sAttachmentName) throws IOException {
    // The explicit body is null. If templateReader or replacementMap is null, the message
    // therefore gets a null body.
    this(sMailHost, sFrom, sTo, null, null, sSubject, null, templateReader, replacementMap, sContentType,
      dataSource, sAttachmentName);
  }

  /**
   * Constructor. Builds the body of the message by either loading a template and
   * substituting parameters from the supplied <CODE>Map</CODE>, or taking the explicit mail
   * contents.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sCc The "cc" address. Set this to <CODE>null</CODE> to disable carbon-copies.
   * @param sBcc The "bcc" address. Set this to <CODE>null</CODE> to disable blind carbon-copies.
   * @param sSubject The subject of the email message.
   * @param body The mail body.
   * @param templateReader The <CODE>Reader</CODE> containing the template for
   * the body of the email message. Set this to <CODE>null</CODE> to disable template
   * loading.
   * @param replacementMap The <CODE>Map</CODE> containing replacements. Only used when
   * <CODE>templateReader</CODE> is not <CODE>null</CODE>.
   * @param sContentType The content-type of the mail.
   * @param dataSource A <CODE>DataSource</CODE> for an attachment to be added
   * to the mail. Set this to <CODE>null</CODE> to disable attachments.
   * @param sAttachmentName The filename of the attachment, if present.
   * @exception IOException
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sCc, String sBcc,
    String sSubject, byte[] body, Reader templateReader, HashMap replacementMap,
    String sContentType, DataSource dataSource, String sAttachmentName) throws IOException {
    m_sMailHost = sMailHost;
    m_sFrom = sFrom;
    m_sTo = sTo;
    m_sCc = sCc;
    m_sBcc = sBcc;
    m_sSubject = sSubject;
    m_sContentType = sContentType;
    m_dataSource = dataSource;
    m_sAttachmentName = sAttachmentName;
    // The template is used only when both the reader and the map are given. Otherwise the explicit
    // body is taken, even when a reader was passed without a map.
    if(null != templateReader && null != replacementMap) {
      StringWriter stringWriter = new StringWriter();
      // Substituted text builds up in stringWriter, which is read back in full once the copy
      // finishes.
      SubstitutionWriter writer = new SubstitutionWriter(stringWriter, replacementMap);
      IoUtility.copyReaderToWriter(templateReader, writer, -1, true, true);
      // Encoded with the platform default charset, the same as the String-body constructors.
      m_body = stringWriter.toString().getBytes();
    } else {
      m_body = body;
    }
  }

  /**
   * Constructor.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param sBody The mail body.
   * @param sContentType The content-type of the mail.
   * @param dataSource A <CODE>DataSource</CODE> for an attachment to be added
   * to the mail. Set this to <CODE>null</CODE> to disable attachments.
   * @param sAttachmentName The filename of the attachment
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, String sBody,
    String sContentType, DataSource dataSource, String sAttachmentName) {
    m_sMailHost = sMailHost;
    m_sFrom = sFrom;
    m_sTo = sTo;
    m_sSubject = sSubject;
    // A null sBody throws NullPointerException. Cc and bcc stay null here.
    m_body = sBody.getBytes();
    m_sContentType = sContentType;
    m_dataSource = dataSource;
    m_sAttachmentName = sAttachmentName;
  }

  /**
   * Constructor.
   * @param sMailHost The IP address of the SMTP mail server.
   * @param sFrom The "from" address.
   * @param sTo The "to" address.
   * @param sSubject The subject of the email message.
   * @param sBody The mail body.
   * @param dataSource A <CODE>DataSource</CODE> for an attachment to be added
   * to the mail. Set this to <CODE>null</CODE> to disable attachments.
   * @param sAttachmentName The filename of the attachment
   */
  public PreparedEmail(String sMailHost, String sFrom, String sTo, String sSubject, String sBody,
    DataSource dataSource, String sAttachmentName) {
    // The content type defaults to "text/plain".
    this(sMailHost, sFrom, sTo, sSubject, sBody, "text/plain", dataSource, sAttachmentName);
  }

  /**
   * Sends the email.
   * @exception MessagingException Superclass for SendFailedException/AuthenticationFailedException
   * exceptions.
   * @exception AddressException
   * @exception IOException
   */
  public void send() throws MessagingException, AddressException, IOException {
    // Logged before the session is built, so failed attempts still record the recipient and
    // subject.
    SystemLog.i().printInfo("PreparedEmail: attempting send to="+m_sTo+";subject="+m_sSubject);
    // Create some properties and get the default Session
    Properties props = new Properties();
    // mail.from is the address that setFrom() with no argument reads. Properties rejects null
    // values, so the host and from fields must be non-null.
    props.setProperty("mail.host", m_sMailHost);
    props.setProperty("mail.from", m_sFrom);
    // A new session is made for each send, with no Authenticator. The host must therefore accept
    // mail without login.
    Session session = Session.getInstance(props, null);
    // Create a message
    Message msg = new MimeMessage(session);
    // Set the from address
    msg.setFrom();
    // Set the to addresses
    Address[] address = InternetAddress.parse(m_sTo, false);
    // To is always parsed, while cc and bcc are skipped when null. Non-strict parsing accepts a
    // comma-separated list.
    msg.setRecipients(Message.RecipientType.TO, address);
    // A null cc or bcc means no header of that kind is set.
    if(null != m_sCc) {
      // Set the cc addresses
      Address[] ads = InternetAddress.parse(m_sCc, false);
      msg.setRecipients(Message.RecipientType.CC, ads);
    }
    if(null != m_sBcc) {
      // Set the bcc addresses
      Address[] ads = InternetAddress.parse(m_sBcc, false);
      msg.setRecipients(Message.RecipientType.BCC, ads);
    }
    // Set the subject
    msg.setSubject(m_sSubject);
    // Set the message content
    if(m_sAttachmentName == null) {
      // The attachment name, not m_dataSource, decides the message shape. A data source given
      // without a name is never sent.
      msg.setDataHandler(new DataHandler(new ByteArrayDataSource(m_body, m_sContentType)));
    } else {
      // The body is added first and the attachment second, so the text stays the leading part of
      // the multipart.
      Multipart mp = new MimeMultipart();
      MimeBodyPart mbp1 = new MimeBodyPart();
      mbp1.setDataHandler(new DataHandler(new ByteArrayDataSource(m_body, m_sContentType)));
      mp.addBodyPart(mbp1);

      MimeBodyPart mbp2 = new MimeBodyPart();
      mbp2.setDataHandler(new DataHandler(m_dataSource));
      mbp2.setFileName(m_sAttachmentName);
      mp.addBodyPart(mbp2);
      msg.setContent(mp);
    }

    // These headers are set before Transport.send, which saves the message changes before sending.
    msg.setHeader("X-Mailer", "JavaMailer");
    // The sent date is the moment of sending, not when the object was built.
    msg.setSentDate(new Date());
    // Send the message
    Transport.send(msg);
    SystemLog.i().println(3, "PreparedEmail: mail sent successfully");
  }
}
