/*
 * Sample opening wizard card that shows only a label on white; Back is off, Cancel is on, and
 * Forward moves the wizard to the card named "TestCard2".
 */
package com.evtavel.util.wizard;

import java.awt.Color;
import java.awt.event.InputEvent;

import javax.swing.JLabel;

public class TestCard extends JWizardCard
{
  public TestCard()
  {
    super( "TestCard", null, "TestCard Description" );

    setBackEnabled( false );
    setForwardEnabled( true );
    setCancelEnabled( true );

    add( new JLabel( "TestCard" ) );

    setBackground( Color.white );
  }

  protected void setCardActive( Object[] args ) {}
  protected void setCardInactive() {}

  public void forwardPressed( InputEvent ae )
  {
    // Base handling runs before the card switch.
    super.forwardPressed( ae );
    m_wizard.setActiveCard( "TestCard2" );
  }
}
