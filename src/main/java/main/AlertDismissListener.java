/*
 * Sends any command on an alert built by Navigator.showAlert back to that navigator, whose
 * dismissAlert redisplays the screen beneath.
 */
package main;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class AlertDismissListener implements CommandListener
{
    private Navigator navigator;
    AlertDismissListener(Navigator nav)
    {
        navigator = nav;
    }

    public final void commandAction(Command c, Displayable d)
    {
        navigator.dismissAlert();
    }
}
