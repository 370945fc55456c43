/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: one document type.
 */
package de.telrera.scroogexhtml.translator;

/**
 * The document type HTML401Transitional. HTML: empty elements end with ">".
 */
public class HTML401Transitional extends Translator
{
  public String getCloseEmptyElement()
  {
    return ">";
  }
}
