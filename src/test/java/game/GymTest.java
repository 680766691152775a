/*
 * Plays a gym performance from a continued week. It checks that lifting needs 2 and 8 in turn, and
 * that the pause menu's items freeze the bar. It then lifts until the time runs out and checks
 * that the total lands in the scores, the summary and the saved record.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class GymTest
{
	private static int count()
	{
		return ((Integer) get("balanceGame.count")).intValue();
	}

	/** Lifts with 2 and 8 in turn until the time bar runs out. */
	static void lift()
	{
		// Stops after 100 presses or as soon as the mode leaves 8, whichever comes first.
		for (int i = 0; i < 100 && ((Integer) get("mode")).intValue() == 8; i++)
		{
			press(i % 2 == 0 ? '2' : '8');
		}
	}

	@Test
	public void aPerformanceLiftsWithTwoAndEightInTurnAndKeepsTheCount() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "000");
		toGym();
		press(RIGHT);
		assertEquals("Performance Night", selected("dialogue.menu"));
		press(SELECT);
		assertEquals(11, get("mode"));
		assertEquals("\nDo your best!", get("dialogue.dialog.title"));
		press(SELECT);
		assertEquals(14, get("mode"));
		press(FIRE);
		assertEquals(8, get("mode"));

		press('2');
		int first = count();
		assertTrue(first >= 1);
		press('2'); // the same key again does not lift
		assertEquals(first, count());
		press('8');
		assertTrue(count() > first);
		// The fill width must never pass 112 pixels.
		assertTrue(((Integer) get("balanceGame.barFillWidth")).intValue() <= 112);

		press(SELECT); // the pause menu: the gym stands still
		assertEquals(17, get("mode"));
		assertEquals("Pause Menu", get("dialogue.menuTitle"));
		String[] items = { "Controls: Normal", "Sound: On", "Save and Quit", "Save and Exit", "Resume" };
		for (int i = 0; i < items.length; i++)
		{
			press(RIGHT);
			assertEquals(items[i], selected("dialogue.menu"));
		}
		// The bar height must not change over 300 ms while paused.
		Object bar = get("balanceGame.barFillHeight");
		sleep(300);
		assertEquals(bar, get("balanceGame.barFillHeight"));
		press(SELECT);
		assertEquals(8, get("mode"));

		lift();
		waitFor("mode", 5);
		// The gym total sits in row 3, column 0.
		int total = ((int[][]) get("scores"))[3][0];
		assertTrue(total > first);
		assertTrue(((String) get("dialogue.dialog.title")).startsWith("\nWeek 1 Scores\nGYM: " + total + "\n"));
		press(SELECT);
		waitFor("dialogue.mode", 1);
		// That cell is the tenth field of the saved record: row 3 times 3 plus column 0 gives 9.
		assertEquals("0#0#0#0#0#0#0#0#0#" + total + "#0#0", record("RMSKCSL"));
	}
}
