/*
 * Plays a singing performance from a continued week. It lets the first note pass to see its X,
 * then plays each near note for 76 to 100 points, and a red note for over 150. It finally checks
 * that the total lands in the scores and the summary.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class SingTest
{
	private static int score()
	{
		return ((Integer) get("catchGame.score")).intValue();
	}

	@Test
	public void notesScoreMoreTheNearerTheyComeAndAPerformanceKeepsTheTotal() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "000");
		toRecordingStudio();
		assertEquals(10, get("dialogue.mode"));
		press(RIGHT);
		press(SELECT);
		assertEquals(10, get("mode"));
		press(SELECT);
		press(FIRE);
		assertEquals(7, get("mode"));

		boolean missed = false, red = false;
		int notes = 0;
		while (((Integer) get("mode")).intValue() == 7)
		{
			try
			{
				Vector items = (Vector) get("catchGame.items");
				int redNote = ((Integer) get("catchGame.lastValue")).intValue();
				// -1 means no red note; one is played once its x falls below 120.
				if (redNote != -1 && ((Integer) get("catchGame.valueX")).intValue() < 120)
				{
					int before = score();
					press('0' + redNote);
					assertTrue(score() - before > 150);
					red = true;
				}
				else if (!items.isEmpty() && ((int[]) items.elementAt(0))[1] < 110)
				{
					int[] note = (int[]) items.elementAt(0);
					if (!missed)
					{
						// Only the first near note is left to pass, until the message shows X.
						waitFor("catchGame.message", "X"); // a note that passes
						missed = true;
						continue;
					}
					int before = score();
					press('0' + note[0]);
					int gain = score() - before;
					assertTrue(gain + " for a note at " + note[1], gain > 75 && gain <= 100);
					notes++;
				}
			}
			catch (NullPointerException ending) // the game lets go of its parts as it ends
			{
			}
			sleep(10);
		}
		waitFor("mode", 5);
		assertTrue(missed && red && notes > 5);
		// The singing total sits in row 2, column 0.
		int total = ((int[][]) get("scores"))[2][0];
		assertTrue(total > notes * 75);
		assertTrue(((String) get("dialogue.dialog.title")).indexOf("\nSING: " + total + "\n") > 0);
	}
}
