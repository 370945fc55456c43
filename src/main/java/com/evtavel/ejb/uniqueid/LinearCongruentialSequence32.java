package com.evtavel.ejb.uniqueid;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Random;

/**
 * Generates sequences of psuedo-random numbers using a
 * Lehmer linear congruential generator x(n) = ax(n-1) mod m
 * with a=7^5=16807 and m=2^31-1=2,147,483,647.
 * <p>
 * In our particular case, we use the number sequence to generate numbers
 * for use as primary keys in DBMS tables.  The primary keys generated
 * are unique primary key values.  Since these number sequences have
 * the characteristic that a number is never repeated, we can select
 * non-contiguous numbers from the sequence and have that selection
 * meet the "unique primary key" requirement.
 * <p>
 * NOTE: This implementation takes a seed value.  Never, never, never
 * call <code>setSeed()</code> with a seed that you've used already!!!
 */
public class LinearCongruentialSequence32 implements IRandomSequenceGenerator, Serializable
{
  /**
   * The Lehmer multiplier: 7^5 = 16,807.
   */
  private static int m_iMultiplier = 16807;

  /**
   * The Lehmer modulus: 2^31-1 = 2,147,483,647.
   */
  private static int m_iModulus = Integer.MAX_VALUE;

  /**
   * The current value in the sequence.
   */
  private int m_iCurrent;

  /**
   * Instantiate.  The initial seed is generated randomly.
   */
  public LinearCongruentialSequence32()
  {
    // The cast to int keeps the low 32 bits of the random long as the seed.
    m_iCurrent = (int)(new java.util.Random().nextLong() & 0xFFFFFFFF);
  }

  /**
   * Instantiate.
   * @param lSeed The seed value.
   */
  public LinearCongruentialSequence32(long lSeed)
  {
      // A seed of 0 stays 0. A seed of 2,147,483,647 maps to 0 on the first step and stays there.
      m_iCurrent = (int)(lSeed & 0xFFFFFFFF);
  }

  /**
   * Set the current value in the sequence.
   *
   * NOTE: NEVER, NEVER, NEVER set a seed value that you've
   * already used before.
   *
   * @param lSeed The current value
   */
  public synchronized void setSeed(long lSeed)
  {
      m_iCurrent = (int)(lSeed & 0xFFFFFFFF);
  }

  /**
   * Returns the next value in the sequence.
   * @return The next value in the sequence.
   */
  public synchronized long getNext()
  {
    // The remainder's magnitude is below 2^31-1, so storing it back as int loses nothing.
    m_iCurrent = (int)(getNext(m_iCurrent & 0xFFFFFFFF) & 0xFFFFFFFF);
    return (m_iCurrent & 0xFFFFFFFF);
  }

  /**
   * Returns the next value in the sequence.
   * @param lLastValue  The previous value
   * @return The next value in the sequence.
   */
  public long getNext(long lLastValue)
  {
    // This method reads only the static constants and no instance state, so it needs no lock.
    int iLastValue = (int)(lLastValue & 0xFFFFFFFF);
    // Widening to long before multiplying avoids int overflow. For example, 2,147,483,646 × 16807
    // is about 3.6e13, which fits easily. % keeps the sign of a negative input.
    return ((((long)iLastValue * m_iMultiplier) % m_iModulus) & 0xFFFFFFFF);
  }

  /**
   * A small test program for this object.  Reports keys/second
   * and keeps track of all keys used.  We make sure that we never
   * repeat a key.
   * @param args  Command line arguments
   */
  public static void main(String[] args)
  {
    try {
      int j = 0;
      long lStart = System.currentTimeMillis();
      long lKeysTested = 0;
      while (true)  {
        j++;
        java.util.HashSet keySet = new java.util.HashSet();
        long lSeed = new java.util.Random().nextLong();
        LinearCongruentialSequence32 testSequence = new LinearCongruentialSequence32(lSeed);
        int i = 0;
        try  {
          i = 0;
          while (true)  {
            long lCurrent = testSequence.getNext();
            if (false == keySet.add(new Long(lCurrent)))  {
              System.out.println("doh! current = "+lCurrent+", lSeed = "+lSeed);
              System.exit(0);
            }
            i++;
          }
        }
        catch  (OutOfMemoryError oom)  {
          keySet = null;
          System.gc();
          lKeysTested += i;
          long lElapsed = System.currentTimeMillis() - lStart;
          System.out.println("tested="+i+", total="+lKeysTested+", keys/sec="+(lKeysTested/(lElapsed/1000.0)));
        }
      }
    }
    catch  (Exception e) {
      e.printStackTrace();
    }
  }
}
