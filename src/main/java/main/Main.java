/*
 * Runs a video search MIDlet whose screens, all built in constructorMainApp, are switched through
 * one shared Navigator, while commandAction maps each command and screen to a move. A keyword or a
 * category choice builds a SearchTask, shows the searching screen and runs the task on a new
 * worker thread. That task calls showResults, which fills the results list only if its thread is
 * still the current worker. Picking a result fills the video form from the stored JSON array at
 * the same index and keeps a watch address for Play. Ads at start and exit go to VservManager
 * through a static settings table, each guarded by a static flag that makes a repeat request
 * return early.
 */
package main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends MIDlet 
    implements CommandListener
{
    /**
     * Category ids in the same order as the rows of categoriesList, so a selected row index reads
     * its id directly; both hold 32 entries.
     */
    private int[] categoryIds;
    /**
     * Public because SearchTask reaches it to show a failure alert or to step back when network
     * access is refused.
     */
    public Navigator navigator; 

    // Screens
    private Displayable mainMenuScreen;
    /**
     * commandAction tells screens apart by identity against these fields; where items or selection
     * are needed, the same objects are also held under their concrete types below.
     */
    private Displayable searchScreen;
    private Displayable searchingScreen;
    private Displayable resultsScreen;
    private Displayable videoScreen;
    private Displayable categoriesScreen;
    private Displayable updateScreen;
    private Displayable aboutScreen;
    private Displayable helpScreen;

    private List mainList;
    private Form searchForm;
    private Form videoForm;
    private TextField searchField;
    /**
     * Shared by keyword and category searches; its label and text are rewritten before the
     * searching screen appears.
     */
    private StringItem statusItem;
        
    
    private SearchTask fetchTask;
    /**
     * Thread of the newest search; showResults compares the calling thread with it by identity.
     */
    private Thread worker;

    // Commands.
    private Command backCommand;
    /**
     * Each command is created once and matched by identity in commandAction.
     */
    private Command searchCommand;
    private Command playCommand;
        
    /**
     * Items array from the last accepted reply; row i of resultsList is the title of element i.
     */
    private JSONArray videos;
    private List resultsList;
    private List categoriesList;
    private String resultsTitle;
    /**
     * Watch address of the video now on videoScreen; Play hands it to the platform.
     */
    private String videoUrl;
    /**
     * Ad settings handed to VservManager; a fresh table replaces it on each request at start or
     * exit.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * Set when the start ad is first requested; while it is true, a later startApp returns without
     * building a second manager.
     */
    static boolean isStartInstanceRunning = false;
    /**
     * Same guard for the exit ad, shared by Back on the main menu and the Exit row.
     */
    static boolean isEndInstanceRunning = false; 

    /**
     * Shows the main menu once the ad manager allows it, otherwise starts the ad shown at start.
     */
    protected void startApp()
    {
        // Once the flag is true, every startApp, including one that follows a pause, goes straight
        // to the menu.
        if (VservManager.startMainApp)
        {
            startMainApp();
        }
        else
        {
            // startApp can run again after pauseApp, so this stops a second start request from
            // being made.
            if (isStartInstanceRunning)
            {
                return;
            }
            isStartInstanceRunning = true;
    
            // All values, including the true or false settings and the position, are stored as
            // strings.
            configHashTable = new Hashtable();
            configHashTable.put("cache", "YOUR_ZONE_ID");
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("zoneId", "YOUR_ZONE_ID");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("showAt", "both");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("showAds", "true");
            VservManager vservManager = new VservManager(this, configHashTable);
            vservManager.showAtStart();
        }
    }
   /* Shows the main menu.
    */
    protected void startMainApp()
    {
        // Needs constructorMainApp to have run first, since navigator and mainMenuScreen are
        // created there.
        navigator.showScreen(mainMenuScreen);
    }
    /**
     * Called when the MIDlet is destroyed.
     */
    protected void destroyApp(boolean flag)
    {
    }
    /**
     * Called from <code>pauseApp()</code> once the main app has started.
     */
    protected void pauseMainApp()
    {
    }
    /**
     * Called when the MIDlet is paused.
     */
    protected void pauseApp()
    {
        // Until the main app has started there is nothing to pause, so the call returns.
        if (!VservManager.startMainApp)
        {
            return;
        }
        else
        {
            pauseMainApp();      
        }
    }

    /**
     * <code>CommandListener</code> handler.
     */
    public void commandAction(Command command, Displayable currentScreen)
    {
        // These are separate ifs, but every Command here is a distinct object, so at most one
        // branch matches a call.
        if (command == searchCommand)
        {
            // An empty field still starts a search; nothing checks the keyword.
            String keyword = searchField.getString();
            // Only spaces are encoded, e.g. "cat videos" becomes "cat%20videos", because
            // SearchTask appends the keyword as it is to the request URL.
            fetchTask = new SearchTask(this , replaceSubstring(" ", "%20", keyword) , 0);
            // The label shows the keyword as typed, not the encoded form.
            statusItem.setLabel("Keyword: "+ "\""+keyword +"\"");
            statusItem.setText("Searching...");
            // goBackTwo relies on this order of screens: search, then searching, then results. The
            // worker starts after the searching screen, so a quick reply or failure lands above it.
            navigator.showScreen(searchingScreen);
            worker = new Thread(fetchTask);
            worker.start();
            
            // Built from the raw keyword, e.g. Results for: "cat videos".
            resultsTitle = "Results for: " + "\"" + keyword + "\"";
            resultsList.setTitle(resultsTitle);
            System.out.println("---------" + keyword + "----------");
        }
        // platformRequest hands the address to the device; if no handler exists,
        // ConnectionNotFoundException is printed and the screen stays.
        if (command == playCommand)
        {
             try {
                platformRequest(videoUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
        if (command == backCommand)
        {
            // Back on the main menu requests the exit ad instead of moving; the Exit row below
            // runs the same steps.
            if (currentScreen == mainMenuScreen)
            {
                vservMidlet = this;
                // Once the exit ad has been requested, any further request returns here.
                if (isEndInstanceRunning)
                {
                    return;
                }
                isEndInstanceRunning = true;
               
                configHashTable = new Hashtable();
                configHashTable.put("cache", "YOUR_ZONE_ID");
                configHashTable.put("staticAdOnlyOnFailure", "false");
                configHashTable.put("viewMandatory", "true");
                configHashTable.put("zoneId", "YOUR_ZONE_ID");
                configHashTable.put("showAt", "both");
                configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("showAds", "true");
                VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                vservManager.showAtEnd();
                return;
            }
            else if (currentScreen == searchScreen)
            {
                navigator.goBack();
            }
            else if (currentScreen == searchingScreen)
            {
                // The running search is dropped: showResults ignores any worker but the current one.
                worker = null;
                navigator.goBack();
            }
            else if (currentScreen == resultsScreen)
            {
                // One step back would land on the searching screen, so goBackTwo skips it. Keyword
                // search: history [main, search, searching] gives the search screen; category
                // search: [main, categories, searching] gives the categories list.
                navigator.goBackTwo();
            }
            else if (currentScreen == videoScreen)
            {
                navigator.goBack();
            }
            else if (currentScreen == categoriesScreen)
            {
                navigator.goBack();
            }else if (currentScreen == updateScreen)
            {
                navigator.goBack();
            }
            else if (currentScreen == helpScreen)
            {
                navigator.goBack();
            }else if (currentScreen == aboutScreen)
            {
                navigator.goBack();
            }
        }

        // SELECT_COMMAND is what an IMPLICIT List sends when a row is chosen; all three lists here
        // are IMPLICIT.
        if (command == List.SELECT_COMMAND)
        {
            if (currentScreen == mainMenuScreen)
            {
                // Indices follow the append order in constructorMainApp: 0 Search, 1 Categories, 2
                // Check Update, 3 Help, 4 About, 5 More Free Apps, 6 Exit.
                if (mainList.getSelectedIndex() == 0)
                {
                    navigator.showScreen(searchScreen);
                }
                else if (mainList.getSelectedIndex() == 1)
                {
                    navigator.showScreen(categoriesScreen);
                }
                else if (mainList.getSelectedIndex() == 2)
                {   
                    navigator.showScreen(updateScreen);
                    // The alert goes up after the update screen is current, so dismissing it
                    // returns to the update screen rather than the menu.
                    navigator.showAlert("Checking update...", "Wait a moment", "STOP");
                }
                else if (mainList.getSelectedIndex() == 3)
                {
                    navigator.showScreen(helpScreen);
                }
                else if (mainList.getSelectedIndex() == 4)
                {
                    navigator.showScreen(aboutScreen);
                }
                else if (mainList.getSelectedIndex() == 5)
                {
                    try {
                        // Opens the catalogue page through the platform; a failure is printed and
                        // the menu stays.
                        platformRequest("http://java.apps.opera.com/en_us/catalog.php?vendor_id=VENDOR_ID");
                    } catch (ConnectionNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
                else if (mainList.getSelectedIndex() == 6)
                {
                    // Exit takes the same path as Back on the main menu.
                    vservMidlet = this;
                    if (isEndInstanceRunning)
                    {
                        return;
                    }
                    isEndInstanceRunning = true;
                   
                    configHashTable = new Hashtable();
                    configHashTable.put("cache", "YOUR_ZONE_ID");
                    configHashTable.put("staticAdOnlyOnFailure", "false");
                    configHashTable.put("viewMandatory", "true");
                    configHashTable.put("zoneId", "YOUR_ZONE_ID");
                    configHashTable.put("showAt", "both");
                    configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
                    configHashTable.put("staticAdPosition", "0");
                    configHashTable.put("showAds", "true");
                    VservManager vservManager = new VservManager(vservMidlet, configHashTable);
                    vservManager.showAtEnd();
                }
               
            }
            else if (currentScreen == resultsScreen)
            {
                // The row index is also the index into videos, since showResults appended one row
                // per element in order.
                int selectedIndex = resultsList.getSelectedIndex();

                try {
                    System.out.println(selectedIndex);

                    // An index with no element or any missing key below throws JSONException,
                    // which is caught at the end, and the results screen stays.
                    JSONObject selectedVideo = videos.getJSONObject(selectedIndex);
                    System.out.println(selectedVideo);

                    JSONObject snippet = selectedVideo.getJSONObject("snippet");

                    String title = snippet.getString("title");

                    JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                    JSONObject defaultThumb = thumbnails.getJSONObject("default");
                    String thumbUrl = defaultThumb.getString("url");
                    System.out.println("Thumb: " + thumbUrl);
                    videoScreen.setTitle(title);
                    // Clears the previous video's items, so each selection starts from an empty
                    // form.
                    videoForm.deleteAll();
                    // The thumbnail loads on its own thread, off the event thread, into an item
                    // shown empty at first. Every "https" in the address becomes "http" before it
                    // is opened. A failed load only drops the image; the title and description
                    // still show.
                    final ImageItem thumbItem = new ImageItem(null, null, ImageItem.LAYOUT_DEFAULT, null);
                    // Both locals are final so the anonymous thread below can use them.
                    final String thumbAddress = replaceSubstring("https", "http", thumbUrl);
                    videoForm.append(thumbItem);
                    new Thread()
                    {
                        public void run()
                        {
                            try {
                                Image thumbImage = loadImage(thumbAddress);
                                thumbItem.setImage(thumbImage);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                     // If the description is missing, the thumbnail thread has already started and
                     // the form holds only the image item, but the video screen is not shown.
                     String description = snippet.getString("description");
                     // Title and description appear as uneditable text fields with maximum sizes
                     // 200 and 500.
                     videoForm.append(new TextField("TITLE",title,200,TextField.UNEDITABLE));
                     videoForm.append(new TextField("DESCRIPTION",description,500,TextField.UNEDITABLE));

                    JSONObject id = selectedVideo.getJSONObject("id");
                    String videoId = id.getString("videoId");

                    // The watch address is the fixed prefix plus videoId, which is read from the
                    // item's id object, not from the snippet.
                    videoUrl = "https://www.youtube.com/watch?v=" + videoId;

                    // Shown only once videoUrl is set, so Play never opens an earlier video.
                    navigator.showScreen(videoScreen);

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
            else if (currentScreen == categoriesScreen)
            {
                // The row picks both the name and, from the parallel categoryIds, the id; e.g. row
                // 2, "Music", gives id 10.
                int selectedIndex = categoriesList.getSelectedIndex();
                String categoryName = categoriesList.getString(selectedIndex);
                System.out.println(selectedIndex);
                System.out.println(categoryName);
                System.out.println(categoryIds[selectedIndex]);
                
                // A null keyword makes SearchTask build the category query.
                fetchTask = new SearchTask(this , null , categoryIds[selectedIndex]);
                statusItem.setLabel(categoryName);
                statusItem.setText("Please wait...");
                // Same order as the keyword search: status, searching screen, then the worker.
                navigator.showScreen(searchingScreen);
                worker = new Thread(fetchTask);
                worker.start();
                resultsTitle = categoryName ;
                resultsList.setTitle(resultsTitle);
            }
        }
    }

    /**
     * Runs on the worker thread. Rebuilds resultsList in item order, so a row index can be used
     * directly on videos. A JSONException from any item stops the rebuild before the results screen
     * is shown.
     */
    public final void showResults(JSONArray videos) throws JSONException {
        // A search left with Back, or followed by a newer one, no longer owns the results.
        if (Thread.currentThread() != worker) {
            // The reply is dropped without touching videos or the list.
            return;
        }
        // Replaced before the loop, so later selections index the new array.
        this.videos = videos;
        int videoCount = this.videos.length();
      
        // Old rows go first, so rows from an earlier search never mix with these.
        resultsList.deleteAll();
        
        // Zero items leave an empty list, and the results screen is still shown.
        for (int i = 0; i < videoCount; i++) {
            JSONObject video = this.videos.getJSONObject(i);
            JSONObject snippet = video.getJSONObject("snippet");
            String title = snippet.getString("title");
            resultsList.append(title,null);
        }
                
        navigator.showScreen(resultsScreen);
    }
    
    /**
     * Downloads the whole body at url and decodes it as an image; the stream, connection and
     * buffer are closed in finally whether decoding succeeds or not.
     */
    private static Image loadImage(String url) throws IOException{
        DataInputStream dataIs = null;
        byte[] imageData = null;
        Image img = null;
        ByteArrayOutputStream bBuffer = null;
        ContentConnection conn = (ContentConnection) Connector.open(url);
        try {
            dataIs = conn.openDataInputStream();
            // getLength gives -1 when the length is unknown; then bytes are read one at a time
            // until end of stream. With a known length, readFully reads exactly that many or
            // throws EOFException.
            int len = (int) conn.getLength();
            if (len != -1) {
                imageData = new byte[len];
                dataIs.readFully(imageData);
            } else {
                bBuffer = new ByteArrayOutputStream();
                int b;
                while ((b = dataIs.read()) != -1) {
                    bBuffer.write(b);
                }
                imageData = bBuffer.toByteArray();
                System.out.println(imageData);
                bBuffer.close();
            }
            img = Image.createImage(imageData, 0, imageData.length);
        } finally {
            if (dataIs != null) {
                dataIs.close();
            }
            if (conn != null) {
                conn.close();
            }
            if (bBuffer != null) {
                bBuffer.close();
            }
        }
        return img;

    }
    // Replaces every occurrence of strToReplace in strBuffer with strToBeReplaced.
    private String replaceSubstring(String strToReplace,
            String strToBeReplaced, String strBuffer) {
        // Each pass rescans from the start, so the replacement must not contain strToReplace or
        // the loop never ends; both callers keep this. Trace with " " to "%20" on "a b c": "a%20b
        // c", then "a%20b%20c", then indexOf gives -1 and the string is returned.
        while (true) {
            int idx = strBuffer.indexOf(strToReplace);
            // A match at index 0 has no prefix to keep, so it is rebuilt on its own.
            if (idx == 0) {
                strBuffer = strToBeReplaced
                        + strBuffer.substring(strToReplace.length());
                continue;
            }
            // Only -1 reaches this test as a stop, since 0 was handled above.
            if (idx <= 0) {
                return strBuffer;
            }
            strBuffer = strBuffer.substring(0, idx)
                    + strToBeReplaced
                    + strBuffer.substring(idx + strToReplace.length());
        }
    }
    /**
     * Builds the commands and screens of the application.
     */
    public void constructorMainApp()
    {   
        // The 32 ids pair with the 32 category rows appended below, in the same order.
        categoryIds = new int[]{1,2,10,15,17,18,19,20,21,22,23,24,25,26,27,28,29,30,31,32,33,34,35,36,37,38,39,40,41,42,43,44};
        // The initial label and text are overwritten by each search before the form is seen.
        statusItem = new StringItem("Keyword: ", "Searching...");

        // Screen changes in this file go through this navigator on the MIDlet's display.
        navigator = new Navigator(Display.getDisplay(this));

        // Commands
        backCommand = new Command("Back", Command.BACK, 1);
        searchCommand = new Command("Search", Command.SCREEN, 1);
        playCommand = new Command("Play", Command.SCREEN, 1);
        
            // Row order here fixes the indices tested in commandAction.
            mainList = new List("Video Search", Choice.IMPLICIT);
            try {
                mainList.append("Search", Image.createImage("/check.png"));
                mainList.append("Categories", Image.createImage("/category.png"));
                mainList.append("Check Update", Image.createImage("/update.png"));
                mainList.append("Help", Image.createImage("/help.png"));
                mainList.append("About", Image.createImage("/about.png"));
                mainList.append("More Free Apps", Image.createImage("/more.png"));
                mainList.append("Exit", Image.createImage("/exit.png"));
            } catch (IOException ex) {
                // A missing icon resource stops construction with an unchecked exception.
                throw new RuntimeException(ex.toString());
            }
            mainMenuScreen = mainList;
            mainMenuScreen.setCommandListener(this);
            // Back here leads to the exit ad, not to an earlier screen.
            mainMenuScreen.addCommand(backCommand);
            
        
            searchForm = new Form("Search");
            // Keyword input of up to 200 characters of any kind.
            searchField = new TextField("", "", 200, TextField.ANY);
            searchForm.append(searchField);
            searchScreen = searchForm;
            searchScreen.setCommandListener(this);
            searchScreen.addCommand(backCommand);
            searchScreen.addCommand(searchCommand);

            // statusItem is the only item and is relabelled for each search.
            Form searchingForm = new Form("Youtube Search");
            searchingForm.append(statusItem);
            searchingScreen = searchingForm;
            searchingScreen.setCommandListener(this);
            searchingScreen.addCommand(backCommand);

            // Rows are filled by showResults.
            resultsList = new List("Results", Choice.IMPLICIT);
            resultsScreen = resultsList;
            resultsScreen.setCommandListener(this);
            resultsScreen.addCommand(backCommand);

            // Items are rebuilt on each selection in commandAction.
            videoForm = new Form("Item");
            videoScreen = videoForm;
            videoScreen.setCommandListener(this);
            videoScreen.addCommand(backCommand);
            videoScreen.addCommand(playCommand);
            
            categoriesList = new List("Categories", Choice.IMPLICIT);
            // Row order must match categoryIds. "Comedy" appears twice, at rows 10 and 21, with
            // ids 23 and 34.
            categoriesList.append("Film & Animation",null);
            categoriesList.append("Autos & Vehicles",null);
            categoriesList.append("Music",null);
            categoriesList.append("Pets & Animals",null);
            categoriesList.append("Sports",null);
            categoriesList.append("Short Movies",null);
            categoriesList.append("Travel & Events",null);
            categoriesList.append("Gaming",null);
            categoriesList.append("Videoblogging",null);
            categoriesList.append("People & Blogs",null);
            categoriesList.append("Comedy",null);
            categoriesList.append("Entertainment",null);
            categoriesList.append("News & Politics",null);
            categoriesList.append("Howto & Style",null);
            categoriesList.append("Education",null);
            categoriesList.append("Science & Technology",null);
            categoriesList.append("Nonprofits & Activism",null);
            categoriesList.append("Movies",null);
            categoriesList.append("Anime/Animation",null);
            categoriesList.append("Action/Adventure",null);
            categoriesList.append("Classics",null);
            categoriesList.append("Comedy",null);
            categoriesList.append("Documentary",null);
            categoriesList.append("Drama",null);
            categoriesList.append("Family",null);
            categoriesList.append("Foreign",null);
            categoriesList.append("Horror",null);
            categoriesList.append("Sci-Fi/Fantasy",null);
            categoriesList.append("Thriller",null);
            categoriesList.append("Shorts",null);
            categoriesList.append("Shows",null);
            categoriesList.append("Trailers",null);
            categoriesScreen = categoriesList;
            categoriesScreen.setCommandListener(this);
            categoriesScreen.addCommand(backCommand);

            Form updateForm = new Form("Update");
            // The update screen holds only fixed text.
            updateForm.append(new StringItem("YOU HAVE LATEST VERSION","2.6.0"));
            updateScreen = updateForm;
            updateScreen.setCommandListener(this);
            updateScreen.addCommand(backCommand);
            
            Form aboutForm = new Form("About");
            aboutForm.append(new StringItem("Video Search","2.6.0"));
            aboutForm.append(new StringItem("Copyright \u00A9 2015","Example Dev"));
            aboutForm.append(new StringItem("Email Support:","support@example.com"));
            aboutScreen = aboutForm;
            aboutScreen.setCommandListener(this);
            aboutScreen.addCommand(backCommand);

            Form helpForm = new Form("Help");
            helpForm.append(new StringItem("VIDEO SEARCH","" + "Video Search" + " help you search videos by keywords, browse categories,..."));
            helpForm.append(new StringItem("CHECK UPDATE","You should update " + "Video Search" + " to get latest version."));
            helpScreen = helpForm;
            helpScreen.setCommandListener(this);
            helpScreen.addCommand(backCommand);
    }
}
