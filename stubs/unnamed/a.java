// Stand-in for the array class of the JSON library the MIDlet was built with, under its short
// name; it hands on to org.json.
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

public class a
{
    private final JSONArray array;

    a(JSONArray array)
    {
        this.array = array;
    }

    public int a()
    {
        return array.length();
    }

    public c a(int index) throws b
    {
        try
        {
            return new c(array.getJSONObject(index));
        }
        catch (JSONException ex)
        {
            throw new b(ex.getMessage());
        }
    }
}
