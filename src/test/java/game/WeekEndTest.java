/*
 * Plays the week's last performance from seeded saves and checks three endings. A player above the
 * lowest scholar moves on to the next week and the week's records reset. A player below that
 * scholar is expelled and added to the high scores before the main menu returns. After week three,
 * a player above every scholar wins.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class WeekEndTest
{
	/** Performs in the gym, the week's last performance, and closes the week's scores. */
	private static void lastPerformance() throws Exception
	{
		toGym();
		press(RIGHT);
		press(SELECT);
		press(SELECT);
		press(FIRE);
		GymTest.lift();
		waitFor("mode", 5);
		// Once play is back in mode 5, SELECT brings up the week-end message that the tests read
		// through dialog().
		press(SELECT);
	}

	private static String dialog()
	{
		return (String) get("dialogue.dialog.title");
	}

	@Test
	public void aPlayerAheadOfTheLastScholarGoesOnToTheNextWeek() throws Exception
	{
		continueGame(1, 0, "3000#0#0#0#0#0#0#0#0#0#0#0", RANKING, "011");
		lastPerformance();
		assertEquals("\nCongratulations! You did well last week. We are now in Week 2.", dialog());
		assertEquals(1, get("week"));
		assertEquals("1", record("RMSKGS"));
		assertEquals("000", record("RMSKDSM1") + record("RMSKDSM2") + record("RMSKDSM3"));
		int[] ranking = (int[]) get("scholarScores");
		assertEquals(2500, ranking[3]);
		// The three leading scholars hold 27000 between them, while the fourth holds 2500, which
		// is also the score at the end of the NPC record.
		assertEquals(5500 + 4500 + 3500 + 5500 + 4500 + 3500, ranking[0] + ranking[1] + ranking[2]);
		assertTrue(record("RMSKNPCI").endsWith("#2500#Luke"));
		press(SELECT);
		assertEquals(1, get("dialogue.mode"));
	}

	@Test
	public void aPlayerBehindTheLastScholarIsExpelledAndEntersTheHighScores() throws Exception
	{
		continueGame(2, 0, NO_SCORES, "99000#Mary#98000#Jose#97000#Beth#96000#Luke", "011");
		lastPerformance();
		assertEquals("\nYou scored the lowest. You are expelled.", dialog());
		assertEquals("0", record("RMSKSG"));
		// scores[3][0] is the total the performance filled in, and it must be saved with the name
		// Zoe.
		int total = ((int[][]) get("scores"))[3][0];
		assertEquals(total + "#Zoe", record("RMSKLAHSL"));
		press(SELECT);
		assertEquals("NEW HIGH SCORE!", get("dialogue.title"));
		assertTrue(dialog().indexOf("\nAVERAGE\n\n1. Zoe\n" + total + "\n") > 0);
		press(SELECT);
		waitFor("mode", 3);
		assertEquals("New Game", selected("mainMenu"));
		press(LEFT);
		assertEquals("Exit", selected("mainMenu"));
	}

	@Test
	public void afterWeekThreeAPlayerAheadOfAllIsTheWinner() throws Exception
	{
		continueGame(3, 2, "0#0#9000#0#0#0#0#0#0#0#0#0", "9000#Mary#8000#Jose#2500#Beth#1500#Luke", "011");
		// The saved list holds 99999 and 1, so the new total of 9000 plus the day's score should
		// fall between them.
		saveRecord("RMSKLDHSL", "99999#Ann#1#Cy");
		lastPerformance();
		assertEquals("\nCongratulations!\nYou are the WINNER!", dialog());
		assertEquals(3, get("week"));
		int total = 9000 + ((int[][]) get("scores"))[3][2];
		assertEquals("99999#Ann#" + total + "#Zoe#1#Cy", record("RMSKLDHSL"));
		press(SELECT);
		assertEquals("NEW HIGH SCORE!", get("dialogue.title"));
		press(SELECT);
		waitFor("mode", 3);
		assertEquals("0", record("RMSKSG"));
	}
}
