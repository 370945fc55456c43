package com.evtavel.util;

import com.evtavel.util.log.SystemLog;

import java.awt.Desktop;
import java.net.URI;

/**
 * Displays a URL in the desktop's web browser.
 */
public class BrowserControl
{
    /**
     * Opens the URL with the desktop's browser, else with xdg-open; logs when
     * there is neither.
     *
     * @param sUrl the URL to display
     */
    public static void displayURL(String sUrl)
    {
        try
        {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(new URI(sUrl));
            }
            else
            {
                // Only starting xdg-open can fail here; the process is not waited for, so its own
                // errors are not seen.
                new ProcessBuilder(new String[] {"xdg-open", sUrl}).start();
            }
        }
        catch (Exception e)
        {
            // This includes a malformed URL, which new URI rejects.
            SystemLog.i().printError("BrowserControl: no browser to display " + sUrl + ": " + e);
        }
    }
}
