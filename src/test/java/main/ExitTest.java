package main;

import org.junit.Test;

// Ending the MIDlet is the last thing a run can do, so it has a JVM of its own.
public class ExitTest
{
    @Test
    public void exitRowEndsTheMidlet() throws InterruptedException
    {
        Phone.start();
        Phone.select("Exit");
        Phone.waitFor("Launcher");
    }
}
