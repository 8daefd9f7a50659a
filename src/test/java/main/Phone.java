/*
 * Wraps MicroEmulator's headless host so tests can start the MIDlet and act on its current screen:
 * select a list row, press a command by label, type into the search form and wait for a screen by
 * title. Every action reads the current displayable through MIDletBridge, so callers first waitFor
 * the screen they expect. Text the host reports is kept in a static list that message reads.
 */
package main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless host and drives it the way the device does. The host
 * starts one MIDlet a JVM, so each test class starts it once.
 */
final class Phone
{
    // What the host was asked to show the user, platformRequest's addresses among them.
    private static final List<String> messages = new CopyOnWriteArrayList<String>();

    /**
     * The listener is added before the host starts, so messages raised during start are caught
     * too; the final wait means callers begin at the menu.
     */
    static void start() throws InterruptedException
    {
        System.setProperty("java.awt.headless", "true");
        Message.addListener((level, title, text, error) -> messages.add(text));
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "main.Main"});
        waitFor("Video Search");
    }

    // The newest message, once there is one.
    static String message() throws InterruptedException
    {
        // Polls up to 100 times 20 ms, about two seconds, then gives null; the list is never
        // cleared, so a message from earlier in the run also counts.
        for (int i = 0; i < 100 && messages.isEmpty(); i++)
        {
            Thread.sleep(20);
        }
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // Screen changes land later, from the host's event thread.
    static Displayable waitFor(String title) throws InterruptedException
    {
        Displayable current = null;
        // Checks every 20 ms for ten seconds; the title must match exactly, and the error names
        // the last title seen, or null if no screen was up.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; )
        {
            current = display().getCurrent();
            if (current != null && title.equals(current.getTitle()))
            {
                return current;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen \"" + title + "\", current: "
                + (current == null ? null : current.getTitle()));
    }

    static void press(String label)
    {
        Displayable current = display().getCurrent();
        // Takes the first command on the current screen whose label matches and fires it with the
        // displayable read above, as the user's choice would.
        for (Object ui : display().getCurrentUI().getCommandsUI())
        {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label))
            {
                display().commandAction(command, current);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + current.getTitle());
    }

    static void type(String text) throws InterruptedException
    {
        ((TextField) ((Form) waitFor("Search")).get(0)).setString(text);
        press("Search");
    }

    static List<String> rows(Displayable list)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < ((javax.microedition.lcdui.List) list).size(); i++)
        {
            rows.add(((javax.microedition.lcdui.List) list).getString(i));
        }
        return rows;
    }

    static void select(String row)
    {
        // The current screen must be a List, else the cast throws; the first row with that text is
        // selected and SELECT_COMMAND fired, as the select key does.
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) display().getCurrent();
        for (int i = 0; i < list.size(); i++)
        {
            if (list.getString(i).equals(row))
            {
                list.setSelectedIndex(i, true);
                display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + list.getTitle());
    }
}
