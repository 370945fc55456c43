/*
 * Closing sample card: a label with all three buttons enabled, Back returning to "TestCard4", and
 * isLastCard reporting true; it defines no Forward handler of its own.
 */
package com.evtavel.util.wizard;

import java.awt.event.InputEvent;

import javax.swing.JLabel;

public class TestCard5 extends JWizardCard
{
  public TestCard5()
  {
    super( "TestCard5", "TestCard5 Title", "TestCard5 Description" );

    setBackEnabled( true );
    setForwardEnabled( true );
    setCancelEnabled( true );

    add( new JLabel( "TestCard5" ) );
  }

  public void backPressed( InputEvent ae )
  {
    m_wizard.setActiveCard( "TestCard4" );
  }

  public boolean isLastCard()
  {
    return( true );
  }
}
