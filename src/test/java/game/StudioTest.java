/*
 * Checks that training in the gym adds nothing to the day's score or to the saved scores. It then
 * checks that the area menu turns down a second performance this week and returns to that menu.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class StudioTest
{
	@Test
	public void trainingKeepsNoScoreAndPerformanceNightIsOnceAWeek() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "100");
		toGym();
		assertEquals("Training", selected("dialogue.menu"));
		press(SELECT);
		assertEquals(11, get("mode"));
		assertEquals("Teacher", get("dialogue.title"));
		press(SELECT);
		press(FIRE);
		GymTest.lift();
		waitFor("mode", 5);
		assertEquals(1, get("dialogue.mode")); // straight back to the map, with no scores
		assertEquals(0, ((int[][]) get("scores"))[3][0]);
		assertEquals(NO_SCORES, record("RMSKCSL"));

		// Walking right and then back to the left edge opens the area menu, dialogue mode 9.
		walk(RIGHT, "posX", 20);
		walk(LEFT, "posX", 0);
		assertEquals(9, get("dialogue.mode"));
		// RIGHT moves the choice off the first entry, so SELECT picks the performance.
		press(RIGHT);
		press(SELECT);
		assertEquals(4, get("dialogue.mode"));
		assertEquals("\nYou have already competed in this area for this week.", get("dialogue.dialog.title"));
		press(BACK);
		assertEquals(9, get("dialogue.mode"));
		assertEquals("Performance Night", selected("dialogue.menu"));
	}
}
