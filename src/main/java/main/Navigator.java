/*
 * Keeps the current screen and a stack of earlier ones for one Display. showScreen pushes the
 * current screen, goBack pops one and goBackTwo pops two, while showAlert lays an alert over the
 * current screen without touching the stack and dismissAlert restores that screen.
 */
package main;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class Navigator
{
    private Display display;
    /**
     * The screen last shown through showScreen or a go-back; an alert never becomes current.
     */
    private Displayable current;
    private Stack history;
    private Alert alert;

    public Navigator(Display display)
    {
        if (display == null)
        {
            throw new IllegalArgumentException("Display can not be null.");
        }

        this.display = display;
        history = new Stack();
    }

    public final void showScreen(Displayable screen)
    {
        // Showing the same screen again adds no history entry and does not redisplay it.
        if (current == screen)
        {
            return;
        }
        if (current != null)
        {
            history.push(current);
        }
        current = screen;
        display.setCurrent(current);
    }

    public final void goBack()
    {
        // With empty history nothing happens, so Back on the first screen stays put.
        if (history.size() > 0)
        {
            current = (Displayable)history.pop();
            display.setCurrent(current);

        }
    }
    public final void goBackTwo()
    {
        // The top entry is dropped unseen; if it was the only entry, it is dropped and the display
        // does not change.
        if (history.size() > 0)
        {
            history.pop();
            if (history.size() > 0)
            {
                current = (Displayable) history.pop();
                display.setCurrent(current);
            }
        }
    }
    public final void showAlert(String title, String text, String commandLabel)
    {
        alert = new Alert(title, text, null, AlertType.ALARM);
        alert.addCommand(new Command(commandLabel, Command.SCREEN, 1));
        alert.setCommandListener(new AlertDismissListener(this));
        // The alert is never pushed; current stays the screen beneath it. Queued behind that
        // screen, the alert lies over it: the host shows setCurrent(alert, current) at once, and
        // the screen still queued then covered it.
        display.setCurrent(alert);
    }

    final void dismissAlert()
    {
        display.setCurrent(current);
        alert = null;
    }
}
