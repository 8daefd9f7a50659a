/*
 * Runs keyword search, category listing, the video form and its Play command against ApiProxy,
 * which answers from stubs/videos.json. The server is started before the MIDlet so the proxy
 * properties are set before any request; backAtMenu presses Back once and waits for the menu, so
 * each test must end on the Search form or the Categories list.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import proxy.ApiProxy;

// The search jobs against the network stand-in; each test goes back to the menu.
public class SearchTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        ApiProxy.start();
        Phone.start();
    }

    @After
    public void backAtMenu() throws InterruptedException
    {
        Phone.press("Back");
        Phone.waitFor("Video Search");
    }

    @Test
    public void keywordSearchListsTheVideosWithEveryWord() throws InterruptedException
    {
        Phone.select("Search");
        Phone.type("guitar lesson");
        // Compared as an ordered list, so any change in row order fails the test.
        assertEquals(Arrays.asList("Guitar Lesson for Beginners", "Blues Guitar Solo", "Cat Plays Guitar"),
                Phone.rows(Phone.waitFor("Results for: \"guitar lesson\"")));
        // Back passes the searching screen by.
        Phone.press("Back");
        Phone.waitFor("Search");
    }

    @Test
    public void categoryListsItsVideosNewestFirst() throws InterruptedException
    {
        Phone.select("Categories");
        Phone.waitFor("Categories");
        Phone.select("Sports");
        // ApiProxy sorts newest first only when the request has order=date, so this order depends
        // on the MIDlet asking for it.
        assertEquals(Arrays.asList("Football Highlights", "Tennis Final", "Marathon Training Tips"),
                Phone.rows(Phone.waitFor("Sports")));
        Phone.press("Back");
        Phone.waitFor("Categories");
    }

    @Test
    public void videoShowsItsDetailsAndPlays() throws InterruptedException
    {
        Phone.select("Search");
        Phone.type("robot");
        Phone.waitFor("Results for: \"robot\"");
        Phone.select("Building a Robot");
        Form video = (Form) Phone.waitFor("Building a Robot");
        ImageItem thumbnail = (ImageItem) video.get(0);
        // The thumbnail comes in on its own thread.
        for (int i = 0; i < 100 && thumbnail.getImage() == null; i++)
        {
            Thread.sleep(20);
        }
        // 120 is the width of the image ApiProxy draws for every thumbnail.
        assertEquals(120, thumbnail.getImage().getWidth());
        assertEquals("TITLE", video.get(1).getLabel());
        assertEquals("Building a Robot", ((TextField) video.get(1)).getString());
        assertEquals("DESCRIPTION", video.get(2).getLabel());
        assertEquals("A small robot from spare parts.", ((TextField) video.get(2)).getString());

        Phone.press("Play");
        // Play hands the watch address of the video's id to platformRequest, which the host
        // reports as this message.
        assertEquals("MIDlet requests that the device handle the following URL: "
                + "https://www.youtube.com/watch?v=sci00000002", Phone.message());

        Phone.press("Back");
        Phone.waitFor("Results for: \"robot\"");
        Phone.press("Back");
        Phone.waitFor("Search");
    }

    // A thumbnail host that never answers holds back neither the video form nor the listener.
    @Test(timeout = 10000)
    public void videoShowsWhileItsThumbnailIsOnTheWay() throws Exception
    {
        Phone.select("Search");
        Phone.type("robot");
        Phone.waitFor("Results for: \"robot\"");
        // The old port is kept so the finally block can restore it for the tests that follow.
        String port = System.getProperty("http.proxyPort");
        // Nothing ever accepts on this socket: with backlog 1 the connection is taken but no reply
        // comes, so the thumbnail fetch hangs.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            // Changed only after the results are loaded, so only requests made from here on, the
            // thumbnail's among them, reach the silent socket.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            Phone.select("Building a Robot");
            Form video = (Form) Phone.waitFor("Building a Robot");
            // The form is up with its title while the image is still null, so the fetch runs apart
            // from the form.
            assertNull(((ImageItem) video.get(0)).getImage());
            assertEquals("Building a Robot", ((TextField) video.get(1)).getString());
        }
        finally
        {
            System.setProperty("http.proxyPort", port);
        }
        Phone.press("Back");
        Phone.waitFor("Results for: \"robot\"");
        Phone.press("Back");
        Phone.waitFor("Search");
    }
}
