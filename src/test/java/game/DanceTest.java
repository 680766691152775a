/*
 * Continues a saved game at week index 1, which shows as week 2, and plays a dance performance. It
 * lets the first digits pass, then types each pending digit and counts every 50-point gain as a
 * hit. Finally it checks that the hits and the best combo reach the scores and the summary text.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class DanceTest
{
	@Test
	public void digitsPressedInTimeScoreFiftyAndBuildTheComboThatAPerformanceKeeps() throws Exception
	{
		continueGame(1, 1, NO_SCORES, RANKING, "000");
		toDanceStudio();
		assertEquals(11, get("dialogue.mode"));
		press(RIGHT);
		press(SELECT);
		assertEquals(9, get("mode"));
		assertEquals(2, get("typingGame.beatCount")); // two digits a round in week 2
		press(SELECT);
		press(FIRE);
		assertEquals(6, get("mode"));

		int hits = 0, combo = 0, best = 0;
		boolean missed = false;
		// Each pass either sees active digits that were let pass, which resets the combo, or types
		// the oldest pending digit once a miss has happened.
		while (((Integer) get("mode")).intValue() == 6)
		{
			try
			{
				Vector pending = (Vector) get("typingGame.pendingValues");
				if (!((Vector) get("typingGame.active")).isEmpty())
				{
					missed = true; // digits let pass, as the first round's are: shown as X, the combo starts again
					combo = 0;
				}
				else if (missed && !pending.isEmpty())
				{
					int score = ((Integer) get("typingGame.score")).intValue();
					// Adding the digit to '0' gives that digit key's code.
					press('0' + ((Integer) pending.elementAt(0)).intValue());
					if (((Integer) get("typingGame.score")).intValue() == score + 50)
					{
						hits++;
						best = Math.max(best, ++combo);
						assertEquals(best, get("typingGame.combo"));
					}
				}
			}
			catch (NullPointerException ending) // the game lets go of its parts as it ends
			{
			}
			sleep(5);
		}
		waitFor("mode", 5);
		assertTrue(missed && hits > 10);
		int[][] scores = (int[][]) get("scores");
		// Row 0, column 1 holds the dance total, and row 1, column 1 holds the best combo.
		assertEquals(hits * 50, scores[0][1]);
		assertEquals(best, scores[1][1]);
		assertTrue(((String) get("dialogue.dialog.title")).startsWith("\nWeek 2 Scores\nGYM: 0\nSING: 0\nDANCE: " + hits * 50 + "\nCombo: " + best + "\n"));
	}
}
