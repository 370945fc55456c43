/*
 * Loads a contract XML file into a DOM tree and walks it recursively, turning each top-level class
 * element into an XMLClass with nested XMLField, XMLConstructor and XMLMethod objects. Each
 * recursive call carries the object being filled. Leaf elements such as name, modifier or
 * parameter pass their text to that object's XMLObject setter, which the concrete class either
 * overrides or leaves empty. The builder being filled is also held in an m_current field and
 * cleared once its element is done. parse returns the accumulated class list.
 */
package com.evtavel.util.evolution;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import javax.xml.parsers.DocumentBuilderFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class XMLParser
{
	private String m_strFile;
	/**
	 * This list is kept across calls, so a second parse appends to the same list.
	 */
	private List m_listXMLClass = new LinkedList();
	private XMLClass m_currentClass = null;
	private XMLField m_currentField = null;
	private XMLMethod m_currentMethod = null;
	private XMLConstructor m_currentConstructor = null;

	public XMLParser( String strFile )
	{
		m_strFile = strFile;
	}

	public List parse()
	{
		try
		{
			File file = new File(m_strFile);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

			Document doc = factory.newDocumentBuilder().parse(file);

			// The document's first child is taken as the contract root. Its children are walked
			// with a null current object, which is what lets class elements start a new XMLClass.
			Node contract = doc.getFirstChild();
			for (Node child = contract.getFirstChild(); child != null; 
                 child = child.getNextSibling()) 
			{
			    traverse(child, m_currentClass);
			}			
		}
		catch( Exception e )
		{
			// Any parser or file error surfaces unchecked, with the original exception as the
			// cause.
			throw new RuntimeException( e );
		}

		System.gc();		// try to reclaim memory

		return m_listXMLClass;
	}

	private void traverse( Node node, XMLObject currentObject )
	{
		// Only element nodes do anything; text, comments and other node types fall through the
		// switch.
		int type = node.getNodeType();
		switch (type) 
		{
			case 1:		// element node
			{
				if ( node.getNodeName().equals("class") )
				{
					// A class is only built when no object is being filled, that is, directly
					// under the contract root.
					if ( currentObject == null )
					{
						m_currentClass = new XMLClass();
						for (Node child = node.getFirstChild(); child != null; 
             		    	 child = child.getNextSibling()) 
						{
				    		traverse(child, m_currentClass);
						}								
					}
					m_listXMLClass.add( m_currentClass );
					m_currentClass = null;
				}
				// indexOf matches any element whose name contains field. The instanceof check
				// keeps a field element from being read as nested inside another field.
				if ( (node.getNodeName().indexOf( "field" ) > -1) &&
					 (currentObject instanceof XMLField == false) )
				{
					m_currentField = new XMLField();
					for (Node child = node.getFirstChild(); child != null; 
             		     child = child.getNextSibling()) 
					{
			    		traverse(child, m_currentField);
					}								
					currentObject.addField( m_currentField );
					m_currentField = null;
				}
				if ( (node.getNodeName().equals( "constructor" )) &&
					 (currentObject instanceof XMLConstructor == false ) )
				{
					m_currentConstructor = new XMLConstructor();
					for (Node child = node.getFirstChild(); child != null; 
             		     child = child.getNextSibling()) 
					{
			    		traverse(child, m_currentConstructor);
					}				
					currentObject.addConstructor( m_currentConstructor );
					m_currentConstructor = null;					
				}
				if ( (node.getNodeName().equals( "method" )) && 
					 (currentObject instanceof XMLMethod == false ) )
				{
					m_currentMethod = new XMLMethod();
					for (Node child = node.getFirstChild(); child != null; 
             		     child = child.getNextSibling()) 
					{
			    		traverse(child, m_currentMethod);
					}				
					currentObject.addMethod( m_currentMethod );
					m_currentMethod = null;										
				}
				// This leaf pattern repeats below. The first child's value, normally the text,
				// goes to the setter, while an empty element has no child and sets nothing. A node
				// right after that first child is walked with the same target object.
				if ( node.getNodeName().equals( "name" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.setName( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}
				}
				if ( node.getNodeName().equals( "classtype" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.setClass( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}
				}
				if ( node.getNodeName().equals( "modifier" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.addModifier( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}										
				}
				if ( node.getNodeName().equals( "implements" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.addImplements( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}					
				}
				if ( node.getNodeName().equals( "extends" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.addExtends( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}										
				}
				if ( node.getNodeName().equals( "parameter" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.addParameter( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}	
				}
				// XMLField keeps the base class's empty addThrows and addParameter, so throws or
				// parameter elements inside a field change nothing.
				if ( node.getNodeName().equals( "throws" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.addThrows( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}										
				}
				if ( node.getNodeName().equals( "returns" ) )
				{
					Node child = node.getFirstChild();
					if ( child != null )
					{
						currentObject.setReturns( child.getNodeValue() );
					}
					if ( child != null && child.getNextSibling() != null )
					{
						traverse( child.getNextSibling(), currentObject );
					}					
				}
				break;
			}


		}

	}

}
