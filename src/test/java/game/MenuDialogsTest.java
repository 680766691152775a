/*
 * Covers the main menu's three text screens. These are the high-score lists with their confirmed
 * reset, the scrolling instructions, and the credits. Each screen's Back must return to the main
 * menu with the same item selected.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuDialogsTest
{
	private static String text()
	{
		return (String) get("dialogue.dialog.title");
	}

	@Test
	public void highScoresShowTheThreeListsResetEmptiesThemAndBackKeepsTheSelection() throws Exception
	{
		fresh();
		// Lists are saved as score and name pairs. A single space means an empty list, shown as a
		// line of underscores.
		saveRecord("RMSKLEHSL", "9000#Ann");
		saveRecord("RMSKLDHSL", "7000#Bob#6000#Cy");
		restart();
		press(RIGHT);
		press(SELECT);
		assertEquals(18, get("mode"));
		assertEquals("\nEASY\n\n1. Ann\n9000\n________\n\nAVERAGE\n________\n\nDIFFICULT\n\n1. Bob\n7000\n\n2. Cy\n6000\n", text());

		press(SELECT); // Reset asks for confirmation
		assertEquals("9000#Ann", record("RMSKLEHSL"));
		// FIRE confirms the reset, and every list record becomes a single space.
		press(FIRE);
		assertEquals(" ", record("RMSKLEHSL"));
		assertEquals(" ", record("RMSKLDHSL"));
		assertEquals("\nEASY\n________\n\nAVERAGE\n________\n\nDIFFICULT\n", text());

		press(SELECT);
		press(BACK); // takes the confirmation back
		press(BACK);
		waitFor("mode", 3);
		assertEquals("High Scores", selected("mainMenu"));
	}

	@Test
	public void instructionsScrollWithUpAndDownAndGoBack() throws Exception
	{
		fresh();
		press(RIGHT);
		press(RIGHT);
		press(SELECT);
		assertEquals(19, get("mode"));
		assertTrue(text().startsWith("Welcome to the Academy!"));
		assertEquals(Boolean.TRUE, get("dialogue.dialog.scrollable"));
		// Holding DOWN scrolls the text up, making the offset negative; UP moves it back.
		hold(DOWN, 400);
		int down = ((Integer) get("dialogue.dialog.scrollOffset")).intValue();
		assertTrue(down < -8);
		hold(UP, 300);
		assertTrue(((Integer) get("dialogue.dialog.scrollOffset")).intValue() > down);
		press(BACK);
		waitFor("mode", 3);
		assertEquals("Instructions", selected("mainMenu"));
	}

	@Test
	public void creditsShowAndGoBack() throws Exception
	{
		fresh();
		press(LEFT);
		press(LEFT);
		press(SELECT);
		assertEquals(20, get("mode"));
		assertTrue(text().startsWith("Academy\n"));
		press(BACK);
		waitFor("mode", 3);
		assertEquals("Credits", selected("mainMenu"));
	}
}
