package com.evtavel.util;

/**
 * Utility for getting SIDs for account names and account names for SIDs.
 * 
 */
public class Win32Sid
{
  public static final String USAGE = "usage: Win32Sid [accounttosid|sidtoaccount] [<account>|<SID>] <system>";

  public Win32Sid()
  {
    // Throws UnsatisfiedLinkError if the native library cannot be found on the library path.
    System.loadLibrary("win32sid");
  }


  private static Win32Sid s_instance;

  /**
   * i().
   * 
   * @return Win32Sid
   */
  static synchronized public Win32Sid i()
  {
    if (null == s_instance)
    {
      s_instance = new Win32Sid();
    }
    return s_instance;
  }


  /**
   * getSid().
   * 
   * @param sSystemName
   *          String
   * @param sAccount
   *          String
   * @return byte[]
   */
  public native byte[] getSid(String sSystemName, String sAccount);


  /**
   * getSid().
   * 
   * @param sAccount
   *          String
   * @return byte[]
   */
  public byte[] getSid(String sAccount)
  {
    return getSid(null, sAccount);
  }


  /**
   * getSidAsString().
   * 
   * @param sSystemName
   *          String
   * @param sAccount
   *          String
   * @return String
   */
  public String getSidAsString(String sSystemName, String sAccount)
  {
    byte[] abSid = getSid(sSystemName, sAccount);
    // A null SID from the native lookup is returned as null rather than being passed to
    // bytesToHex.
    return null == abSid ? null : StringUtility.bytesToHex(abSid);
  }


  /**
   * getSidAsString().
   * 
   * @param sAccount
   *          String
   * @return String
   */
  public String getSidAsString(String sAccount)
  {
    byte[] abSid = getSid(null, sAccount);
    return null == abSid ? null : StringUtility.bytesToHex(abSid);
  }


  /**
   * getAccount().
   * 
   * @param sSystemName
   *          String
   * @param abSid
   *          byte[]
   * @return String
   */
  public native String getAccount(String sSystemName, byte[] abSid);


  /**
   * getAccount().
   * 
   * @param abSid
   *          byte[]
   * @return String
   */
  public String getAccount(byte[] abSid)
  {
    return getAccount(null, abSid);
  }


  /**
   * getAccount().
   * 
   * @param sSystemName
   *          String
   * @param sSID
   *          String
   * @return String
   */
  public String getAccount(String sSystemName, String sSID)
  {
    // The SID string is in the hex form produced by getSidAsString.
    return getAccount(sSystemName, StringUtility.hexToBytes(sSID));
  }


  /**
   * getAccount().
   * 
   * @param sSID
   *          String
   * @return String
   */
  public String getAccount(String sSID)
  {
    return getAccount(null, StringUtility.hexToBytes(sSID));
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
      if (2 > sArguments.length)
      {
        System.out.println(USAGE);
        // Fewer than two arguments prints usage and exits with -1.
        System.exit(-1);
      }

      String sSystemName = null;
      if (2 < sArguments.length)
      {
        sSystemName = sArguments[2];
      }
      if (sArguments[0].equals("accounttosid"))
      {
        System.out.println("Account: " + sArguments[1]);
        System.out.println("SID: " + i().getSidAsString(sSystemName, sArguments[1]));
      }
      else if (sArguments[0].equals("sidtoaccount"))
      {
        System.out.println("SID: " + sArguments[1]);
        System.out.println("Account: " + i().getAccount(sSystemName, sArguments[1]));
      }
      else
      {
        System.out.println(USAGE);
        System.exit(-1);
      }
      System.exit(0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return;
  }
}
