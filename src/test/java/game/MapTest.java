/*
 * Walks the player around the week's map from the dormitory. It checks that walls stop movement
 * and that reaching each place opens that place's menu. It also checks that SELECT on the map
 * reopens the dormitory.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest
{
	/**
	 * Twelve zero fields, read as four rows of three scores.
	 */
	static final String NO_SCORES = "0#0#0#0#0#0#0#0#0#0#0#0";
	/**
	 * Score and name pairs for four scholars, highest first.
	 */
	static final String RANKING = "5500#Mary#4500#Jose#3500#Beth#2500#Luke";

	@Test
	public void thePlayerWalksStopsAtWallsAndOpensEachPlacesMenu() throws Exception
	{
		continueGame(1, 0, NO_SCORES, RANKING, "000");
		assertEquals(1, get("dialogue.mode"));
		// A limit of 999 means walking until the player stops or a menu opens.
		walk(DOWN, "posY", 999);
		assertEquals(67, get("dialogue.posY")); // the wall below the dormitory
		walk(RIGHT, "posX", 999);
		assertEquals(11, get("dialogue.mode"));
		assertEquals("DANCE STUDIO", get("dialogue.title"));
		press(BACK);
		assertEquals(1, get("dialogue.mode"));

		// SELECT also puts the player back at 81,14.
		press(SELECT); // back to the dormitory
		assertEquals(8, get("dialogue.mode"));
		assertEquals("DORMITORY", get("dialogue.title"));
		assertEquals(81, get("dialogue.posX"));
		assertEquals(14, get("dialogue.posY"));
		press(BACK);

		walk(DOWN, "posY", 999);
		walk(LEFT, "posX", 0);
		assertEquals(17, get("dialogue.posX"));
		walk(DOWN, "posY", 90);
		walk(LEFT, "posX", 0);
		assertEquals(9, get("dialogue.mode"));
		assertEquals("GYM", get("dialogue.title"));
		press(BACK);

		walk(RIGHT, "posX", 20);
		walk(DOWN, "posY", 138);
		walk(RIGHT, "posX", 104);
		walk(DOWN, "posY", 999);
		assertEquals(10, get("dialogue.mode"));
		assertEquals("RECORDING STUDIO", get("dialogue.title"));
	}
}
