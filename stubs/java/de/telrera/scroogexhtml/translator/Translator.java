/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the markup differences between the document types.
 */
package de.telrera.scroogexhtml.translator;

/**
 * Writes the markup of one W3C document type.
 */
public abstract class Translator implements W3CDocument
{
  /**
   * @return how an empty element ends: " />" in XHTML, "&gt;" in HTML
   */
  public abstract String getCloseEmptyElement();
}
