package com.evtavel.ejb.uniqueid;

/**
 * Implemented by random value generators that produce sequences
 * of random numbers in which the same number is never produced
 * twice.
 */
public interface IRandomSequenceGenerator
{
  /**
   * Gets the next long value in the sequence.
   * @param lLastValue  The last value that was added to the sequence
   * @return The next long value in the sequence
   */
  public long getNext(long lLastValue);
}
