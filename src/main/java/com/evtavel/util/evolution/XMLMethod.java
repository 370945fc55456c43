/*
 * Describes one method of a class contract as modifiers, name, return type, parameter type names
 * and thrown exception names, filled from a reflected Method or by the parser through the
 * XMLObject setters. Methods are identified by name plus the exact ordered parameter list, so
 * overloads are compared one by one. A method whose parameters change shows up as one added and
 * one removed entry. compareTo on a new-version method reports it as added or changed against the
 * frozen list, and determineMethodsRemoved finds frozen methods with no counterpart.
 */
package com.evtavel.util.evolution;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class XMLMethod extends XMLObject
{
	protected List m_listModifiers;
	protected String m_strName;
	protected String m_strReturns;
	protected List m_listThrows = new LinkedList();
	protected List m_listParameters = new LinkedList();

	/**
	 * The name stays null until setName is called, and the lists grow through the add methods in
	 * the order elements arrive.
	 */
	public XMLMethod()
	{
		m_listModifiers = new LinkedList();
		m_strReturns = new String();
	}

	/**
	 * Exceptions and parameters keep their declared order and use Class.getName forms; a void
	 * method records the return type void.
	 */
	public XMLMethod( Method tmpMethod )
	{
		m_strName = tmpMethod.getName();
		m_listModifiers = convertModifiers( tmpMethod.getModifiers() );
		m_listThrows = new LinkedList();
		m_listParameters = new LinkedList();
		for ( int i = 0; i < (tmpMethod.getExceptionTypes().length); ++i )
		{
			Class tmpClass = tmpMethod.getExceptionTypes()[i];
			m_listThrows.add( tmpClass.getName() );
		}
		for ( int i = 0; i < (tmpMethod.getParameterTypes().length); ++i )
		{
			Class tmpClass = tmpMethod.getParameterTypes()[i];
			m_listParameters.add( tmpClass.getName() );
		}
		m_strReturns = tmpMethod.getReturnType().getName();
	}

	public void addModifier( String strModifier )
	{
		m_listModifiers.add( strModifier );
	}

	public void addThrows( String strThrows )
	{
		m_listThrows.add( strThrows );
	}

	public void addParameter( String strParameter )
	{
		m_listParameters.add( strParameter );
	}

	public void setName( String strName )
	{
		m_strName = strName;
	}

	public void setReturns( String strReturns )
	{
		m_strReturns = strReturns;
	}

	public boolean equals( Object tmpMethod )
	{
		boolean bEqual = true;
		if ( tmpMethod instanceof XMLMethod )
		{
			bEqual &= ((XMLMethod)tmpMethod).m_strName.equals( m_strName );
			bEqual &= ((XMLMethod)tmpMethod).m_strReturns.equals( m_strReturns );
			bEqual &= ((XMLMethod)tmpMethod).m_listModifiers.equals( m_listModifiers );
			bEqual &= ((XMLMethod)tmpMethod).m_listParameters.equals( m_listParameters );
			bEqual &= ((XMLMethod)tmpMethod).m_listThrows.equals( m_listThrows );
		}
		return bEqual;
	}

	/**
	 * This object is the new version and listMethods the frozen one; every name-and-parameter
	 * match is compared.
	 */
	public StringBuffer compareTo( List listMethods )
	{
		StringBuffer sbDiff = new StringBuffer();
		boolean bFound = false;
		
		// find method with matching name and parameters and then compare
		for ( int i = 0; i < listMethods.size(); ++i )
		{
			XMLMethod tmpMethod = (XMLMethod) listMethods.get( i );
			String sName = tmpMethod.m_strName;
			if ( sName.equals(m_strName) && 
				 tmpMethod.m_listParameters.equals( m_listParameters ) )
			{
				bFound = true;
				sbDiff.append( compareTo( tmpMethod ) );
			}
		}

		if ( bFound == false )
		{
			sbDiff.append( "\n  added " );
			sbDiff.append( toString() );
		}

		return sbDiff;
	}

	/**
	 * Example: public int add(int, int) throwing java.io.IOException renders as method public int
	 * add( int, int ) throws java.io.IOException followed by a trailing space. A method with no
	 * parameters renders as add(  ).
	 */
	public String toString()
	{
		StringBuffer sbContents = new StringBuffer();
		sbContents.append( "method ");

		for ( int i = 0; i < m_listModifiers.size(); ++i )
		{
			sbContents.append( m_listModifiers.get( i ).toString() + " ");
		}

		sbContents.append( m_strReturns + " " );
		sbContents.append( m_strName + "( " );
		for ( int i = 0; i < m_listParameters.size(); ++i )
		{
			sbContents.append( m_listParameters.get(i).toString() );
			if ( i != (m_listParameters.size() - 1) )
			{
				sbContents.append( ", " );
			}
		}
		sbContents.append( " )" );
		for ( int i = 0; i < m_listThrows.size(); ++i )
		{
			if ( i == 0 )
			{
				sbContents.append( " throws " );
			}
			sbContents.append( m_listThrows.get( i ).toString() + " " );
		}

		return sbContents.toString();
	}

	/**
	 * Parameters are not compared, since callers only pair methods whose parameters already match.
	 * Keywords, exceptions and return type are compared, and the header is prefixed only if one of
	 * them differs.
	 */
	protected StringBuffer compareTo( XMLMethod tmpMethod )
	{
		StringBuffer sbDiff = new StringBuffer();
		
		sbDiff.append( determineChange( tmpMethod.m_listModifiers, m_listModifiers, "keywords" ) );
		sbDiff.append( determineChange( tmpMethod.m_listThrows, m_listThrows, "thrown exceptions" ) );

		if ( tmpMethod.m_strReturns.equals( m_strReturns ) == false )
		{
			sbDiff.append( "return type " + tmpMethod.m_strReturns + " replaced with " + m_strReturns );
		}

		if ( sbDiff.length() > 0 )
		{
			sbDiff.insert( 0, "\n  changed method " + tmpMethod.m_strName + " ");
		}
		
		return sbDiff;
	}

	/**
	 * Matching uses the same name-plus-parameters rule as compareTo, and the inner loop stops at
	 * the first match for each frozen method.
	 */
	public static StringBuffer determineMethodsRemoved( List listFreeze, List listNew )
	{
		StringBuffer sbDiff = new StringBuffer();
		
		for (int i = 0; i < (listFreeze.size()); ++i)
		{
			boolean bFound = false;

			XMLMethod tmpFreeze = (XMLMethod) listFreeze.get(i);
			for ( int j = 0; j < (listNew.size()) && (bFound == false); ++j)
			{
				XMLMethod tmpNew = (XMLMethod) listNew.get(j);
				if ( tmpFreeze.m_strName.equals(tmpNew.m_strName) &&
					 tmpFreeze.m_listParameters.equals( tmpNew.m_listParameters ) )
				{
					bFound = true;
				}
			}

			if ( bFound == false )
			{
				sbDiff.append( "\n  removed method " );
				sbDiff.append( tmpFreeze.toString() );
			}
		}

		return sbDiff;
	}


}
