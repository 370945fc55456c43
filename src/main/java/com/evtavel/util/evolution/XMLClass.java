/*
 * Collects the parts of one class declaration in call order and renders them as text in toString.
 * Modifiers and super types are kept as plain strings, while fields, constructors and methods are
 * kept as their own objects and print through their own toString.
 */
package com.evtavel.util.evolution;

import java.util.LinkedList;
import java.util.List;

/**
 * A class of the contract: its name, modifiers, super types, fields,
 * constructors and methods
 */
public class XMLClass extends XMLObject
{
	protected String m_strName;
	protected List m_listModifiers = new LinkedList();
	protected List m_listExtends = new LinkedList();
	protected List m_listImplements = new LinkedList();
	protected List m_listFields = new LinkedList();
	protected List m_listConstructors = new LinkedList();
	protected List m_listMethods = new LinkedList();

	public XMLClass()
	{
		// Starts the name empty, so toString prints no null before setName is called.
		m_strName = new String();
	}

	public void setName( String strName )
	{
		m_strName = strName;
	}

	public void addModifier( String strModifier )
	{
		m_listModifiers.add( strModifier );
	}

	public void addExtends( String strExtends )
	{
		m_listExtends.add( strExtends );
	}

	public void addImplements( String strImplements )
	{
		m_listImplements.add( strImplements );
	}

	public void addField( XMLField xmlField )
	{
		m_listFields.add( xmlField );
	}

	public void addConstructor( XMLConstructor xmlConstructor )
	{
		m_listConstructors.add( xmlConstructor );
	}

	public void addMethod( XMLMethod xmlMethod )
	{
		m_listMethods.add( xmlMethod );
	}

	public String toString()
	{
		StringBuffer sbContents = new StringBuffer();
		sbContents.append( "class " );

		for ( int i = 0; i < m_listModifiers.size(); ++i )
		{
			sbContents.append( m_listModifiers.get( i ).toString() + " " );
		}

		sbContents.append( m_strName );
		for ( int i = 0; i < m_listExtends.size(); ++i )
		{
			// Each extends entry gets its own keyword, so A and B print as " extends A extends B".
			sbContents.append( " extends " + m_listExtends.get( i ).toString() );
		}
		for ( int i = 0; i < m_listImplements.size(); ++i )
		{
			// Only the first entry gets the keyword and later ones are comma-joined, so A and B
			// print as " implements A, B".
			sbContents.append( (i == 0 ? " implements " : ", ") + m_listImplements.get( i ).toString() );
		}

		// Members always print as fields, then constructors, then methods, each on its own line
		// indented two spaces, whatever order they were added in.
		List listMembers = new LinkedList( m_listFields );
		listMembers.addAll( m_listConstructors );
		listMembers.addAll( m_listMethods );
		for ( int i = 0; i < listMembers.size(); ++i )
		{
			sbContents.append( "\n  " + listMembers.get( i ).toString() );
		}

		return sbContents.toString();
	}
}
