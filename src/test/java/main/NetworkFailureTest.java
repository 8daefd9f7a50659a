package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import proxy.ApiProxy;

// With the stand-in stopped every request fails; the MIDlet keeps its searching screen.
public class NetworkFailureTest
{
    @Test
    public void searchingScreenStaysAndBackWorks() throws Exception
    {
        ApiProxy.start().stop(0);
        Phone.start();

        Phone.select("Search");
        Phone.type("guitar lesson");
        assertSearching("Keyword: \"guitar lesson\"", "Searching...");
        Phone.waitFor("Search");
        Phone.press("Back");

        Phone.waitFor("Video Search");
        Phone.select("Categories");
        Phone.waitFor("Categories");
        Phone.select("Music");
        assertSearching("Music", "Please wait...");
        Phone.waitFor("Categories");
    }

    private static void assertSearching(String label, String text) throws InterruptedException
    {
        Displayable searching = Phone.waitFor("Youtube Search");
        StringItem status = (StringItem) ((Form) searching).get(0);
        assertEquals(label, status.getLabel());
        assertEquals(text, status.getText());
        // Time for the request to fail.
        Thread.sleep(500);
        assertSame(searching, Phone.display().getCurrent());
        Phone.press("Back");
    }
}
