// Stand-in for the object class of the JSON library the MIDlet was built with, under its short
// name; it hands on to org.json.
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class c
{
    private final JSONObject object;

    public c(String text) throws b
    {
        try
        {
            object = new JSONObject(text);
        }
        catch (JSONException ex)
        {
            throw new b(ex.getMessage());
        }
    }

    c(JSONObject object)
    {
        this.object = object;
    }

    // The value under key, with an array handed back as an unnamed.a.
    public Object a(String key) throws b
    {
        try
        {
            Object value = object.get(key);
            return value instanceof JSONArray ? new a((JSONArray) value) : value;
        }
        catch (JSONException ex)
        {
            throw new b(ex.getMessage());
        }
    }

    public c b(String key) throws b
    {
        try
        {
            return new c(object.getJSONObject(key));
        }
        catch (JSONException ex)
        {
            throw new b(ex.getMessage());
        }
    }

    public String c(String key) throws b
    {
        try
        {
            return object.getString(key);
        }
        catch (JSONException ex)
        {
            throw new b(ex.getMessage());
        }
    }

    public static String d(String text)
    {
        return JSONObject.quote(text);
    }
}
