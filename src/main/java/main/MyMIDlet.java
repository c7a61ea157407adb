/*
 * Entry point for the app. The constructor takes the Display and builds the single GameCanvas,
 * which starts its own loop thread. startApp makes the canvas current on each start or resume.
 * exitGame runs destroyApp and then notifyDestroyed to end the app.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.SaveStore;

public class MyMIDlet extends MIDlet
{
	private Display display;
	private GameCanvas gameCanvas;
	public static SaveStore saveStore = new SaveStore();

	public MyMIDlet()
	{
		if (display == null)
		{
			display = Display.getDisplay(this);
			gameCanvas = new GameCanvas(this);
		}
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
	}

	protected void pauseApp()
	{
	}

	protected void startApp()
	{
		if (display != null)
		{
			display.setCurrent(gameCanvas);
		}
	}

	public void exitGame()
	{
		try
		{
			destroyApp(true);
		} catch (MIDletStateChangeException mse)
		{
		}
		notifyDestroyed();
	}
}
