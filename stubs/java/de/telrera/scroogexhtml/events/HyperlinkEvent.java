/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the event of a hyperlink.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.dom.ScroogeXHTMLDocText;

import java.util.EventObject;

/**
 * A hyperlink met in the document: its text element holds the display text of the link.
 */
public class HyperlinkEvent extends EventObject
{
  private ScroogeXHTMLDocText m_textElement;

  public HyperlinkEvent(Object source, ScroogeXHTMLDocText textElement)
  {
    super(source);
    m_textElement = textElement;
  }

  public ScroogeXHTMLDocText getTextElement()
  {
    return m_textElement;
  }
}
