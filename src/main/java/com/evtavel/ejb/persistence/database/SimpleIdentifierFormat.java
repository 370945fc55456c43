/*
 * Formats SQL identifiers by optionally wrapping them in a quote character and applying a case
 * rule fixed at construction. getFormattedIdentifier returns as a string what
 * appendFormattedIdentifier writes into a buffer. The not-equals operator string is only stored
 * and returned.
 */
package com.evtavel.ejb.persistence.database;

import java.io.Serializable;

public class SimpleIdentifierFormat implements IIdentifierFormat, Serializable
{
    private char m_quoteChar;
    private char m_fieldSepChar;
    private boolean m_bSeparationQuotingRequired;
    private int m_iMaxFieldLength;
    private int m_iIdentifierFormat;
    private String m_sNotEqualsString;

    public static final int IDENTIFIER_LOWERCASE = 1;
    public static final int IDENTIFIER_UPPERCASE = 2;
    public static final int IDENTIFIER_MIXEDCASE = 3;

	public SimpleIdentifierFormat(char quoteChar, char fieldSepChar, boolean bSeparationQuotingRequired,
			int iMaxFieldLength, int iIdentifierFormat, String sNotEqualsString)
	{
		m_quoteChar = quoteChar;
		m_fieldSepChar = fieldSepChar;
		m_bSeparationQuotingRequired = bSeparationQuotingRequired;
		m_iMaxFieldLength = iMaxFieldLength;
		m_iIdentifierFormat = iIdentifierFormat;
		m_sNotEqualsString = sNotEqualsString;
	}

	public void appendFormattedIdentifier(StringBuffer buffer,
		String sIdentifier)
	{
		// quote identifiers that contain the field separator, when required
		boolean bQuoteRequired = m_bSeparationQuotingRequired && -1 != sIdentifier.indexOf( m_fieldSepChar);
		if( bQuoteRequired)
				buffer.append( m_quoteChar);

		// Example: with separator '.', quote '"', quoting required and uppercase, "a.b" becomes
		// "A.B" wrapped in quotes, while "ab" becomes AB unquoted. IDENTIFIER_MIXEDCASE and any
		// unlisted value fall to the default and keep their case.
		switch( m_iIdentifierFormat)
		{
		case IDENTIFIER_LOWERCASE:
			buffer.append( sIdentifier.toLowerCase());
			break;
		case IDENTIFIER_UPPERCASE:
			buffer.append( sIdentifier.toUpperCase());
			break;
		default:
			// preserve case
			buffer.append( sIdentifier);
			break;
		}
		if( bQuoteRequired)
			buffer.append( m_quoteChar);
	}

	public String getFormattedIdentifier(String sIdentifier)
	{
		StringBuffer identifierBuffer = new StringBuffer( 64);
		appendFormattedIdentifier( identifierBuffer, sIdentifier);
		return identifierBuffer.toString();
	}

	public String getNotEqualsString()
	{
		return m_sNotEqualsString;
	}
}
