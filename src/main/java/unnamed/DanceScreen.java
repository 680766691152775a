/*
 * Holds the dance game's resources and draws its screen. The constructor loads the background, the
 * dancer chosen by isMale, a two-frame circle sprite and fixed layout tables, then sets ready.
 * paint always draws the background and dancer. Only when mode is 2 does it add four mirrored bar
 * pairs, eight ring circles, red "X" discs for indices in active, numbered circles from the
 * parallel pendingIndices/pendingValues vectors, and the score and combo. resume moves mode from 3
 * to 2. deallocate drops every reference once, after which paint must not run.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DanceScreen
{
	/**
	 * Read only when loadDancer builds the sprite, so changing it later has no effect until dancer
	 * is null again.
	 */
	boolean isMale;

	AnimatedSprite dancer;

	private Image background;

	private String layoutName;
	private AnimatedSprite circle;

	/* circle positions */
	private int[] posX, posY;
	/**
	 * The constructor points all of these at posX/posY, so they share one array and a write
	 * through any of them moves all of them.
	 */
	private int[] arcX, arcY, textX, textY, activeTextX, activeTextY;
	/**
	 * Indexed 0..3; each bar is drawn twice, once at barX1 and once at barX2.
	 */
	private int[] barX1, barX2, barHeight, barY, barColor;

	long beatTime, startTime = -1;

	private Font font;

	private String defaultText, comboText;

	Vector sequence;
	Vector active;

	/**
	 * Parallel to pendingValues: paint reads pendingIndices at every position below
	 * pendingValues.size(), so it must hold at least as many entries.
	 */
	Vector pendingIndices;
	Vector pendingValues;
	Vector pendingPool;

	/**
	 * highlighted is a bar index 0..3 that paint draws white; any other value highlights nothing.
	 */
	int score, combo, streak, beatCount, highlighted;
	/**
	 * paint draws the game layer only in mode 2, and resume promotes 3 to 2.
	 */
	int mode; //gaming mode
	long lastBeat;
	boolean paused, ready = false;

	/**
	 * Builds the sprite only once, but every call resets it to frame 1 and re-anchors it.
	 */
	void loadDancer()
	{
		if (dancer == null)
		{
			if (isMale)
			{
				// The male sheet has 6 frames and the female sheet 8; each sequence uses only
				// indices inside its sheet.
				dancer = new AnimatedSprite("dancemale", 6, 1);
				dancer.setFrameSequence(new int[]
				                                {
						5, 1, 4, 2, 5, 0, 4, 3
				                                });
			}
			else
			{
				dancer = new AnimatedSprite("dancefemale", 8, 1);
				dancer.setFrameSequence(new int[]
				                                {
						7, 1, 6, 2, 5, 0, 4, 3
				                                });
			}
		}

		dancer.setFrame(1);
		// Horizontal centre 88 is half of the 176-pixel frame width.
		dancer.setAlignedPosition(88, 108, Graphics.HCENTER | Graphics.TOP);
	}

	public DanceScreen()
	{
		System.gc();

		layoutName = "layoutdance";

		background = ResourceUtils.getImage(layoutName);
		loadDancer(); //load dancer at start

		circle = new AnimatedSprite("circle", 2, 1);

		/* set circle positions */
		posX = new int[]
		               {
				88, 131, 148, 131, 88, 45, 28, 45
		               };
		posY = new int[]
		               {
				39, 56, 99, 142, 159, 142, 99, 56
		               };

		/* set bars */
		barX1 = new int[]
		                 {
				1, 23, 45, 67
		                 };
		// Mirror of barX1 about x=88 for 20-wide bars: 1..21 pairs with 155..175 (centres 11 and
		// 165 average 88).
		barX2 = new int[]
		                 {
				155, 133, 111, 89
		                 };
		barHeight = new int[]
		                     {
				22, 16, 12, 10
		                     };
		// barY plus barHeight is 204 for every bar (182+22, 188+16, 192+12, 194+10), so all bars
		// share a bottom edge and grow upward.
		barY = new int[]
		                 {
				182, 188, 192, 194
		                 };
		barColor = new int[]
		                    {
				0x0000cc00, 0x0000cc00, 0x00ffff00, 0x00ff0000
		                    };
		/* set text positions */
		textX = posX;
		textY = posY;

		arcX = posX;
		arcY = posY;

		activeTextX = textX;
		activeTextY = textY;

		font = MainCanvas.font;

		defaultText = "X";

		comboText = "Combo";

		sequence = new Vector();
		pendingValues = new Vector();
		pendingPool = new Vector();
		pendingIndices = new Vector();
		active = new Vector();

		// sequence holds the Integers 0..9. pendingPool holds 0..7, one per ring circle.
		for (int i = 0; i < 10; i++)
		{
			sequence.addElement(new Integer(i));
		}

		for (int i = 0; i < 8; i++)
		{
			pendingPool.addElement(new Integer(i));
		}

		ready = true;
	}

	/**
	 * Acts only when ready, so repeated calls are harmless. It clears ready, and nothing here sets
	 * it again.
	 */
	public final void deallocate()
	{
		if (ready)
		{
			active = null;
			sequence = null;
			pendingValues = null;
			pendingPool = null;

			pendingIndices = null;
			posX = null;
			posY = null;

			textX = null;
			textY = null;
			arcX = null;
			arcY = null;

			activeTextX = null;
			activeTextY = null;

			barX1 = null;
			barX2 = null;
			barHeight = null;
			barY = null;
			barColor = null;

			font = null;
			comboText = null;
			defaultText = null;

			circle = null;

			dancer = null;
			background = null;
			layoutName = null;

			ready = false;
		}
	}

	/**
	 * Runs size rounds. Each round moves a randomly chosen element to the end of the same vector.
	 */
	void shuffleAll(Vector vector)
	{
		int size = vector.size();

		for (int i = 0; i < size; i++)
		{
			moveElement(vector, ResourceUtils.randomInt(size), vector);
		}
	}

	public final void resume()
	{
		if (mode == 3)
		{
			mode = 2;
		}
	}

	/**
	 * Out-of-range indices return silently. Adding before removing makes source == destination
	 * work. For example, [a,b,c] at index 0 becomes [a,b,c,a], then [b,c,a].
	 */
	static void moveElement(Vector source, int index, Vector destination)
	{
		if (index >= source.size() || index < 0)
		{
			return;
		}

		destination.addElement(source.elementAt(index));
		source.removeElementAt(index);
	}

	public final void paint(Graphics g)
	{
		/* background */
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

		dancer.paint(g);

		if (mode == 2)
		{
			/* draw bars */
			for (int i = 0; i < 4; i++)
			{
				g.setColor(i == highlighted ? 0x00ffffff : barColor[i]);
				g.fillRect(barX1[i], barY[i], 20, barHeight[i]);
				g.fillRect(barX2[i], barY[i], 20, barHeight[i]);
			}

			/* draw circles */
			circle.setFrame(0);

			for (int i = 0; i < 8; i++)
			{
				circle.setAlignedPosition(posX[i], posY[i], Graphics.HCENTER | Graphics.TOP);
				circle.paint(g);
			}

			/* draw active circles */
			if (active.size() > 0)
			{
				g.setFont(font);

				for (int i = 0; i < active.size(); i++)
				{
					int index = ((Integer) active.elementAt(i)).intValue();
					g.setColor(0x00ff0000);
					// A 31-pixel red disc spanning x-16 to x+14, starting one pixel below the
					// circle's top anchor. The "X" is placed 12 pixels down.
					g.fillArc(arcX[index] - 16, arcY[index] + 1, 31, 31, 0, 360);
					g.setColor(16777215);
					g.drawString(defaultText, activeTextX[index], activeTextY[index] + 12, Graphics.HCENTER | Graphics.TOP);
				}
			}

			/* draw pending circles */
			if (pendingValues.size() > 0)
			{
				circle.setFrame(1);
				g.setFont(font);
				g.setColor(0x00ffffff);

				for (int i = 0; i < pendingValues.size(); i++)
				{
					int index = ((Integer) pendingIndices.elementAt(i)).intValue();
					circle.setAlignedPosition(posX[index], posY[index], Graphics.HCENTER | Graphics.TOP);
					circle.paint(g);
					g.drawString(((Integer) pendingValues.elementAt(i)).toString(), textX[index], textY[index] + 12, Graphics.HCENTER | Graphics.TOP);
				}
			}

			/* draw score */
			g.setFont(font);
			g.setColor(0x00000000);
			g.drawString(String.valueOf(score), 5, 5, Graphics.LEFT | Graphics.TOP);
			g.drawString(comboText, 172, 5, Graphics.RIGHT | Graphics.TOP);
			g.drawString(String.valueOf(combo), 172, 17, Graphics.RIGHT | Graphics.TOP);
			g.setColor(0x00ffffff);
			g.drawString(String.valueOf(score), 4, 4, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x00ff3333);
			g.drawString(comboText, 171, 4, Graphics.RIGHT | Graphics.TOP);
			g.setColor(0x00ffffff);
			g.drawString(String.valueOf(combo), 171, 16, Graphics.RIGHT | Graphics.TOP);
		}

	}
}
