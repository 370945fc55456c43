/*
 * Stand-in for the class of the same name in ScroogeXHTML, the commercial RTF-to-XHTML
 * converter whose base class ScroogeXHTMLBase is in this project: a type only, which the base keeps listeners of.
 */
package de.telrera.scroogexhtml.events;

/**
 * A listener of log messages.
 */
public interface LogListener
{
}
