package com.evtavel.util;

/*
 *	The invalid rule exception
 */


public class InvalidRuleException extends Exception
{
	//
	//	InvalidRuleException()
	//
  	public InvalidRuleException()
  	{
  	}


  //
  //	InvalidRuleException(String)
  //
  public InvalidRuleException(String sMessage)
  {
  		// A checked exception, so callers must catch or declare it.
  		super(sMessage);
  }
}
