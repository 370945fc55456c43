/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the debugger that writes nothing.
 */
package de.telrera.scroogexhtml.events;

/**
 * Writes no debugging output.
 */
public class EmptyDebugger implements DebugInterface
{
  public void setDebugMode(boolean bDebugMode)
  {
  }

  public boolean isDebugMode()
  {
    return false;
  }

  public void write(String sColor, String sText)
  {
  }

  public void write(String sColor, char c)
  {
  }
}
