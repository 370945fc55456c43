/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the listener of hyperlinks.
 */
package de.telrera.scroogexhtml.events;

/**
 * Told of each hyperlink; it may replace the text of the text element with the markup to write.
 */
public interface HyperlinkListener
{
  void hyperlink(HyperlinkEvent e);
}
