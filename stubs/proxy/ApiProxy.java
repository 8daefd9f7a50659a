// Stand-in for the servers the MIDlet reaches, none of which can be had here: the web proxy at
// http://proxy.example/api-proxy, the video search API behind it and the thumbnail host
// i.ytimg.com. It answers searches from the catalog stubs/videos.json and draws the thumbnails.
// The JVM's http.proxyHost and http.proxyPort point the MIDlet's requests at it.
package proxy;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ApiProxy
{
    private static final String SEARCH = "https://www.googleapis.com/youtube/v3/search?";

    private final List<JSONObject> catalog = new ArrayList<JSONObject>();

    private ApiProxy() throws IOException
    {
        JSONArray videos = new JSONArray(new String(
                Files.readAllBytes(Paths.get("stubs", "videos.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < videos.length(); i++)
        {
            catalog.add(videos.getJSONObject(i));
        }
    }

    // Starts the stand-in, then MicroEmulator's window with the MIDlet.
    public static void main(String[] args) throws IOException
    {
        start();
        org.microemu.app.Main.main(new String[] {"main.Main"});
    }

    // Serves on a free loopback port and sends the JVM's http requests there.
    public static HttpServer start() throws IOException
    {
        final ApiProxy proxy = new ApiProxy();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> proxy.answer(exchange));
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return server;
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        // Through a proxy the request names the whole address.
        URI uri = exchange.getRequestURI();
        String query = uri.getRawQuery();
        String[] thumbnail = uri.getRawPath().split("/");
        if ("proxy.example".equals(uri.getHost()) && "/api-proxy".equals(uri.getRawPath())
                && query != null && query.startsWith("url=" + SEARCH))
        {
            String address = query.substring(4).replace("%26", "&").replace("%20", " ");
            send(exchange, 200, search(address.substring(SEARCH.length())).toString()
                    .getBytes(StandardCharsets.UTF_8));
        }
        else if ("i.ytimg.com".equals(uri.getHost()) && thumbnail.length == 4
                && "vi".equals(thumbnail[1]) && "default.jpg".equals(thumbnail[3])
                && inCatalog(thumbnail[2]))
        {
            send(exchange, 200, thumbnail(thumbnail[2]));
        }
        else
        {
            send(exchange, 404, new byte[0]);
        }
    }

    private JSONObject search(String parameters)
    {
        Map<String, String> parameter = new HashMap<String, String>();
        // Parameters other than q, videoCategoryId, order and maxResults, such as part, are
        // ignored here, while the YouTube Data API refuses a search without part.
        for (String pair : parameters.split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
            {
                parameter.put(pair.substring(0, equals), pair.substring(equals + 1));
            }
        }
        String[] words = parameter.containsKey("q")
                ? parameter.get("q").toLowerCase().trim().split("\\s+") : new String[0];
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject video : catalog)
        {
            if (matches(video, words) && (!parameter.containsKey("videoCategoryId")
                    || parameter.get("videoCategoryId").equals(String.valueOf(video.getInt("categoryId")))))
            {
                found.add(video);
            }
        }
        if ("date".equals(parameter.get("order")))
        {
            found.sort((a, b) -> b.getString("publishedAt").compareTo(a.getString("publishedAt")));
        }
        // With no maxResults every match is sent, while the YouTube Data API sends five by
        // default.
        if (parameter.containsKey("maxResults"))
        {
            found = found.subList(0, Math.min(found.size(), Integer.parseInt(parameter.get("maxResults"))));
        }
        JSONArray items = new JSONArray();
        for (JSONObject video : found)
        {
            String id = video.getString("id");
            items.put(new JSONObject()
                    .put("id", new JSONObject().put("kind", "youtube#video").put("videoId", id))
                    .put("snippet", new JSONObject()
                            .put("publishedAt", video.getString("publishedAt"))
                            .put("title", video.getString("title"))
                            .put("description", video.getString("description"))
                            .put("thumbnails", new JSONObject().put("default", new JSONObject()
                                    .put("url", "https://i.ytimg.com/vi/" + id + "/default.jpg")))));
        }
        // Only items is sent, while the real search response also carries kind, etag and pageInfo.
        return new JSONObject().put("items", items);
    }

    // Every word is in the title or the description, case ignored.
    private static boolean matches(JSONObject video, String[] words)
    {
        String title = video.getString("title").toLowerCase();
        String description = video.getString("description").toLowerCase();
        for (String word : words)
        {
            if (!word.isEmpty() && !title.contains(word) && !description.contains(word))
            {
                return false;
            }
        }
        return true;
    }

    private boolean inCatalog(String id)
    {
        for (JSONObject video : catalog)
        {
            if (video.getString("id").equals(id))
            {
                return true;
            }
        }
        return false;
    }

    // A 120x90 PNG in a colour taken from the id.
    private static byte[] thumbnail(String id) throws IOException
    {
        // Sent as PNG under the default.jpg path, where YouTube serves a 120x90 JPEG.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(id.hashCode() & 0xffffff));
        graphics.fillRect(0, 0, 120, 90);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
