/*
 * Drives the running MIDlet through its main menu rows and checks the screens they open, using
 * Phone to select rows, press commands and wait for screens by title. The MIDlet is started once
 * for the whole class, so the tests share one run and each depends on the state the previous one
 * left; backAtMenu checks after every test that the menu is current again.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

// The menu's jobs; each test goes back to the menu, where the next one starts.
public class MenuTest
{
    @BeforeClass
    public static void start() throws InterruptedException
    {
        Phone.start();
    }

    /**
     * Only waits and navigates nothing: a test that leaves another screen up fails here, after the
     * ten-second wait in Phone.waitFor.
     */
    @After
    public void backAtMenu() throws InterruptedException
    {
        Phone.waitFor("Video Search");
    }

    @Test
    public void startShowsTheMenu() throws InterruptedException
    {
        List menu = (List) Phone.waitFor("Video Search");
        // Rows are compared by position, so adding, removing or reordering a menu row breaks this
        // test, and every row must carry an image.
        String[] rows = {"Search", "Categories", "Check Update", "Help", "About", "More Free Apps", "Exit"};
        assertEquals(rows.length, menu.size());
        for (int i = 0; i < rows.length; i++)
        {
            assertEquals(rows[i], menu.getString(i));
            assertNotNull(menu.getImage(i));
        }
    }

    @Test
    public void helpAndAboutGoBackToTheMenu() throws InterruptedException
    {
        Phone.select("Help");
        Form help = (Form) Phone.waitFor("Help");
        assertEquals("VIDEO SEARCH", ((StringItem) help.get(0)).getLabel());
        Phone.press("Back");
        Phone.waitFor("Video Search");

        Phone.select("About");
        Form about = (Form) Phone.waitFor("About");
        assertEquals("2.6.0", ((StringItem) about.get(0)).getText());
        Phone.press("Back");
    }

    @Test
    public void checkUpdateShowsTheAlertOverTheUpdateScreen() throws InterruptedException
    {
        Phone.select("Check Update");
        Alert alert = (Alert) Phone.waitFor("Checking update...");
        assertEquals("Wait a moment", alert.getString());
        // The alert must stay up, not be covered by the screen beneath it.
        Thread.sleep(300);
        assertEquals(alert, Phone.display().getCurrent());
        // STOP is the alert's own command; pressing it leads on to the Update form.
        Phone.press("STOP");
        Form update = (Form) Phone.waitFor("Update");
        assertEquals("YOU HAVE LATEST VERSION", ((StringItem) update.get(0)).getLabel());
        Phone.press("Back");
    }

    @Test
    public void moreFreeAppsAsksTheHostToOpenTheStore() throws InterruptedException
    {
        Phone.select("More Free Apps");
        // Phone.message returns the newest host message, here the text the host reports for the
        // MIDlet's platformRequest.
        assertEquals("MIDlet requests that the device handle the following URL: "
                + "http://java.apps.opera.com/en_us/catalog.php?vendor_id=VENDOR_ID", Phone.message());
    }

    @Test
    public void resumeAfterAPauseShowsTheMenu() throws Exception
    {
        Phone.select("Help");
        Phone.waitFor("Help");
        // Calls the lifecycle methods directly while Help is showing; startApp must then bring
        // back the menu rather than Help.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitFor("Video Search");
    }
}
