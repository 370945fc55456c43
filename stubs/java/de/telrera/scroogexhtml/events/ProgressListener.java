/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: the listener of the progress of a conversion.
 */
package de.telrera.scroogexhtml.events;

import java.util.EventObject;

/**
 * Told after each paragraph is converted.
 */
public interface ProgressListener
{
  void progress(EventObject e);
}
