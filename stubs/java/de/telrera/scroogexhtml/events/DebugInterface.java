/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the debug output of a converter.
 */
package de.telrera.scroogexhtml.events;

/**
 * Writes debugging output in colours.
 */
public interface DebugInterface
{
  void setDebugMode(boolean bDebugMode);

  boolean isDebugMode();

  void write(String sColor, String sText);

  void write(String sColor, char c);
}
