/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: one document type.
 */
package de.telrera.scroogexhtml.translator;

/**
 * The document type XHTML10Strict. XHTML: empty elements end with " />".
 */
public class XHTML10Strict extends Translator
{
  public String getCloseEmptyElement()
  {
    return " />";
  }
}
