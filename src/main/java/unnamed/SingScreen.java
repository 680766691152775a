/*
 * Runs the singing game's state and drawing. The constructor loads the background, the singer
 * sprite, the note and microphone images and a table of six numbers, then sets ready.
 * start(difficulty) clears items and hidden values, picks the timing window, speed and slot count,
 * generates the hidden values and sets mode 3. resume moves mode to 2. updateItems slides each
 * {value, x, y} item left by speed and drops it at x ≤ 69 with a red "X" message. showScore adds a
 * value reduced for lateness. paint draws the game layer only in mode 2.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SingScreen
{

	private String noteName, rednoteName, microphoneName, backgroundName;

	private Image bubbleImage, hitImage, micImage; //moving notes, hit note, microphone
	AnimatedSprite singer; //animated singer

	int mode; //2: running 3: started, waiting to run
	boolean ready = false; //game objects loaded/created?
	boolean isMale; //whats the singer gender
	int noteValue = ResourceUtils.randomInRange(0, 10);

	int[] noteValues;
	int noteCount; //random index into noteValues

	int slots, hitNoteSpeed; //slots: number of hidden values

	long startTime; //time of start

	int speed; //distance items move per update
	int maxValue; //max range for scores array

	int itemCounter;
	int score; //score count

	int minTime, maxTime; //time range set by difficulty
	Vector scores; //hidden values
	Vector items; //int[]{value, x, y} entries
	int lastValue, valueX; //last hit value and its x, -1 for none

	private Font font;

	String message;
	int textY = 32;
	int textColor;

	String defaultText;

	void loadSinger()
	{
		if (singer == null)
		{
			// Created once. Four frames, horizontally centred at x=88.
			singer = new AnimatedSprite(isMale ? "singmale" : "singfemale", 4, 1);
			singer.setAlignedPosition(88, 83, Graphics.HCENTER | Graphics.TOP);
		}
	}

	public SingScreen()
	{
		System.gc();

		backgroundName = "layoutsing";
		noteName = "blacknote";
		rednoteName = "rednote";
		microphoneName = "microphone";

		background = ResourceUtils.getImage(backgroundName);
		loadSinger();

		bubbleImage = ResourceUtils.getImage(noteName);
		hitImage = ResourceUtils.getImage(rednoteName);
		micImage = ResourceUtils.getImage(microphoneName);

		noteValues = new int[]
		                       {
				179,
				173,
				166,
				160,
				153,
				147
		                       };
		// Picks an index 0..5 into noteValues.
		noteCount = ResourceUtils.randomInt(noteValues.length);

		font = MainCanvas.font;

		defaultText = "X";

		items = new Vector();
		scores = new Vector();

		ready = true;
	}

	public final void deallocate()
	{
		if (ready)
		{
			defaultText = null;
			items = null;
			scores = null;
			noteValues = null;

			font = null;

			bubbleImage = null;
			hitImage = null;
			micImage = null;
			singer = null;

			background = null;
			backgroundName = null;
			noteName = null;
			rednoteName = null;
			microphoneName = null;

			ready = false;
		}
	}

	public final void start(int difficulty)
	{
		if (!ready)
		{
			return;
		}

		items.removeAllElements();
		scores.removeAllElements();
		maxValue = 20;
		slots = 3;
		speed = 2;
		hitNoteSpeed = 4;

		// Difficulty 1 gives 900..1100. Difficulty 2 gives 800..1000 with speed 3 and 4 slots. Any
		// other value gives 1000..1200 with speed 2 and 3 slots.
		switch (difficulty)
		{
		case 1:
			minTime = 900;
			maxTime = 1100;
			break;
		case 2:
			minTime = 800;
			maxTime = 1000;
			speed = 3;
			slots = 4;
			break;
		default:
			minTime = 1000;
			maxTime = 1200;
			break;
		}

		startTime = System.currentTimeMillis();

		lastValue = -1;

		/* generate hidden random number to match */
		int interval = maxValue / ((slots << 1) + 1) + 1;
		for (int i = 0; i < slots; i++)
		{
			int value = interval * ((i << 1) + 1) + ResourceUtils.randomInt(interval);
			scores.addElement(new Integer(maxValue - value));
		}

		score = 0;

		itemCounter = 0;

		// Waits in mode 3 until resume switches to 2.
		mode = 3;
	}

	public final void resume()
	{
		if (mode == 3)
		{
			mode = 2;
		}
	}

	/**
	 * Maps 0..9 to Canvas.KEY_NUM0..KEY_NUM9. Anything else gives 0.
	 */
	static int getKeyCode(int value)
	{
		switch (value)
		{
		case 0:
			return Canvas.KEY_NUM0;
		case 1:
			return Canvas.KEY_NUM1;
		case 2:
			return Canvas.KEY_NUM2;
		case 3:
			return Canvas.KEY_NUM3;
		case 4:
			return Canvas.KEY_NUM4;
		case 5:
			return Canvas.KEY_NUM5;
		case 6:
			return Canvas.KEY_NUM6;
		case 7:
			return Canvas.KEY_NUM7;
		case 8:
			return Canvas.KEY_NUM8;
		case 9:
			return Canvas.KEY_NUM9;
		default:
			return 0;
		}
	}

	void showScore(int value, int color, int timeDiff)
	{
		int delta = 0;

		if (timeDiff > 76)
		{
			delta = timeDiff - 76;
		}

		// Lateness past 76 costs (timeDiff-76)*50/99 in integer maths. For example, value 100 with
		// timeDiff 274 gives delta 198, a penalty of 100 and a score of 0.
		value = value - delta * 50 / 99;

		score += value;

		message = String.valueOf(value);
		textColor = color;
		// paint shows the message only while textY exceeds 32, so 71 makes it visible.
		textY = 71;
	}

	void updateItems()
	{
		for (int i = 0; i < items.size(); i++)
		{
			int[] item = (int[]) items.elementAt(i);

			if (item[1] <= 69)
			{
				items.removeElementAt(i);

				// Stepping back revisits the element that shifted into slot i after the removal.
				i--;

				message = defaultText;
				textColor = 0x00ff0000;
				textY = 71;

				continue;
			}

			item[1] -= speed;
			items.setElementAt(item, i);

		}

	}

	private Image background;

	public final void paint(Graphics g)
	{
		g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);

		singer.paint(g);
		g.drawImage(micImage, 88, 96, Graphics.HCENTER | Graphics.TOP);
		
		if (mode == 2)
		{
			
			/* draw items */
			g.setFont(font);
			g.setColor(0x00ffffff);

			int size = items.size();

			for (int i = 0; i < size; i++)
			{
				int[] item = (int[]) items.elementAt(i);

				int x = item[1];
				int y = item[2];

				// The bubble sits 2 pixels right of the text, with both bottom-aligned at y.
				g.drawImage(bubbleImage, x + 2, y, Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString(String.valueOf(item[0]), x, y, Graphics.HCENTER | Graphics.BOTTOM);
			}

			//draw hit note
			if (lastValue != -1)
			{
				g.drawImage(hitImage, valueX + 2, 192, Graphics.HCENTER | Graphics.BOTTOM);
				g.setFont(font);
				g.setColor(0x00ffffff);
				g.drawString(String.valueOf(lastValue), valueX, 192, Graphics.HCENTER | Graphics.BOTTOM);
			}

			/* draw message */
			g.setFont(font);
			// textY starts at 32, which hides the message until showScore or updateItems sets it
			// to 71.
			if (textY > 32)
			{
				g.setColor(0x00000000);
				g.drawString(message, 88 + 1, textY + 1, Graphics.HCENTER | Graphics.TOP);
				g.setColor(textColor);
				g.drawString(message, 88, textY, Graphics.HCENTER | Graphics.TOP);
			}

			/* draw score */
			g.setColor(0x00000000);
			g.drawString(String.valueOf(score), 172, 5, Graphics.RIGHT | Graphics.TOP);
			g.setColor(0x00ffffff);
			g.drawString(String.valueOf(score), 171, 4, Graphics.RIGHT | Graphics.TOP);
		}

	}

}
