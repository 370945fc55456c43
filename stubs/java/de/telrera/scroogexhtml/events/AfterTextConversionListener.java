/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the listener told after each text element is converted.
 */
package de.telrera.scroogexhtml.events;

/**
 * Told after each text element is converted.
 */
public interface AfterTextConversionListener
{
  void afterTextConversion(AfterTextConversionEvent e);
}
