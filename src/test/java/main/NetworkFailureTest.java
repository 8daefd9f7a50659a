/*
 * Runs the MIDlet with no server answering and checks that a keyword search and a category both
 * end in the failure alert, and that Back then leads to the screen each began from.
 */
package main;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import proxy.ApiProxy;

// With the stand-in stopped every request fails; the MIDlet says so over its searching screen.
public class NetworkFailureTest
{
    @Test
    public void failureIsToldAndBackWorks() throws Exception
    {
        // start sets http.proxyHost and http.proxyPort to the new server's port, and stop(0)
        // closes it at once, so the MIDlet's requests go to a port nobody serves.
        ApiProxy.start().stop(0);
        Phone.start();

        Phone.select("Search");
        Phone.type("guitar lesson");
        assertFailureTold("Keyword: \"guitar lesson\"", "Searching...");
        Phone.waitFor("Search");
        Phone.press("Back");

        Phone.waitFor("Video Search");
        Phone.select("Categories");
        Phone.waitFor("Categories");
        Phone.select("Music");
        assertFailureTold("Music", "Please wait...");
        Phone.waitFor("Categories");
    }

    private static void assertFailureTold(String label, String text) throws InterruptedException
    {
        Alert alert = (Alert) Phone.waitFor("Search failed");
        assertEquals("Try again later.", alert.getString());
        Phone.press("OK");
        // After OK the status form is current, still showing what was being fetched; its Back
        // returns to the Search form or the Categories list.
        StringItem status = (StringItem) ((Form) Phone.waitFor("Youtube Search")).get(0);
        assertEquals(label, status.getLabel());
        assertEquals(text, status.getText());
        Phone.press("Back");
    }
}
