/*
 * Drives the setup screen through a full new game and checks the records it saves. It also checks
 * that Back steps through the setup steps to the main menu. Lastly it checks that Continue
 * restores every saved record, while a new game afterwards starts from zero scores.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SetupTest
{
	/**
	 * Reads a field of the canvas's setup screen.
	 */
	private static Object setup(String field)
	{
		return get("setupScreen." + field);
	}

	@Test
	public void newGameTakesANameDifficultyCharacterAndValuesAndOpensWeekOne() throws Exception
	{
		fresh();
		press(SELECT);
		assertEquals(4, get("mode"));
		assertEquals(1, setup("mode"));
		// Each step shows Next and Back; only the confirm step changes the left key to Start.
		assertEquals("Next Back", get("leftSoftKey") + " " + get("rightSoftKey"));
		press(SELECT); // an empty name goes no further
		assertEquals(1, setup("mode"));

		keys("##"); // caps on and off again
		keys("555"); // multi-tap: j k l
		keys("#2"); // caps, then A
		hold('7', 800); // a held key gives its digit
		keys("33");
		// Caps stays on after "#", so "33" gives E. That yields l, A, 7, E.
		assertEquals("lA7E", call(setup("nameEntry"), "getText"));
		press(CLEAR);
		keys("4689"); // at most 6 characters
		// CLEAR removes E. Of g, m, t and w, caps gives G, M, T, and the sixth-character limit
		// drops W.
		assertEquals("lA7GMT", call(setup("nameEntry"), "getText"));

		press(SELECT);
		assertEquals(2, setup("mode"));
		// The menu wraps: three steps right from Easy come back to Easy, and LEFT gives Difficult.
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		press(LEFT);
		assertEquals("Difficult", selected("setupScreen.difficultyMenu"));
		press(SELECT);
		assertEquals(3, setup("mode"));
		press(RIGHT);
		assertEquals("Female", selected("setupScreen.characterMenu"));
		press(FIRE);
		assertEquals(4, setup("mode"));
		// Speed goes up to 6 and volume down twice to 3. At column 2 the second RIGHT does
		// nothing, and tempo goes up to 6.
		press(UP);
		press(RIGHT);
		press(DOWN);
		press(DOWN);
		press(RIGHT);
		press(RIGHT);
		press(UP);
		press(SELECT);
		assertEquals(5, setup("mode"));
		assertEquals("Difficult", setup("confirmLine1"));
		press(SELECT);

		assertEquals(5, get("mode"));
		assertEquals("Headmaster", get("dialogue.title"));
		assertEquals("\nWelcome to the Academy. We are now in Week 1.", get("dialogue.dialog.title"));
		assertEquals("lA7GMT", get("dialogue.caption"));
		assertNotNull(get("dialogue.icon"));
		assertEquals(Boolean.FALSE, get("dialogue.male"));
		assertEquals("lA7GMT", record("RMSKPN"));
		assertEquals("3", record("RMSKPD"));
		// Female is saved as "0", and Difficult as "3".
		assertEquals("0", record("RMSKPC"));
		assertEquals("6 3 6", record("RMSKPS") + " " + record("RMSKPV") + " " + record("RMSKPT"));
		assertEquals("1", record("RMSKSG"));
		assertEquals("0", record("RMSKGS"));
		assertEquals("0#0#0#0#0#0#0#0#0#0#0#0", record("RMSKCSL"));
		// Four score and name pairs make up the new ranking.
		assertEquals(4, record("RMSKNPCI").split("#").length / 2);
		assertEquals("000", record("RMSKDSM1") + record("RMSKDSM2") + record("RMSKDSM3"));

		press(SELECT);
		waitFor("dialogue.mode", 1);
	}

	@Test
	public void backReturnsStepByStepToTheMainMenu() throws Exception
	{
		fresh();
		press(SELECT);
		keys("2");
		// a phone whose 5 key is also FIRE: the key types its letter
		Object screen = get("setupScreen");
		screen.getClass().getMethod("handleKey", new Class[] { int.class, int.class, int.class })
			.invoke(screen, new Object[] { new Integer(Canvas.KEY_NUM5), new Integer(0), new Integer(Canvas.FIRE) });
		// The digit typed "j" rather than moving forward.
		assertEquals(1, setup("mode"));
		// The two SELECTs confirm the name and the default difficulty.
		press(SELECT);
		press(SELECT);
		assertEquals(3, setup("mode"));
		press(BACK);
		assertEquals(2, setup("mode"));
		press(BACK);
		assertEquals(1, setup("mode"));
		// Going back keeps the text already typed.
		assertEquals("aj", call(setup("nameEntry"), "getText"));
		// Back from the name step takes mode to -1, and the game returns to the main menu.
		press(BACK);
		waitFor("mode", 3);
		assertEquals("New Game", selected("mainMenu"));
	}

	@Test
	public void continueRestoresTheSavedGameAndANewGameStartsFromNoScores() throws Exception
	{
		fresh();
		saveRecord("RMSKSG", "1");
		saveRecord("RMSKPN", "Zoe");
		saveRecord("RMSKPD", "2");
		saveRecord("RMSKPC", "1");
		saveRecord("RMSKPS", "4");
		saveRecord("RMSKPV", "5");
		saveRecord("RMSKPT", "6");
		saveRecord("RMSKGS", "1");
		// The twelve fields fill four rows of three in order, as the deepToString check shows.
		saveRecord("RMSKCSL", "1#2#3#4#5#6#7#8#9#10#11#12");
		saveRecord("RMSKNPCI", "9000#Beth#8000#Mary#7000#Luke#2000#Jose");
		// A field of "1" restores as true.
		saveRecord("RMSKDSM1", "1");
		saveRecord("RMSKDSM2", "0");
		saveRecord("RMSKDSM3", "1");
		restart();
		assertEquals("Continue", selected("mainMenu"));
		press(SELECT);
		waitFor("mode", 5);
		assertEquals("Zoe", get("playerName"));
		assertEquals(2, get("difficulty"));
		assertEquals(Boolean.TRUE, get("male"));
		assertEquals(Boolean.TRUE, get("dialogue.male"));
		assertEquals(1, get("week"));
		assertEquals("[[1, 2, 3], [4, 5, 6], [7, 8, 9], [10, 11, 12]]", Arrays.deepToString((int[][]) get("scores")));
		assertEquals("[Beth, Mary, Luke, Jose]", Arrays.toString((String[]) get("scholarNames")));
		assertEquals("[9000, 8000, 7000, 2000]", Arrays.toString((int[]) get("scholarScores")));
		assertEquals("[true, false, true]", Arrays.toString((boolean[]) get("dialogue.done")));

		press(SELECT); // the dormitory menu: Save and Quit
		waitFor("dialogue.mode", 8);
		// Three steps left reach Save and Quit.
		press(LEFT);
		press(LEFT);
		press(LEFT);
		press(SELECT);
		press(SELECT);
		waitFor("mode", 3);
		assertEquals("Continue", selected("mainMenu"));
		// RIGHT from Continue selects New Game. The name "w" then goes through the five setup
		// steps.
		press(RIGHT);
		press(SELECT);
		keys("9");
		for (int i = 0; i < 5; i++)
		{
			press(SELECT);
		}
		waitFor("mode", 5);
		assertEquals("0#0#0#0#0#0#0#0#0#0#0#0", record("RMSKCSL"));
	}
}
