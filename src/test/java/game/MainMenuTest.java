/*
 * Checks the main menu from a fresh start: the records written on first start, and the item order
 * and wrapping. It also checks that the controls and sound items cycle, are saved and are read
 * back, and that Exit ends the midlet only on a second press.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MainMenuTest
{
	@Test
	public void firstStartWritesTheInitialRecordsAndShowsTheMainMenu() throws Exception
	{
		fresh();
		assertEquals("1", record("INIT"));
		assertEquals("0", record("CONTROLS"));
		assertEquals("1", record("SOUND"));
		assertEquals("0", record("RMSKSG"));
		assertEquals(" ", record("RMSKLEHSL"));
		assertEquals(" ", record("RMSKLAHSL"));
		assertEquals(" ", record("RMSKLDHSL"));
		assertEquals("New Game", selected("mainMenu"));
		// After Exit the selection wraps to New Game, and LEFT from New Game wraps to Exit.
		String[] items = { "High Scores", "Instructions", "Controls: Normal", "Sound: On", "Credits", "Exit", "New Game" };
		for (int i = 0; i < items.length; i++)
		{
			press(RIGHT);
			assertEquals(items[i], selected("mainMenu"));
		}
		press(LEFT);
		assertEquals("Exit", selected("mainMenu"));
	}

	@Test
	public void controlsCycleAreSavedAndReadBackAtTheNextStart() throws Exception
	{
		fresh();
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		String[] labels = { "Controls: Nokia 3650", "Controls: Nokia 3660", "Controls: Normal", "Controls: Nokia 3650" };
		for (int i = 0; i < labels.length; i++)
		{
			press(SELECT);
			assertEquals(labels[i], selected("mainMenu"));
			// Controls cycle 0, 1, 2, 0. For i = 2, (2 + 1) % 3 = 0 saves the normal setting.
			assertEquals(String.valueOf((i + 1) % 3), record("CONTROLS"));
		}
		restart();
		assertEquals("1", record("INIT"));
		// Four steps left from New Game pass Exit, Credits and Sound and stop on the controls item
		// saved before the restart.
		press(LEFT);
		press(LEFT);
		press(LEFT);
		press(LEFT);
		assertEquals("Controls: Nokia 3650", selected("mainMenu"));
	}

	@Test
	public void soundFlipsAndIsSaved() throws Exception
	{
		fresh();
		for (int i = 0; i < 4; i++)
		{
			press(RIGHT);
		}
		// FIRE selects just as SELECT does.
		press(FIRE);
		assertEquals("Sound: Off", selected("mainMenu"));
		assertEquals("0", record("SOUND"));
		press(SELECT);
		assertEquals("Sound: On", selected("mainMenu"));
		assertEquals("1", record("SOUND"));
	}

	@Test
	public void exitAsksFirstAndEndsTheMidletOnTheSecondPress() throws Exception
	{
		fresh();
		// BACK jumps the selection to Exit; RIGHT then LEFT wraps away and back.
		press(BACK);
		assertEquals("Exit", selected("mainMenu"));
		press(RIGHT);
		press(LEFT);
		press(SELECT);
		assertEquals(Boolean.TRUE, get("exitPending"));
		assertEquals(GameMidlet.class.getName(), midlet().getClass().getName());
		press(SELECT);
		sleep(300);
		assertNotEquals(GameMidlet.class.getName(), midlet().getClass().getName());
	}
}
