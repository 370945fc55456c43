/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: a type only, which the base keeps.
 */
package de.telrera.scroogexhtml.rtf;

/** The keywords of the RTF parser. */
public class RTFKeywords
{
}
