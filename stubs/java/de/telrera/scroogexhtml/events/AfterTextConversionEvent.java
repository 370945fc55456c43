/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the event after a text element is converted.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventObject;

/**
 * A text element has been converted.
 */
public class AfterTextConversionEvent extends EventObject
{
  public AfterTextConversionEvent(Object source)
  {
    super(source);
  }
}
