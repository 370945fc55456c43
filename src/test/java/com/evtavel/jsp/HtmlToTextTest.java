/*
 * Runs both HTML-to-text converter mains as separate programs and checks that each prints the same
 * text with its tags removed.
 */
package com.evtavel.jsp;

import static org.junit.Assert.assertEquals;

import com.evtavel.Programs;
import org.junit.Test;

public class HtmlToTextTest
{
  @Test
  public void tagsAreStripped() throws Exception
  {
    assertEquals("testkdksls ckss vlfl", Programs.run("com.evtavel.jsp.HtmlToTextConverter").trim());
    assertEquals("testkdksls ckss vlfl", Programs.run("com.evtavel.jsp.HtmlToTextConverter11").trim());
  }
}
