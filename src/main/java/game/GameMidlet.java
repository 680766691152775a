/*
 * Builds one MainCanvas on first start, shows it on every start, and exposes the canvas and an
 * exit routine statically to the rest of the program.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public final class GameMidlet extends MIDlet
{
	private static GameMidlet midlet;
	private static MainCanvas canvas;

	protected final void startApp()
	{
		// On resume after a pause the instance matches, so the canvas keeps its state.
		if (midlet != this)
		{
			midlet = this;
			canvas = new MainCanvas();
			canvas.restart();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}

	public static MainCanvas getCanvas()
	{
		return canvas;
	}

	public static void exit()
	{
		// Uses the stored instance, so startApp must have run first.
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
