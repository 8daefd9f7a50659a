/*
 * Fetches one page of video search results for either a keyword or a category and passes the
 * parsed items to Main.showResults on the calling thread. The constructor only builds the request
 * URL. run sends it through a proxy as that proxy's url parameter, parses the reply as JSON, then
 * either publishes the items array or shows a failure alert. httpGet returns the body of a 200
 * reply, or an empty string for any other status or an IOException.
 */
package main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SearchTask implements Runnable
{
    /**
     * Cast to Main for results and alerts, so it must be a Main instance.
     */
    private MIDlet midlet;
    private String keyword;
    private String requestUrl;
    private int categoryId;

    SearchTask(MIDlet midlet, String keyword , int categoryId)
    {
        this.midlet = midlet;
        this.keyword = keyword;
        this.categoryId = categoryId;
        // A non-null keyword is one that the caller has already space-encoded. Null selects the
        // category query.
        if (this.keyword != null)
        {
            // Parameters are joined with %26, the encoded ampersand, so they are not read as
            // separate parameters of the proxy request once appended after url=; maxResults=50
            // caps a reply at 50 items.
            this.requestUrl = "https://www.googleapis.com/youtube/v3/search?" +
            "safeSearch=none%26" + 
            "part=snippet%26" + 
            "key=YOUR_API_KEY%26" + 
            "maxResults=50%26" + 
            "type=video%26" + 
            "q=" + keyword;
        }else
        {
            // The category query also sorts by date and filters on videoCategoryId instead of q.
            this.requestUrl =  "https://www.googleapis.com/youtube/v3/search?" +
            "safeSearch=none%26" + 
            "order=date%26" + 
            "part=snippet%26" + 
            "type=video%26" + 
            "maxResults=50%26" +
            "key=YOUR_API_KEY%26" +
            "videoCategoryId=" + categoryId;
        }
    }

    public final void run()
    {
        try
        {
            String url = "http://proxy.example/api-proxy?url="+ requestUrl;
            String responseText = httpGet(url);
            JSONObject root = new JSONObject(responseText);
            String itemStr = "items";
            Object itemObj;

            // Anything other than a JSONArray under "items" becomes a JSONException, as does an
            // empty reply from httpGet; the user is then told over the searching screen.
            if (
                (itemObj = root.get(itemStr)) instanceof JSONArray)
            {
                ((Main)midlet).showResults((JSONArray)itemObj);
            }
            else
            {
                throw new JSONException("JSONObject[" + JSONObject.quote(itemStr) + "] is not a JSONArray.");
            }

        }
        catch (JSONException ex)
        {
            // A JSONException thrown inside showResults also lands here, so a bad item shows the
            // same alert.
            ex.printStackTrace();
            ((Main)midlet).navigator.showAlert("Search failed", "Try again later.", "OK");
        }
    }
 /**
  * Returns "" unless the status is 200, in which case the body is decoded as UTF-8 in chunks of up
  * to 1024 characters.
  */
 private String httpGet (String url){
    System.out.println(url);
    HttpConnection c = null;
    InputStream is = null;
    String response = "";
    try{
    try{                                                   
    c = (HttpConnection)Connector.open(url);
    c.setRequestMethod(HttpConnection.GET);
    c.setRequestProperty("User-Agent","Profile/MIDP-1.0 Confirguration/CLDC-1.0");
    c.setRequestProperty("Accept_Language","en-US");
    c.setRequestProperty("Content-Language","en-US");
    c.setRequestProperty("Accept","text/plain");
    c.setRequestProperty("Content-Type","text/plain");    
    c.setRequestProperty("charset","utf-8");    
    c.setRequestProperty("Connection","close");
            // Sends the request; a status other than 200 is only printed and the reply stays
            // empty.
            int rc = c.getResponseCode();
            if (rc == HttpConnection.HTTP_OK) {
                is = c.openDataInputStream();
                Reader reader = new InputStreamReader( is, "UTF-8" );
                StringBuffer rawResponse = new StringBuffer(1024);
                int readCount = 0;
                char[] buffer = new char[1024];

                while((readCount = reader.read(buffer,0,1024)) != -1)
                    rawResponse.append(buffer,0,readCount);
                response = rawResponse.toString();

            }
            else {
                System.out.println("Error in opening HTTP Connection. Error#"+rc);
            }

    }catch (IOException ioe) {
        ioe.printStackTrace();
    }finally{
        // The stream and then the connection are closed even after a failure, and any close error
        // is only printed.
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }
    }catch (SecurityException se) {
        // Network access was denied: return to the previous screen.
        ((Main)midlet).navigator.goBack();
    }
    // After a SecurityException the reply is still empty, so the JSON parse in run fails and the
    // failure alert follows the step back.
    return response;
}

}
