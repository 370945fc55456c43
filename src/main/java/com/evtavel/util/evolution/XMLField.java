/*
 * Describes one field of a class contract as a name, a type name and ordered modifier keywords,
 * built from a reflected Field or through setters. A field of the new version calls compareTo with
 * the frozen field list to report itself as added or changed. The static determineFieldsRemoved
 * reports frozen fields missing from the new list. Each report entry starts with a newline and two
 * spaces.
 */
package com.evtavel.util.evolution;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

public class XMLField extends XMLObject
{
	protected String m_strName;
	protected List m_listModifiers;
	protected String m_strClass;

	/**
	 * Starts with empty name and type strings and an empty modifier list, so the setters and
	 * addModifier can fill it in piece by piece.
	 */
	public XMLField()
	{
		m_listModifiers = new LinkedList();
		m_strName = new String();
		m_strClass = new String();
	}

	/**
	 * The type is in Class.getName form, such as java.lang.String, and the modifiers are the words
	 * of Modifier.toString.
	 */
	public XMLField( Field tmpField )
	{
		m_strName = tmpField.getName();
		m_strClass = tmpField.getType().getName();
		m_listModifiers = convertModifiers( tmpField.getModifiers() );
	}

	public void addModifier( String strModifier )
	{
		m_listModifiers.add( strModifier );
	}

	public void setName( String strName )
	{
		m_strName = strName;
	}

	public void setClass( String strClass )
	{
		m_strClass = strClass;
	}

	public boolean equals( Object tmpField )
	{
		boolean bEqual = true;
		bEqual &= ((XMLField)tmpField).m_strName.equals( m_strName );
		bEqual &= ((XMLField)tmpField).m_strClass.equals( m_strClass );
		bEqual &= ((XMLField)tmpField).m_listModifiers.equals( m_listModifiers );
		return bEqual;
	}

	/**
	 * Fields are matched by name only. Every match in the list is compared, and no match means the
	 * field was added.
	 */
	public StringBuffer compareTo( List listFields )
	{
		StringBuffer sbDiff = new StringBuffer();
		boolean bFound = false;

		for ( int i = 0; i < (listFields.size()); ++i )
		{
			XMLField tmpField = (XMLField) listFields.get( i );
			String sName = tmpField.m_strName;
			if ( sName.equals(m_strName) )
			{
				bFound = true;
				sbDiff.append( compareTo( tmpField ) );
			}			
		}

		if ( bFound == false )
		{
			sbDiff.append( "\n  added " );
			sbDiff.append( toString() );
		}

		return sbDiff;
	}

	public String toString()
	{
		StringBuffer sbContents = new StringBuffer();
		sbContents.append( "field " );

		for ( int i = 0; i < m_listModifiers.size(); ++i )
		{
			sbContents.append( m_listModifiers.get( i ).toString() + " " );
		}

		sbContents.append( m_strClass );
		sbContents.append( " " );
		sbContents.append( m_strName );

		return sbContents.toString();
	}

	/**
	 * tmpField is the frozen side. Example: frozen public int count against new private int count
	 * yields changed field count added keywords: private / removed keywords: public.
	 */
	protected StringBuffer compareTo( XMLField tmpField )
	{
		StringBuffer sbDiff = new StringBuffer();
		
		sbDiff.append( determineChange( tmpField.m_listModifiers, m_listModifiers, "keywords" ) );

		if ( tmpField.m_strClass.equals( m_strClass ) == false )
		{
			sbDiff.append( "replaced type " + tmpField.m_strClass + " with " + m_strClass );
		}

		if ( sbDiff.length() > 0 )
		{
			sbDiff.insert( 0, "\n  changed field " + tmpField.m_strName + " ");
		}

		return sbDiff;
	}

	/**
	 * A frozen field counts as removed only when no new field has its name; type or modifier
	 * changes are reported by compareTo instead.
	 */
	public static StringBuffer determineFieldsRemoved( List listFreeze, List listNew )
	{
		StringBuffer sbDiff = new StringBuffer();
		
		for (int i = 0; i < (listFreeze.size()); ++i)
		{
			boolean bFound = false;

			XMLField tmpFreeze = (XMLField) listFreeze.get( i );
			for ( int j = 0; j < (listNew.size()) && (bFound == false); ++j)
			{
				XMLField tmpNew = (XMLField) listNew.get( j );
				if ( tmpFreeze.m_strName.equals(tmpNew.m_strName) )
				{
					bFound = true;
				}
			}

			if ( bFound == false )
			{
				sbDiff.append( "\n  removed " );
				sbDiff.append( tmpFreeze.toString() );
			}
		}

		return sbDiff;
	}


}
