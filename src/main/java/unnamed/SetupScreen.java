/*
 * Runs a new-game setup wizard whose step is held in mode: name, difficulty, character, three 1–9
 * values, then confirmation. handleKey steps back on action flag 1 and forward on flag 4 or FIRE,
 * saving the current step's choice first. Any other key goes to the current step's widget. setMode
 * sets each step's title and soft keys, and update advances the name cursor and a bouncing arrow
 * offset.
 */
package unnamed;

import game.GameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SetupScreen
{
	/**
	 * handleKey moves this past the listed steps to 6 after confirming, or to -1 when stepping
	 * back from the name. setMode gives neither value a title.
	 */
	int mode; //1: name 2: difficulty 3: character 4: values 5: confirm 6: start -1: back to title
	boolean loaded = false;

	String playerName = "";
	int difficulty = 1; //1: easy 2: average 3: difficult
	boolean male = true; //the character chosen: true for male
	/**
	 * handleKey clamps each of these to 1..9. SetupTest reads them back from the record stores
	 * named by the keys below.
	 */
	int speed = 5, volume = 5, tempo = 5;

	String nameKey, difficultyKey, maleKey, speedKey, volumeKey, tempoKey;

	Image backgroundImage;
	Font font;
	String title;
	String confirmLine1, confirmLine2;

	MultiTapTextField nameEntry;
	SelectionArea difficultyMenu, characterMenu;
	AnimatedSprite arrows, valueArrows;
	/**
	 * update keeps arrowOffset within 0..8, moving one step per call.
	 */
	int arrowOffset = 4, arrowDirection = 1;
	/**
	 * Column of the values step: 0 is speed, 1 volume, 2 tempo. Left and right keep it within
	 * 0..2.
	 */
	int selectedColumn;

	public SetupScreen()
	{
		System.gc();

		nameKey = "RMSKPN";
		difficultyKey = "RMSKPD";
		maleKey = "RMSKPC";
		speedKey = "RMSKPS";
		volumeKey = "RMSKPV";
		tempoKey = "RMSKPT";

		backgroundImage = ResourceUtils.getImage("mainmenu");
		font = MainCanvas.font;

		arrows = new AnimatedSprite("arrows", 2, 1);
		valueArrows = new AnimatedSprite("arrows", 1, 2);

		nameEntry = new MultiTapTextField(72);
		nameEntry.setFont(font);
		nameEntry.setTextColor(0xFFCC00, false);
		nameEntry.setEditable(true);
		nameEntry.setMaxLength(6);
		nameEntry.setAlignedPosition(88, 135, Graphics.TOP | Graphics.HCENTER);

		difficultyMenu = MainCanvas.createMenu(88, 136, Graphics.TOP | Graphics.HCENTER, 0xFFCC00, font);
		difficultyMenu.append("Easy");
		difficultyMenu.append("Average");
		difficultyMenu.append("Difficult");

		characterMenu = MainCanvas.createMenu(88, 136, Graphics.TOP | Graphics.HCENTER, 0xFFCC00, font);
		characterMenu.append("Male");
		characterMenu.append("Female");

		// Setting the first step here gives it a title and soft keys before anything is drawn.
		setMode(1);
		loaded = true;
	}

	public final void deallocate()
	{
		// The flag turns a second call into a no-op.
		if (loaded)
		{
			backgroundImage = null;
			font = null;
			title = null;
			nameEntry = null;
			difficultyMenu = null;
			characterMenu = null;
			arrows = null;
			valueArrows = null;

			loaded = false;
		}
	}

	private void setMode(int newMode)
	{
		mode = newMode;

		switch (mode)
		{
		case 1:
			title = "Enter Your Name";
			break;
		case 2:
			title = "Difficulty";
			break;
		case 3:
			title = "Character";
			break;
		case 4:
			title = "Speed Volume Tempo";
			break;
		case 5:
			title = "Confirm";
			// Any difficulty other than 1 or 2 reads as Difficult. The value 3 from the third menu
			// item gives "Difficult".
			confirmLine1 = difficulty == 1 ? "Easy" : difficulty == 2 ? "Average" : "Difficult";
			confirmLine2 = "Start the game?";
			break;
		}

		// Only the confirm step shows "Start". Every other mode, including 6 and -1, shows "Next".
		GameMidlet.getCanvas().setSoftKeys(mode == 5 ? "Start" : "Next", "Back", null);
	}

	public final void handleKey(int keyCode, int actionCode, int action)
	{
		if (ResourceUtils.hasFlag(actionCode, 1))
		{
			// Back from the name step gives -1, not 0.
			setMode(mode == 1 ? -1 : mode - 1);
			return;
		}

		// FIRE moves forward except for a digit key on the name step. On a phone whose 5 key also
		// reports FIRE, that key still types its letter.
		if (ResourceUtils.hasFlag(actionCode, 4) || action == Canvas.FIRE
				&& (mode != 1 || keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9))
		{
			switch (mode)
			{
			case 1:
				playerName = nameEntry.getText();
				// An empty name returns before setMode, so the step stays at 1.
				if (playerName.length() == 0)
				{
					return;
				}
				break;
			case 2:
				// Menu indexes 0..2 become difficulty 1..3.
				difficulty = difficultyMenu.selectedIndex + 1;
				break;
			case 3:
				// Index 0 is the first appended item, "Male".
				male = characterMenu.selectedIndex == 0;
				break;
			}
			// From the confirm step this reaches 6.
			setMode(mode + 1);
			return;
		}

		switch (mode)
		{
		case 1:
			// Star and pound go to the text field too; SetupTest uses pound to switch caps.
			if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9
					|| keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND)
			{
				nameEntry.handleKey(keyCode, actionCode);
			}
			else if (actionCode == 2)
			{
				nameEntry.backspace();
			}
			break;
		case 2:
		case 3:
			// Difficulty and character steps share the same left/right handling.
			SelectionArea menu = mode == 2 ? difficultyMenu : characterMenu;
			if (action == Canvas.LEFT)
			{
				menu.selectPrevious();
			}
			else if (action == Canvas.RIGHT)
			{
				menu.selectNext();
			}
			break;
		case 4:
			// At column 0 a left press, or at column 2 a right press, matches no branch and does
			// nothing.
			if (action == Canvas.LEFT && selectedColumn > 0)
			{
				selectedColumn--;
			}
			else if (action == Canvas.RIGHT && selectedColumn < 2)
			{
				selectedColumn++;
			}
			else if (action == Canvas.UP || action == Canvas.DOWN)
			{
				// UP raises and DOWN lowers the column's value. At 9, UP gives min(9, 10) = 9, so
				// it stays.
				int step = action == Canvas.UP ? 1 : -1;
				switch (selectedColumn)
				{
				case 0:
					speed = Math.max(1, Math.min(9, speed + step));
					break;
				case 1:
					volume = Math.max(1, Math.min(9, volume + step));
					break;
				default:
					tempo = Math.max(1, Math.min(9, tempo + step));
					break;
				}
			}
			break;
		}
	}

	public final void keyReleased(int keyCode)
	{
		// Releases the name field whatever the step or key.
		nameEntry.releaseKey();
	}

	public final void update()
	{
		nameEntry.updateCursor(System.currentTimeMillis());

		// The check runs before the step, so the offset turns at the ends. At 8 with direction 1
		// it flips to -1 and moves to 7, then comes back up after reaching 0.
		if (arrowOffset == 0 || arrowOffset == 8)
		{
			arrowDirection = -arrowDirection;
		}
		arrowOffset += arrowDirection;
	}

	public final void drawName(Graphics g, int y)
	{
		g.setFont(font);
		g.setColor(0xFFCC00);
		g.drawString(nameEntry.getText(), 88, y, Graphics.TOP | Graphics.HCENTER);
	}

	public final void drawPicture(Graphics g, int x, int y)
	{
		// The sheet is cut as three columns and one row.
		AnimatedSprite picture = new AnimatedSprite(male ? "forwardmale" : "forwardfemale", 3, 1);
		picture.setAlignedPosition(x, y, Graphics.TOP | Graphics.LEFT);
		picture.paint(g);
	}

	public final void drawValue(Graphics g, int value, int x, int y)
	{
		g.setFont(font);
		g.setColor(0xFFCC00);
		g.drawString(String.valueOf(value), x + 19, y, Graphics.TOP | Graphics.HCENTER);
	}

	public final Image createBackground()
	{
		Image sheet = ResourceUtils.getImage(male ? "forwardmale" : "forwardfemale");
		// One third of the sheet's width matches one frame of the three-column sprite that
		// drawPicture paints at 0,0.
		Image picture = Image.createImage(sheet.getWidth() / 3, sheet.getHeight());
		drawPicture(picture.getGraphics(), 0, 0);
		return picture;
	}
}
