/*
 * Middle sample card showing a label with Back, Forward and Cancel enabled; Back returns to
 * "TestCard", and Forward runs the base handler and then moves on to "TestCard3".
 */
package com.evtavel.util.wizard;

import java.awt.event.InputEvent;

import javax.swing.JLabel;

public class TestCard2 extends JWizardCard
{
  public TestCard2()
  {
    super( "TestCard2", "TestCard2 Title", "TestCard2 Description" );

    setBackEnabled( true );
    setForwardEnabled( true );
    setCancelEnabled( true );

    add( new JLabel( "TestCard2" ) );
  }

  public void backPressed( InputEvent ae )
  {
    m_wizard.setActiveCard( "TestCard" );
  }

  public void forwardPressed( InputEvent ae )
  {
    super.forwardPressed( ae );
    m_wizard.setActiveCard( "TestCard3" );
  }
}
