/*
 * Runs in its own JVM: it starts JWizard.main, polls the window list every 100 ms until a showing
 * JWizard appears, then drives the wizard by moving a Robot's mouse onto the forward and back
 * buttons. waitFor searches the content pane's component tree for a component of exactly the card
 * class and prints "card: " with its name once it is showing; WizardTest compares that printed
 * trace. The parameter card's empty text fields are filled on the event thread, and Next is then
 * pressed up to eight times, going back after each failed attempt. Finish should end the process;
 * if it is still alive 5 seconds later, the driver prints "still open" and exits with 1.
 */
package com.evtavel.util.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Starts JWizard's main and works it with the mouse as a user would: Next and Back
 * through the cards, fills the parameter card, waits for the status card's operations,
 * and ends with Finish. Prints each card it sees; saves screenshots to the directory given.
 */
public class WizardDriver
{
  /**
   * Both are set once at the start of main; every helper below relies on them.
   */
  private static Robot s_robot;
  private static JWizard s_wizard;

  public static void main(String[] args) throws Exception
  {
    File screenshots = new File(args[0]);
    JWizard.main(new String[0]);
    s_robot = new Robot();
    // Adds 40 ms after each Robot event, giving Swing time to react between press and release.
    s_robot.setAutoDelay(40);
    while (null == s_wizard)
    {
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++)
      {
        if (windows[i] instanceof JWizard && windows[i].isShowing())
        {
          s_wizard = (JWizard) windows[i];
        }
      }
      Thread.sleep(100);
    }
    waitFor(TestCard.class);
    click(s_wizard.m_forwardButton);
    waitFor(TestCard2.class);
    click(s_wizard.m_backButton);
    waitFor(TestCard.class);
    click(s_wizard.m_forwardButton);
    waitFor(TestCard2.class);
    click(s_wizard.m_forwardButton);
    final Container parameters = waitFor(TestCard3.class);
    // Swing components are changed on the event dispatch thread, and invokeAndWait makes the fill
    // finish before the screenshot is taken.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        fill(parameters);
      }
    });
    screenshot(new File(screenshots, "wizard-parameter-card.png"));
    // A failed operation sends the wizard back to the parameter card for another try. After eight
    // failures the loop simply falls through to the screenshot and Next.
    for (int iTry = 0; iTry < 8; iTry++)
    {
      click(s_wizard.m_forwardButton);
      waitFor(TestCard4.class);
      if (operationsSucceeded())
      {
        break;
      }
      click(s_wizard.m_backButton);
      waitFor(TestCard3.class);
    }
    screenshot(new File(screenshots, "wizard-status-card.png"));
    click(s_wizard.m_forwardButton);
    waitFor(TestCard5.class);
    // The label of the forward button on the last card is printed; WizardTest expects "Finish".
    System.out.println("button: " + s_wizard.m_forwardButton.getText());
    click(s_wizard.m_forwardButton);
    // If Finish ends the JVM, nothing below runs; otherwise "still open" and exit code 1 tell the
    // test.
    Thread.sleep(5000);
    System.out.println("still open");
    System.exit(1);
  }

  private static void fill(Container container)
  {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++)
    {
      // Only empty fields get "value " plus their index within their parent, so prefilled fields
      // keep their values; other containers are searched recursively.
      if (components[i] instanceof JTextField && 0 == ((JTextField) components[i]).getText().length())
      {
        ((JTextField) components[i]).setText("value " + i);
      }
      else if (components[i] instanceof Container)
      {
        fill((Container) components[i]);
      }
    }
  }

  /** Waits until the status card's operations end; closes the error dialog of a failed one. */
  private static boolean operationsSucceeded() throws Exception
  {
    while (true)
    {
      Thread.sleep(200);
      // An enabled forward button is the sign that every operation has ended without a failure.
      if (s_wizard.m_forwardButton.isEnabled())
      {
        System.out.println("operations completed");
        return true;
      }
      Window[] windows = Window.getWindows();
      for (int i = 0; i < windows.length; i++)
      {
        if (windows[i] instanceof HtmlDialog && windows[i].isShowing())
        {
          System.out.println("operation failed");
          // Hiding the HtmlDialog clears the way for the Back click, and the 500 ms pause lets the
          // wizard settle first.
          windows[i].setVisible(false);
          Thread.sleep(500);
          return false;
        }
      }
    }
  }

  private static Container waitFor(Class cardClass) throws Exception
  {
    // Up to 100 tries 100 ms apart, about 10 seconds, before giving up with an exception.
    for (int i = 0; i < 100; i++)
    {
      Container card = find(s_wizard.getContentPane(), cardClass);
      if (null != card && card.isShowing())
      {
        System.out.println("card: " + cardClass.getSimpleName());
        return card;
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException(cardClass.getSimpleName() + " is not shown");
  }

  private static Container find(Container container, Class cardClass)
  {
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++)
    {
      // The class must match exactly, so subclasses of a card class are not found. The search is
      // depth-first and returns the first match.
      if (cardClass == components[i].getClass())
      {
        return (Container) components[i];
      }
      if (components[i] instanceof Container)
      {
        Container found = find((Container) components[i], cardClass);
        if (null != found)
        {
          return found;
        }
      }
    }
    return null;
  }

  private static void click(JButton button) throws Exception
  {
    // Waiting for idle first lets the button's position on screen settle before it is read; the
    // click lands at the button's centre.
    s_robot.waitForIdle();
    Rectangle bounds = new Rectangle(button.getLocationOnScreen(), button.getSize());
    s_robot.mouseMove((int) bounds.getCenterX(), (int) bounds.getCenterY());
    s_robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    s_robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    s_robot.waitForIdle();
  }

  private static void screenshot(File file) throws Exception
  {
    s_robot.waitForIdle();
    // The short pause gives painting time to finish, and the capture covers only the wizard
    // window's bounds.
    Thread.sleep(300);
    ImageIO.write(s_robot.createScreenCapture(s_wizard.getBounds()), "png", file);
  }
}
