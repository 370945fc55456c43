/*
 * Runs WizardDriver in a child JVM and checks its printed trace and screenshot, then runs two
 * small wizard programs on their own. The tests that open windows are skipped on a headless JVM.
 */
package com.evtavel.util.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.evtavel.Programs;
import java.awt.GraphicsEnvironment;
import java.io.File;
import org.junit.Test;

/**
 * The demo wizard, worked with the mouse on a display (Xvfb in CI).
 */
public class WizardTest
{
  @Test
  public void cardsFollowNextAndBackUntilFinish() throws Exception
  {
    assumeFalse("needs a display: run under xvfb-run", GraphicsEnvironment.isHeadless());
    File screenshots = new File("target");
    String sOutput = Programs.run(new String[0], 180, "com.evtavel.util.wizard.WizardDriver", screenshots.getPath());
    // Drops every line that does not start with "card: ", "button: " or "operations completed",
    // leaving the driver's trace in order; retries between TestCard3 and TestCard4 fall between
    // the prefix and the suffix checked below.
    String sCards = sOutput.replaceAll("(?m)^(?!card: |button: |operations completed).*\\R", "");
    assertTrue(sOutput, sCards.startsWith("card: TestCard\ncard: TestCard2\ncard: TestCard\ncard: TestCard2\ncard: TestCard3\ncard: TestCard4\n"));
    assertTrue(sOutput, sCards.endsWith("operations completed\ncard: TestCard5\nbutton: Finish\n"));
    assertFalse(sOutput, sOutput.contains("still open"));
    // The driver wrote its screenshots into target, the directory passed as its argument.
    assertTrue(new File(screenshots, "wizard-status-card.png").length() > 0);
  }

  @Test
  public void imageFrameOpens() throws Exception
  {
    assumeFalse("needs a display: run under xvfb-run", GraphicsEnvironment.isHeadless());
    // ImageComponent must print nothing but whitespace.
    assertEquals("", Programs.run(new String[0], 4, "com.evtavel.util.wizard.ImageComponent").trim());
  }

  @Test
  public void resourcesArePrinted() throws Exception
  {
    assertEquals("Next >", Programs.run("com.evtavel.util.wizard.WizardResources", "button.next.label").trim());
  }
}
