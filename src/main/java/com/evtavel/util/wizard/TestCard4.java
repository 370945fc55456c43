/*
 * Sample status card with five dummy operations, each of which logs its number, sleeps a random
 * time and may return an HTML error message. On activation it prints each argument it receives,
 * such as the five field values from "TestCard3", before passing them to the base class; Back goes
 * to "TestCard3" and Forward to "TestCard5".
 */
package com.evtavel.util.wizard;

import java.awt.event.InputEvent;
import java.util.Random;

public class TestCard4 extends StatusCard
{
  private Random m_random = new Random();

  public TestCard4()
  {
    super( "TestCard4", "TestCard4 Title", "TestCard4 Description", null );
  }

  public String[] getOperationLabels()
  {
    return( new String[]
      {
        "Operation 1",
        "Operation 2",
        "Operation 3",
        "Operation 4",
        "Operation 5"
      } );
  }

  public String[] getOperationDescriptions()
  {
    return( new String[]
      {
        "Operation 1 Description",
        "Operation 2 Description",
        "Operation 3 Description",
        "Operation 4 Description",
        "Operation 5 Description"
      } );
  }

  public String executeOperation( Object[] args, int iOperationNumber )
  {
    System.out.println( "Execute " + iOperationNumber );

    try
    {
      // A long modulo 5000 lies between -4999 and 4999, so the sleep is 0 to 4999 ms; e.g. -1234
      // sleeps 1234 ms.
      Thread.sleep( Math.abs( m_random.nextLong() % 5000 ) );
    }
    catch( InterruptedException ie )
    {
    }

    double dRandom = m_random.nextDouble();
    // nextDouble is in [0, 1), so values above 0.9 give the error text about one call in ten, and
    // null otherwise.
    return( dRandom > 0.9 ? "HTML error message goes <b>here</b>." : null );
  }

  protected void setCardActive( Object[] args )
  {
    if( null != args )
    {
      for( int i = 0; i < args.length; i++ )
      {
        System.out.println( args[i] );
      }
    }

    super.setCardActive( args );
  }

  public void backPressed( InputEvent ae )
  {
    m_wizard.setActiveCard( "TestCard3" );
  }

  public void forwardPressed( InputEvent ae )
  {
    super.forwardPressed( ae );
    m_wizard.setActiveCard( "TestCard5" );
  }
}
