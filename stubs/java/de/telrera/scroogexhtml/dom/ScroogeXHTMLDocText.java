/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: a run of text with its character attributes.
 */
package de.telrera.scroogexhtml.dom;

import javax.swing.text.AttributeSet;

/**
 * A run of document text with the attributes it is written with.
 */
public class ScroogeXHTMLDocText
{
  private String m_sText;
  private AttributeSet m_attributes;

  public ScroogeXHTMLDocText(String sText, AttributeSet attributes)
  {
    m_sText = sText;
    m_attributes = attributes;
  }

  public String getText()
  {
    return m_sText;
  }

  public void setText(String sText)
  {
    m_sText = sText;
  }

  public AttributeSet getAttributes()
  {
    return m_attributes;
  }
}
