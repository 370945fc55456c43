/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: a logger that the base creates.
 */
package de.telrera.scroogexhtml.events;

import de.telrera.scroogexhtml.ScroogeXHTMLBase;

/**
 * A logger of a converter.
 */
public class EmptyLogger implements LogInterface
{
  public EmptyLogger(ScroogeXHTMLBase owner)
  {
  }
}
