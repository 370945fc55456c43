/*
 * Records one constructor's modifiers, name, parameters and thrown types as strings, each list in
 * call order, and renders them as a single line in toString.
 */
package com.evtavel.util.evolution;

import java.util.LinkedList;
import java.util.List;

public class XMLConstructor extends XMLObject
{
	protected String m_strName;
	protected List m_listModifiers = new LinkedList();
	protected List m_listThrows = new LinkedList();
	protected List m_listParameters = new LinkedList();

	public XMLConstructor()
	{
		m_strName = new String();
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

	public String toString()
	{
		StringBuffer sbContents = new StringBuffer();
		sbContents.append( "constructor " );

		for ( int i = 0; i < m_listModifiers.size(); ++i )
		{
			sbContents.append( m_listModifiers.get( i ).toString() + " " );
		}

		sbContents.append( m_strName + "( " );
		for ( int i = 0; i < m_listParameters.size(); ++i )
		{
			sbContents.append( m_listParameters.get( i ).toString() );
			// Separates parameters with ", " except after the last, so A and B read "name( A, B )"
			// and no parameters read "name(  )".
			if ( i != (m_listParameters.size() - 1) )
			{
				sbContents.append( ", " );
			}
		}
		sbContents.append( " )" );
		for ( int i = 0; i < m_listThrows.size(); ++i )
		{
			// The throws keyword appears once, before the first entry, and entries are separated
			// by spaces, so X and Y print as " throws X Y ".
			if ( i == 0 )
			{
				sbContents.append( " throws " );
			}
			sbContents.append( m_listThrows.get( i ).toString() + " " );
		}

		return sbContents.toString();
	}
}
