package com.evtavel.ejb.uniqueid;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Random;

/**
 * Generates sequences of psuedo-random numbers using a
 * Lehmer linear congruential generator x(n) = ax(n-1) mod m.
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
public class LinearCongruentialSequence implements IRandomSequenceGenerator, Serializable
{
  /**
   * The Lehmer multiplier.
   */
  private static long m_lMultiplier = longPower(13, 13);

  /**
   * The Lehmer modulus.
   */
  private static long m_lModulus = longPower(2, 59);

  /**
   * The current value in the sequence.
   */
  private long m_lCurrent;

  /**
   * Instantiate.  The initial seed is generated randomly.
   */
  public LinearCongruentialSequence()
  {
    m_lCurrent = new java.util.Random().nextLong();
  }

  /**
   * Instantiate.
   * @param lSeed The seed value.
   */
  public LinearCongruentialSequence(long lSeed)
  {
      // A seed of 0 maps to 0 on every step.
      m_lCurrent = lSeed;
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
      m_lCurrent = lSeed;
  }

  /**
   * Returns the next value in the sequence.
   * @return The next value in the sequence.
   */
  public synchronized long getNext()
  {
    // The result becomes the stored state, so each call feeds the previous output back in.
    m_lCurrent = getNext(m_lCurrent);
    return m_lCurrent;
  }

  /**
   * Returns the next value in the sequence.
   * @param lLastValue  The previous value
   * @return The next value in the sequence.
   */
  public synchronized long getNext(long lLastValue)
  {
    // The 64-bit product wraps on overflow. Since 2^60 divides 2^64, the remainder class mod 2^60
    // is kept. % takes the dividend's sign, so negative inputs give negative results.
    return ((lLastValue * m_lMultiplier) % m_lModulus);
  }

  /**
   * Multiplies the base by itself (exponent + 1) times.
   * @param iBase The base value
   * @param iExponent The exponent value
   * @return base**(exponent+1)
   */
  private static long longPower(int iBase, int iExponent)
  {
    // Starting from the base and multiplying iExponent more times yields base^(exponent+1). So
    // longPower(2,59) is 2^60 and longPower(13,13) is 13^14.
    long lResult = iBase;
    for (int i=0; i < iExponent; i++)
      lResult *= iBase;
    return lResult;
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
        // Each round uses a fresh seed and set, and runs until memory runs out. A repeated value
        // ends the program at once.
        java.util.HashSet keySet = new java.util.HashSet();
        long lSeed = new java.util.Random().nextLong();
        LinearCongruentialSequence testSequence = new LinearCongruentialSequence(lSeed);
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
          // Dropping the set before collecting frees memory for the next round.
          keySet = null;
          System.gc();
          lKeysTested += i;
          long lElapsed = System.currentTimeMillis() - lStart;
          // The rate is cumulative over all rounds since start, in keys per second.
          System.out.println("tested="+i+", total="+lKeysTested+", keys/sec="+(lKeysTested/(lElapsed/1000.0)));
        }
      }
    }
    catch  (Exception e) {
      e.printStackTrace();
    }
  }
}
