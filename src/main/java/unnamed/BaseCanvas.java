/*
 * A full-screen canvas base: each paint fills the screen black, applies ResourceUtils.clipCentered
 * with the fixed 176x208 frame, then calls the subclass's drawContent. Key presses and releases
 * reach the subclass hooks only while keysEnabled is true. Repeats are ignored.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends FullCanvas
{
	public boolean keysEnabled = true;
		
	private int frameWidth = 0;
	private int frameHeight = 0;
	
	/**
	 * Constructor for BaseCanvas.
	 * @param width Ignored; the frame width is fixed at 176.
	 * @param height Ignored; the frame height is fixed at 208.
	 */
	public BaseCanvas(int width, int height)
	{
		this.frameWidth = 176;
		this.frameHeight = 208;
	}

	/**
	 * Enabling only stamps keysEnabledAt 200 ms ahead and does not set keysEnabled. Disabling
	 * clears both the stamp and the flag.
	 */
	public final void setKeyInput(boolean enabled)
	{
		if (enabled)
		{
			this.keysEnabledAt = System.currentTimeMillis() + 200L;
		}
		else
		{
			this.keysEnabledAt = 0L;
			keysEnabled = false;
		}
	}

	public final void keyPressed(int keyCode)
	{
		if (keysEnabled)
		{
			int actionCode = 0;

			// Key -6 gives action 4, -7 gives 3, -8 gives 2 and -10 gives 8. Any other key passes
			// action 0 with its raw keyCode.
			switch (keyCode)
			{
			case -6:
				actionCode = 4;
				break;
			case -7:
				actionCode = 3;
				break;
			case -8:
				actionCode = 2;
				break;
			case -10:
				actionCode = 8;
			}

			onKeyPressed(keyCode, actionCode);
		}
	}

	public final void keyRepeated(int keyCode)
	{
		
	}

	public final void keyReleased(int keyCode)
	{
		if (keysEnabled)
		{
			onKeyReleased(keyCode);
		}
	}

	protected abstract void onKeyReleased(int keyCode);

	protected abstract void onKeyPressed(int keyCode, int actionCode);

	public long keysEnabledAt;

	public final void paint(Graphics g)
	{
		g.setColor(0);

		g.fillRect(0, 0, getWidth(), getHeight());
		ResourceUtils.clipCentered(g, getWidth(), getHeight(), this.frameWidth, this.frameHeight);

		drawContent(g);
	}

	protected abstract void drawContent(Graphics g);
}
