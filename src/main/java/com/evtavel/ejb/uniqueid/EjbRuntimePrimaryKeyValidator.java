package com.evtavel.ejb.uniqueid;

import com.evtavel.ejb.EjbRuntimeProperties;

import java.util.Random;
import java.util.StringTokenizer;

/**
 * A primary key validator implementation that reads an exclusion list
 * from the properties file and uses that for validating primary keys.
 */
public class EjbRuntimePrimaryKeyValidator implements IPrimaryKeyValidator
{
  /**
   * The property holds comma-separated inclusive ranges "a:b", ":b", "a:" or "a". For example,
   * "0:99,500" excludes 0 through 99 and 500.
   */
  private static final String EXCLUDE_KEY = "ejbruntime.pkgenerator.exclude";

  /**
   * A list of exclusion ranges.
   */
  private long m_exclusionRanges[][];

  /**
   * Instantiate.
   * @exception IllegalArgumentException  An invalid argument was specified
   */
  public EjbRuntimePrimaryKeyValidator()
  {
    String asExclusions[] = EjbRuntimeProperties.i().getStringArray(EXCLUDE_KEY, ",");
    if (null == asExclusions)
      throw new IllegalArgumentException(EXCLUDE_KEY + " key must be specified in ejbruntime.properties");

    m_exclusionRanges = new long[asExclusions.length][2];
    for (int i=0; i < asExclusions.length; i++) {
      long  lStart  = Long.MIN_VALUE;
      long  lEnd    = Long.MAX_VALUE;
      String sExclusion = asExclusions[i];
      // StringTokenizer drops empty tokens, so ":5" and "5:" both give one token. The leading or
      // trailing colon decides which bound it sets. An entry with no digits gives zero tokens and
      // is rejected below.
      StringTokenizer tokenizer = new StringTokenizer(sExclusion, ":");
      int iTokens = tokenizer.countTokens();
      switch (iTokens) {
        case 1:
          // ":n" is open below, "n:" is open above, "n" is a single value
          if (sExclusion.startsWith(":"))
            lEnd = Long.parseLong(tokenizer.nextToken());
          else if (sExclusion.endsWith(":"))
            lStart = Long.parseLong(tokenizer.nextToken());
          else
            lStart = lEnd = Long.parseLong(tokenizer.nextToken());
          break;
        case 2:
          // There is no ordering check. With start greater than end, no key can fall inside the
          // range.
          lStart = Long.parseLong(tokenizer.nextToken());
          lEnd = Long.parseLong(tokenizer.nextToken());
          break;
        default:
          throw new IllegalArgumentException("invalid range ("+sExclusion+") specified for " + EXCLUDE_KEY);
      }

      m_exclusionRanges[i][0] = lStart;
      m_exclusionRanges[i][1] = lEnd;
    }
  }

  /**
   * Validates the specified primary key.
   * @param lPrimaryKey The primary key
   * @return <code>true</code> if this is a valid key, <code>false</code>
   *  otherwise.
   */
  public boolean validatePrimaryKey(long lPrimaryKey)
  {
    boolean bInclude = true;

    // The first matching range ends the scan. With no ranges, every key is valid.
    for (int i=0; i < m_exclusionRanges.length; i++)  {
      if ((lPrimaryKey >= m_exclusionRanges[i][0]) && (lPrimaryKey <= m_exclusionRanges[i][1]))  {
        bInclude = false;
        break;
      }
    }

    return bInclude;
  }

  /**
   * A small test program for validating this object.
   * @param args  The command line arguments
   */
  public static void main(String[] args)
  {
    try {
      EjbRuntimePrimaryKeyValidator validator = new EjbRuntimePrimaryKeyValidator();
      Random rand = new Random();
      for (int i=0; i < 50; i++)  {
        // The remainder keeps the sign of nextLong, so the test keys fall between -49 and 49.
        long lPK = (rand.nextLong() % 50);
        System.out.println("" + lPK + " = " + validator.validatePrimaryKey(lPK));
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
}
