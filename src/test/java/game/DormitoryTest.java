/*
 * Checks the dormitory menu from a continued game. It covers the status text built from saved
 * scores, the instructions, the controls and sound items and their saved records, and Back. It
 * also checks that Save and Quit and Save and Exit each need a second press.
 */
package game;

import static game.MapTest.*;
import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class DormitoryTest
{
	/**
	 * Opens the dormitory menu, then steps right until the named item is selected.
	 */
	private static void dormitory(String item)
	{
		press(SELECT);
		assertEquals(8, get("dialogue.mode"));
		while (!item.equals(selected("dialogue.menu")))
		{
			press(RIGHT);
		}
	}

	@Test
	public void statusInstructionsControlsSoundAndBack() throws Exception
	{
		// Of the twelve saved fields, 300 at position 6 and 200 at position 9 show as last week's
		// SING and GYM. They add up to the TOTAL of 500.
		continueGame(1, 1, "0#0#0#0#0#0#300#0#0#200#0#0", RANKING, "000");
		dormitory("Status");
		press(SELECT);
		assertEquals(2, get("dialogue.mode"));
		assertEquals("\nWeek 2 Scores\nGYM: 0\nSING: 0\nDANCE: 0\nCombo: 0\nSubtotal: 0\n\nTOTAL: 500\n\nOther Scholars\n"
				+ "Mary: 5500\nJose: 4500\nBeth: 3500\n\nWeek 1 Scores\nGYM: 200\nSING: 300\nDANCE: 0\nCombo: 0\nSubtotal: 500\n",
				get("dialogue.dialog.title"));
		press(BACK);
		assertEquals(8, get("dialogue.mode"));
		assertEquals("Status", selected("dialogue.menu"));

		press(RIGHT);
		press(SELECT);
		assertEquals(3, get("dialogue.mode"));
		assertTrue(((String) get("dialogue.dialog.title")).startsWith("Welcome to the Academy!"));
		press(BACK);
		assertEquals("Instructions", selected("dialogue.menu"));

		press(RIGHT);
		// Selecting the controls item moves it to the next label and saves "1".
		press(SELECT);
		assertEquals("Controls: Nokia 3650", selected("dialogue.menu"));
		assertEquals("1", record("CONTROLS"));
		press(RIGHT);
		press(SELECT);
		assertEquals("Sound: Off", selected("dialogue.menu"));
		assertEquals("0", record("SOUND"));

		// Three steps right from the sound item reach Back.
		press(RIGHT);
		press(RIGHT);
		press(RIGHT);
		assertEquals("Back", selected("dialogue.menu"));
		press(SELECT);
		assertEquals(1, get("dialogue.mode"));
	}

	@Test
	public void saveAndQuitConfirmsThenOffersContinueAndSaveAndExitEndsTheMidlet() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "000");
		dormitory("Save and Quit");
		press(SELECT);
		// The first SELECT only arms the confirmation; the second carries it out.
		assertEquals(Boolean.TRUE, get("dialogue.confirmPending"));
		press(SELECT);
		waitFor("mode", 3);
		assertEquals("Continue", selected("mainMenu"));

		press(SELECT);
		waitFor("mode", 5);
		dormitory("Save and Exit");
		press(SELECT);
		// The midlet is still the game after the first press of Save and Exit; the second press
		// ends it.
		assertEquals(GameMidlet.class.getName(), midlet().getClass().getName());
		press(SELECT);
		sleep(300);
		assertNotEquals(GameMidlet.class.getName(), midlet().getClass().getName());
	}
}
