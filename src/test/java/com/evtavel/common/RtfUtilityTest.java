/*
 * Checks the RTF converter from both ends. It runs the converter's own main in a separate JVM and
 * inspects the printed HTML, converts a fixed RTF sample directly, and round-trips HTML through
 * RTF and back. The assertions compare inline style strings exactly, so any change in the style
 * order or spacing the converter writes shows up here.
 */
package com.evtavel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evtavel.Programs;
import org.junit.Test;

/**
 * RTF to HTML through the converter around ScroogeXHTMLBase, and HTML back to RTF.
 */
public class RtfUtilityTest
{
  /**
   * One RTF document with two paragraphs. The first holds angle brackets and an ampersand, then a
   * bold run switched on and off. The second is red (colour index 1 in the colour table) and wraps
   * a hyperlink field whose URL contains an ampersand.
   */
  private static final String s_sRtf = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}{\\colortbl ;\\red255\\green0\\blue0;}"
    + "\\pard\\f0\\fs20 First <para> & \\b bold\\b0  text\\par"
    + "\\cf1 Red, with {\\field{\\*\\fldinst{HYPERLINK \"http://example.org/?a=1&b=2\"}}{\\fldrslt{\\ul http://example.org/?a=1&b=2}}} in it\\cf0\\par}";

  @Test
  public void mainConvertsItsSample() throws Exception
  {
    String sOutput = Programs.run("com.evtavel.common.RtfUtility");
    assertTrue(sOutput, sOutput.startsWith("<p style=\"margin-bottom: 0pt;margin-top: 0pt\"><span style=\"font-family:Arial,Helvetica,sans-serif;font-size:10pt;font-weight:bold;\">bold</span></p>"));
    assertTrue(sOutput, sOutput.contains("color:#ff0000;\">red</span>"));
    assertTrue(sOutput, sOutput.contains("<p style=\"margin-bottom: 0pt;margin-top: 0pt;text-align:center\">"));
    assertTrue(sOutput, sOutput.contains("times new roman&nbsp;&nbsp;12"));
    assertTrue(sOutput, sOutput.contains(">\u00e4 (a umlat)</span></p>"));
  }

  @Test
  public void paragraphsStylesAndLinksBecomeHtml() throws Exception
  {
    // The test expects paragraphs to be separated by CRLF, so splitting on it gives one element
    // per RTF par control, here exactly two.
    String[] sParagraphs = RtfUtility.rtfToHtml(s_sRtf).split("\\r\\n");
    assertEquals(2, sParagraphs.length);
    assertEquals("<p style=\"margin-bottom: 0pt;margin-top: 0pt\"><span style=\"font-family:Arial,Helvetica,sans-serif;font-size:10pt;\">First &lt;para&gt; &amp; </span>"
      + "<span style=\"font-family:Arial,Helvetica,sans-serif;font-size:10pt;font-weight:bold;\">bold</span>"
      + "<span style=\"font-family:Arial,Helvetica,sans-serif;font-size:10pt;\"> text</span></p>", sParagraphs[0]);
    // The ampersand in both the href and the link text must come out escaped once, while the red
    // runs on either side keep their colour.
    assertTrue(sParagraphs[1], sParagraphs[1].contains("color:#ff0000;\">Red, with </span>"
      + "<a href=\"http://example.org/?a=1&amp;b=2\" target=\"_blank\">http://example.org/?a=1&amp;b=2</a>"));
    assertTrue(sParagraphs[1], sParagraphs[1].endsWith("color:#ff0000;\"> in it</span></p>"));
  }

  @Test
  public void htmlComesBackThroughRtf() throws Exception
  {
    String sRtf = RtfUtility.htmlToRtf("<p>Hello <b>bold</b> and <font color=\"#ff0000\">red</font></p><p>Second <u>line</u></p>");
    assertTrue(sRtf, sRtf.startsWith("{\\rtf1\\ansi"));
    String sHtml = RtfUtility.rtfToHtml(sRtf);
    assertTrue(sHtml, sHtml.contains("font-weight:bold;\">bold</span>"));
    assertTrue(sHtml, sHtml.contains("color:#ff0000;\">red</span>"));
    assertTrue(sHtml, sHtml.contains("text-decoration:underline;\">line</span>"));
    // Since split drops a trailing empty piece, the length minus one equals the number of closing
    // tags only while some text follows the last one.
    assertEquals(sHtml, 2, sHtml.split("</p>").length - 1);

    // A full document with a head and a stylesheet link. The backslash and braces are RTF control
    // characters and must survive escaping into RTF and back unchanged. A font size of 5 is
    // expected to become 18pt.
    sHtml = RtfUtility.rtfToHtml(RtfUtility.htmlToRtf("<html><head><link rel=\"stylesheet\" href=\"a.css\"></head>"
      + "<body><p>Path C:\\temp {draft}</p><p><font size=\"5\">big</font></p></body></html>"));
    assertTrue(sHtml, sHtml.contains("Path C:\\temp {draft}</span>"));
    assertTrue(sHtml, sHtml.contains("font-size:18pt;\">big</span>"));
  }
}
