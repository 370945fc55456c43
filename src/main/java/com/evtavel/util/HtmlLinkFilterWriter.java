/*
 * Rewrites URLs inside HTML text one line at a time. Each href value goes to filterLink and each
 * action value goes to filterAction, and subclasses supply both. Attribute names are found in a
 * lowercased copy of the line, and the edits are applied to the line itself. A quoted value ends
 * at its matching closing quote, and an unquoted value ends at whitespace or '>'.
 */
package com.evtavel.util;

import java.io.Writer;

public abstract class HtmlLinkFilterWriter extends TextLineFilterWriter
{
	//
	//	HtmlLinkFilterWriter(Writer)
	//
	public HtmlLinkFilterWriter(Writer out)
	{
		super(out);
	}


	//
	//	filterLine(String)
	//
	protected String filterLine(String sLine)
	{
		// Filter all <a href="...">
		int iIndex = 0;
		// The lowercase copy is rebuilt on each pass because the previous replacement may have
		// changed the line. Only names preceded by a space match, so an attribute at the very
		// start of a line is skipped.
		while(-1 != (iIndex = sLine.toLowerCase().indexOf(" href=", iIndex)) )
		{
			// Get the URL of the link
			int iLinkStart = iIndex + 6;
			// For ' href="a.html">', iLinkStart is at the opening quote and iLinkEnd is just past
			// the closing quote. The quote trimming below narrows this to a.html.
			int iLinkEnd = findLinkEnd(sLine, iLinkStart);

			String sLink = sLine.substring(iLinkStart, iLinkEnd);

			if(sLink.startsWith("'") || sLink.startsWith("\""))
			{
				iLinkStart = iLinkStart + 1;
			}

			if(sLink.endsWith("'") || sLink.endsWith("\""))
			{
				iLinkEnd = iLinkEnd - 1;
			}

			sLink = sLine.substring(iLinkStart, iLinkEnd);

			StringBuffer sLineBuffer = new StringBuffer(sLine);
			// The next search resumes after the replaced value, measured from the filtered trimmed
			// link, so filterLink runs twice per match.
			String sNewLink = filterLink(sLink.trim());

			sLineBuffer.replace(iLinkStart, iLinkEnd, filterLink(sLink));
			sLine = sLineBuffer.toString();

			// Set the next loop index
			iIndex = iLinkStart + sNewLink.length();
		}

		// Filter form targets (<form action="..."/>
		iIndex = 0;
		// Follows the same steps as the href loop, using offset 8 for " action=" and filterAction.
		while(-1 != (iIndex = sLine.toLowerCase().indexOf(" action=", iIndex)) )
		{
			// Get the URL of the link
			int iLinkStart = iIndex + 8;
			int iLinkEnd = findLinkEnd(sLine, iLinkStart);

			String sLink = sLine.substring(iLinkStart, iLinkEnd);

			if(sLink.startsWith("'") || sLink.startsWith("\""))
			{
				iLinkStart = iLinkStart + 1;
			}

			if(sLink.endsWith("'") || sLink.endsWith("\""))
			{
				iLinkEnd = iLinkEnd - 1;
			}

			sLink = sLine.substring(iLinkStart, iLinkEnd);

			StringBuffer sLineBuffer = new StringBuffer(sLine);
			String sNewLink = filterAction(sLink.trim());

			sLineBuffer.replace(iLinkStart, iLinkEnd, filterAction(sLink));
			sLine = sLineBuffer.toString();

			// Set the next loop index
			iIndex = iLinkStart + sNewLink.length();
		}

		return(sLine);
	}


	//
	//	filterLink(String)
	//
	protected abstract String filterLink(String sLink);

	protected abstract String filterAction(String sAction);


	//
	//	findLinkEnd(String, int)
	//
	private static int findLinkEnd(String sLine, int iLinkStart)
	{
		// A value that opens with a quote ends just past the next identical quote. When the line
		// has no closing quote, the code falls back to the unquoted scan.
		if(iLinkStart < sLine.length() && (sLine.charAt(iLinkStart) == '\'' || sLine.charAt(iLinkStart) == '"'))
		{
			int iQuoteEnd = sLine.indexOf(sLine.charAt(iLinkStart), iLinkStart + 1);
			if(-1 != iQuoteEnd)
			{
				return(iQuoteEnd + 1);
			}
		}

		int iLinkEnd = iLinkStart;
		// An empty value results when '>' or whitespace directly follows the '='.
		while(iLinkEnd < sLine.length() && sLine.charAt(iLinkEnd) != '>' && !Character.isWhitespace(sLine.charAt(iLinkEnd)))
		{
			iLinkEnd++;
		}
		return(iLinkEnd);
	}
}
