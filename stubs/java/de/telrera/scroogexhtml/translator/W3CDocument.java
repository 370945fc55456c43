/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: a marker of the documents the translators write.
 */
package de.telrera.scroogexhtml.translator;

/** A W3C document type. */
public interface W3CDocument
{
}
