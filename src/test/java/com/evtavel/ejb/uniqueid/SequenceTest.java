package com.evtavel.ejb.uniqueid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import org.junit.Test;

/**
 * The sequence mains run until the heap is full, then print how many keys were unique.
 */
public class SequenceTest
{
  @Test
  public void sequencesRepeatNoKey() throws Exception
  {
    // Both mains stop only once the heap is full, so the small heap given below keeps each run
    // short.
    String[] sClasses = {"LinearCongruentialSequence", "LinearCongruentialSequence32"};
    for (int i = 0; i < sClasses.length; i++)
    {
      // "tested=" shows a run reached its summary, and "doh!" must never be printed.
      String sOutput = Programs.run(new String[] {"-Xmx24m"}, 8, "com.evtavel.ejb.uniqueid." + sClasses[i]);
      assertTrue(sOutput, sOutput.contains("tested="));
      assertFalse(sOutput, sOutput.contains("doh!"));
    }
  }
}
