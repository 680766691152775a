/*
 * Pauses a dance and a singing performance. It checks that the dance's beat time stands still
 * while paused. It then checks that Save and Quit returns to the main menu's Continue and that
 * Save and Exit ends the midlet.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void theDanceStandsStillWhilePausedAndSaveAndQuitGoesToTheMainMenu() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "000");
		toDanceStudio();
		press(SELECT);
		press(SELECT);
		press(FIRE);
		assertEquals(6, get("mode"));
		sleep(500);
		press(SELECT);
		assertEquals(15, get("mode"));
		// The beat time must be unchanged after a second of pause.
		Object beat = get("typingGame.beatTime");
		sleep(1000);
		assertEquals(beat, get("typingGame.beatTime"));
		press(RIGHT);
		press(SELECT);
		assertEquals("Controls: Nokia 3650", selected("dialogue.menu"));
		press(RIGHT);
		press(RIGHT);
		assertEquals("Save and Quit", selected("dialogue.menu"));
		press(SELECT);
		press(SELECT);
		waitFor("mode", 3);
		assertEquals("Continue", selected("mainMenu"));
	}

	@Test
	public void saveAndExitInTheRecordingStudioEndsTheMidlet() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "000");
		toRecordingStudio();
		press(SELECT);
		press(SELECT);
		press(FIRE);
		assertEquals(7, get("mode"));
		press(SELECT);
		assertEquals(16, get("mode"));
		// The pause menu opens on its last item, Resume, so LEFT reaches Save and Exit.
		press(LEFT);
		assertEquals("Save and Exit", selected("dialogue.menu"));
		press(SELECT);
		press(SELECT);
		sleep(300);
		assertNotEquals(GameMidlet.class.getName(), midlet().getClass().getName());
	}
}
