// Stand-in for the exception class of the JSON library the MIDlet was built with, under its short
// name; every error of org.json comes out as this one.
package unnamed;

public class b extends Exception
{
    public b(String message)
    {
        super(message);
    }
}
