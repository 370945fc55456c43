/*
 * Collects static helpers for sending mail and for inspecting JavaMail messages and folders. Each
 * sendMail overload builds one PreparedEmail from its arguments and sends it at once, so calls
 * share no state. The ID helpers prefer the folder's UIDFolder support and fall back to the
 * message's sent date or a digest of the folder name, using -1 when neither applies. main is a
 * command-line front end to the plain-body and attachment overloads.
 */
package com.evtavel.util.email;

import com.evtavel.util.IoUtility;
import com.evtavel.util.PreparedEmail;
import com.evtavel.util.StringDataSource;
import com.evtavel.util.StringUtility;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;

import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.UIDFolder;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class EmailUtility
{
  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, String sContent)
	throws MessagingException, AddressException, IOException
  {
    // Construction and sending happen in one call, and any MessagingException or IOException from
    // either propagates to the caller.
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, sContent);
    email.send();
  }

  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, File templateFile, HashMap replacementMap)
	throws MessagingException, AddressException, IOException
  {
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, templateFile, replacementMap);
    email.send();
  }

  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, Reader templateReader, HashMap replacementMap)
	throws MessagingException, AddressException, IOException
  {
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, templateReader, replacementMap);
    email.send();
  }

  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, String sContent, String contentType)
	throws MessagingException, AddressException, IOException
  {
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, sContent, contentType);
    email.send();
  }

  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, byte[] content, String type)
	throws MessagingException, AddressException, IOException
  {
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, content, type);
    email.send();
  }

  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, String content, String type, DataSource attachment, String sAttachedFileName)
	throws MessagingException, AddressException, IOException
  {
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, content, type, attachment, sAttachedFileName);
    email.send();
  }

  public static void sendMail(String sMailHost, String sFrom, String sTo, String sSubject, String contentType, Reader reader, HashMap replacementMap, DataSource attachment, String sAttachedFileName)
	throws MessagingException, AddressException, IOException
  {
    // The constructor takes reader and replacementMap before contentType, unlike this method's own
    // parameter order.
    PreparedEmail email = new PreparedEmail(sMailHost, sFrom, sTo, sSubject, reader, replacementMap, contentType, attachment, sAttachedFileName);
    email.send();
  }

  /**
   * getPrintableAddresses().
   * 
   * @param addresses
   *          Address[]
   * @return String
   */
  public static String getPrintableAddresses(Address[] addresses)
  {
    // Joins the addresses with commas, writing each as the personal name followed by the address
    // in angle brackets when the name is not blank, or as the bare address otherwise. An empty
    // array yields an empty string.
    StringBuffer fromBuffer = new StringBuffer(64);

    for (int j = 0; j < addresses.length; j++)
    {
      // Every element must be an InternetAddress, or the cast throws ClassCastException.
      InternetAddress address = (InternetAddress) addresses[j];

      String sPersonal = address.getPersonal();
      String sAddress = address.getAddress();

      // The comma precedes every entry after the first, even one with a blank name and null
      // address, which then adds only the separator.
      if (0 != j)
      {
        fromBuffer.append(",");
      }

      if (!StringUtility.isBlank(sPersonal))
      {
        fromBuffer.append(sPersonal);
        if (null != sAddress)
        {
          fromBuffer.append(" <");
          fromBuffer.append(sAddress);
          fromBuffer.append(">");
        }
      }
      else if (null != sAddress)
      {
        fromBuffer.append(sAddress);
      }
    }
    fromBuffer.append("");
    return fromBuffer.toString();
  }


  /**
   * getMessageUIDs().
   * 
   * @param messages
   *          Message[]
   * @return long[]
   * @throws MessagingException
   */
  public static long[] getMessageUIDs(Message[] messages) throws MessagingException
  {
    long[] message_numbers = new long[messages.length];
    for (int iMessage = 0; iMessage < messages.length; iMessage++)
    {
      // Each slot holds the result of getMessageUniqueID, so it may be a UID, a sent-date
      // timestamp or -1, depending on the message's folder.
      message_numbers[iMessage] = getMessageUniqueID(messages[iMessage]);
    }
    return message_numbers;
  }


  /**
   * getMessageByUniqueID().
   * 
   * @param uid
   *          long
   * @return Message
   * @throws MessagingException
   */
  public static Message getMessageByUniqueID(long uid, Folder folder) throws MessagingException
  {
    Message message = null;
    // Returns null rather than throwing when the folder lacks UID support.
    if (folder instanceof UIDFolder)
    {
      message = ((UIDFolder) folder).getMessageByUID(uid);
    }
    return message;
  }


  /**
   * getMessagesByUniqueID().
   * 
   * @param uids
   *          long[]
   * @return Message[]
   * @throws MessagingException
   */
  public static Message[] getMessagesByUniqueID(long[] uids, Folder folder) throws MessagingException
  {
    Message[] messages = null;
    // Same fallback as getMessageByUniqueID: null when UIDs are unsupported.
    if (folder instanceof UIDFolder)
    {
      messages = ((UIDFolder) folder).getMessagesByUID(uids);
    }
    return messages;
  }


  /**
   * getMessageUniqueID().
   * 
   * @param message
   *          Message
   * @return long
   * @throws MessagingException
   */
  public static long getMessageUniqueID(Message message) throws MessagingException
  {
    long lUniqueID = -1;

    Folder folder = message.getFolder();
    if (folder instanceof UIDFolder)
    {
      lUniqueID = (long) (((UIDFolder) folder).getUID(message));
    }
    else
    {
      // Synthesize an ID based on the date.
      try
      {
        // The fallback is the sent time in milliseconds, so two messages sent in the same
        // millisecond share an ID; a missing date leaves -1.
        Date sentDate = message.getSentDate();
        if (null != sentDate)
        {
          lUniqueID = sentDate.getTime();
        }
      }
      catch (NullPointerException e)
      {
        // getSentDate() may throw a NullPointerException; keep the default ID.
      }
    }

    return lUniqueID;
  }


  /**
   * getFolderUniqueID().
   * 
   * @param folder
   *          Folder
   * @return long
   */
  public static long getFolderUniqueID(Folder folder) throws MessagingException, NoSuchAlgorithmException,
			UnsupportedEncodingException
  {
    long lUniqueID = -1;

    // A null folder gives -1. Otherwise the UIDValidity is assigned to lUniqueID inside the
    // condition and kept unless it is -1; a non-UID folder or a validity of -1 falls back to a
    // digest of the folder name.
    if (null == folder)
    {
      lUniqueID = -1;
    }
    else if (!(folder instanceof UIDFolder) || -1 == (lUniqueID = ((UIDFolder) folder).getUIDValidity()))
    {
      // Synthesize an ID based on the name.
      lUniqueID = StringUtility.getDigestLong(folder.getName());
    }
    return lUniqueID;
  }


  /**
   * removeHtmlHeaders().
   * 
   * @param sText
   *          String
   */
  public static String removeHtmlHeaders(String sText)
  {
    // Returns everything after the first closing head tag, else after the first closing title tag,
    // else the whole text; 7 and 8 are the lengths of those tags. Only all-upper or all-lower
    // spellings match. Example: "<html><head></head><body>" returns "<body>".
    int iStartIX;
    if ((iStartIX = sText.indexOf("</HEAD>")) > -1)
    {
      return sText.substring(iStartIX + 7);
    }
    else if ((iStartIX = sText.indexOf("</head>")) > -1)
    {
      return sText.substring(iStartIX + 7);
    }
    else if ((iStartIX = sText.indexOf("</head>")) > -1)
    {
      return sText.substring(iStartIX + 7);
    }
    else if ((iStartIX = sText.indexOf("</TITLE>")) > -1)
    {
      return sText.substring(iStartIX + 8);
    }
    else if ((iStartIX = sText.indexOf("</title>")) > -1)
    {
      return sText.substring(iStartIX + 8);
    }
    return sText;
  }


  /**
   * main().
   * 
   * @param sArguments
   *          String[]
   */
  public static void main(String[] sArguments)
  {
    try
    {
      // Six arguments send a plain body with the given content type; more arguments read positions
      // 6 to 8 as attachment name, file and type, so seven or eight throw
      // ArrayIndexOutOfBoundsException, which the catch below prints.
      if (6 > sArguments.length)
      {
        System.out.println("usage: EmailUtility <smtp host> <from> <to> <subject> <body> " +
        "<content-type> [attachment-name] [attachment-file] [attachment-content-type]");
        System.exit(-1);
      }

      if (6 == sArguments.length)
      {
        sendMail(sArguments[0], sArguments[1], sArguments[2], sArguments[3], sArguments[4], sArguments[5]);
      }
      else
      {
        String sName = sArguments[6];
        File file = new File(sArguments[7]);
        String sType = sArguments[8];
        // The whole attachment file is read into a String and wrapped with its type and name, and
        // the name is passed again as the attached file name.
        StringDataSource dataSource = new StringDataSource(IoUtility.getStringFromFile(file), sType, sName);
        sendMail(sArguments[0], sArguments[1], sArguments[2], sArguments[3], sArguments[4],
        sArguments[5], dataSource, sName);
      }
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
  }
}
