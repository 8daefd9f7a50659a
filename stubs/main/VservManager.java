// Stand-in for the ad network's SDK: it shows no ad, and only lets the MIDlet go on where the ad
// at start or at end would have handed back to it.
package main;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager
{
    // Set once the ad at start is over; Main then shows its menu on every startApp.
    public static boolean startMainApp;

    private Main midlet;

    public VservManager(MIDlet midlet, Hashtable config)
    {
        this.midlet = (Main) midlet;
    }

    public void showAtStart()
    {
        startMainApp = true;
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    public void showAtEnd()
    {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }
}
