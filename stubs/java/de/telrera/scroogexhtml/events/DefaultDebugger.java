/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the debugger that writes to System.out.
 */
package de.telrera.scroogexhtml.events;

/**
 * Writes debugging output to System.out while debug mode is on.
 */
public class DefaultDebugger implements DebugInterface
{
  private boolean m_bDebugMode = true;

  public void setDebugMode(boolean bDebugMode)
  {
    m_bDebugMode = bDebugMode;
  }

  public boolean isDebugMode()
  {
    return m_bDebugMode;
  }

  public void write(String sColor, String sText)
  {
    if (m_bDebugMode)
    {
      System.out.print(sText);
    }
  }

  public void write(String sColor, char c)
  {
    write(sColor, String.valueOf(c));
  }
}
