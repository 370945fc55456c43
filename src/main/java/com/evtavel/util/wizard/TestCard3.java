/*
 * Sample parameter card with five fields. checkForward is true only when every field value is
 * non-empty. Forward passes the five values on to "TestCard4" as its activation arguments, and
 * Back returns to "TestCard2".
 */
package com.evtavel.util.wizard;

import java.awt.event.InputEvent;

public class TestCard3 extends ParameterCard
{
  public TestCard3()
  {
    super( "TestCard3", "TestCard3 Title", "TestCard3 Description", null );
  }

  protected String getHtmlHelp()
  {
    return( "HTML help goes <b>here</b>." );
  }

  public ParameterField[] getParameterFields()
  {
    return( new ParameterField[]
      {
        new ParameterField( "Field 1", "http://" ),
        new ParameterField( "Field 2" ),
        new ParameterField( "Field 3", null, false ),
        new ParameterField( "Field 4", null, true ),
        new ParameterField( "Field 5" )
      } );
  }

  protected boolean checkForward()
  {
    // A single empty field, such as Field 3 left blank, makes the whole check false.
    if( getFieldValue( 1 ).length() > 0 &&
        getFieldValue( 2 ).length() > 0 &&
        getFieldValue( 3 ).length() > 0 &&
        getFieldValue( 4 ).length() > 0 &&
        getFieldValue( 5 ).length() > 0 )
    {
      return( true );
    }

    return( false );
  }

  public void forwardPressed( InputEvent ae )
  {
    super.forwardPressed( ae );

    // getFieldValue(1) to getFieldValue(5) land at array indexes 0 to 4 in that order, which is
    // the order TestCard4 prints them.
    m_wizard.setActiveCard(
      "TestCard4",
      new Object[]
      {
        getFieldValue( 1 ),
        getFieldValue( 2 ),
        getFieldValue( 3 ),
        getFieldValue( 4 ),
        getFieldValue( 5 )
      } );
  }

  public void backPressed( InputEvent ae )
  {
    m_wizard.setActiveCard( "TestCard2" );
  }
}
