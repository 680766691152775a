package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The game started by MicroEmulator, headless, in this JVM: keys go in through the
 * emulator's display, the game's state comes out through reflection and its records.
 */
public final class Phone
{
	/**
	 * Soft and direction key codes as this emulator passes them. Digits, star and pound are passed
	 * as their characters, which equal the Canvas KEY_ codes.
	 */
	public static final int SELECT = -6, BACK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, CLEAR = -8;

	private static Common emulator;

	/** Starts the game with no saved records. */
	public static void fresh() throws Exception
	{
		if (emulator != null)
		{
			String[] stores = RecordStore.listRecordStores();
			for (int i = 0; stores != null && i < stores.length; i++)
			{
				RecordStore.deleteRecordStore(stores[i]);
			}
		}
		restart();
	}

	/** Starts the game again, keeping its records, and waits for the main menu. */
	public static void restart() throws Exception
	{
		if (emulator == null)
		{
			// The emulator starts once per JVM; later starts reuse it.
			Headless.main(new String[] { "game.GameMidlet" });
			emulator = (Common) MIDletBridge.getMicroEmulator();
		}
		else
		{
			emulator.initMIDlet(true);
		}
		// Mode 3 is the main menu.
		waitFor("mode", 3);
	}

	public static MIDlet midlet()
	{
		return MIDletBridge.getCurrentMIDlet();
	}

	public static Canvas canvas()
	{
		return (Canvas) Display.getDisplay(midlet()).getCurrent();
	}

	/** Presses and releases a key as the player does, then lets the game run a little. */
	public static void press(int keyCode)
	{
		hold(keyCode, 60);
	}

	public static void hold(int keyCode, long millis)
	{
		Canvas canvas = canvas();
		// Waits until the game takes keys again, since a key sent earlier can be lost.
		waitFor(canvas, "keysEnabled", Boolean.TRUE);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		sleep(millis);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		// The pause after release lets the game handle the key before the next one.
		sleep(60);
		waitFor(canvas, "keysEnabled", Boolean.TRUE);
	}

	public static void keys(String digits)
	{
		for (int i = 0; i < digits.length(); i++)
		{
			// A character passed as an int gives its code: '5' is Canvas.KEY_NUM5.
			press(digits.charAt(i));
		}
	}

	/** The text a menu shows: "mainMenu", "dialogue.menu". */
	public static String selected(String menu)
	{
		Object area = get(menu);
		return (String) ((java.util.Vector) field(area, "texts")).elementAt(((Integer) field(area, "selectedIndex")).intValue());
	}

	/** Holds a direction key on the map until the player's "posX" or "posY" passes the limit, or stops. */
	public static void walk(int keyCode, String axis, int limit)
	{
		waitFor(canvas(), "keysEnabled", Boolean.TRUE);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
		// UP and LEFT lower the position, so the sign flips the comparison. For example, LEFT to
		// limit 0 stops once posX is 0 or less.
		int sign = keyCode == UP || keyCode == LEFT ? -1 : 1;
		Object map = get("dialogue");
		int last = -1, still = 0;
		// Gives up after 10 seconds, or after 10 reads with no movement, which means a wall.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && still < 10; sleep(2))
		{
			int now = ((Integer) field(map, axis)).intValue();
			// A mode other than 1 means a place's menu has opened and the map no longer moves.
			if (now * sign >= limit * sign || ((Integer) field(map, "mode")).intValue() != 1)
			{
				break;
			}
			still = now == last ? still + 1 : 0;
			last = now;
		}
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
		sleep(60);
	}

	/** Walks from the dormitory to the gym, whose menu opens there. */
	public static void toGym()
	{
		walk(DOWN, "posY", 999);
		walk(LEFT, "posX", 0);
		walk(DOWN, "posY", 90);
		walk(LEFT, "posX", 0);
	}

	public static void toRecordingStudio()
	{
		walk(DOWN, "posY", 999);
		walk(LEFT, "posX", 0);
		walk(DOWN, "posY", 138);
		walk(RIGHT, "posX", 104);
		walk(DOWN, "posY", 999);
	}

	public static void toDanceStudio()
	{
		walk(DOWN, "posY", 999);
		walk(RIGHT, "posX", 999);
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			// Turns the interrupt into an unchecked exception so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** A field of the canvas, or of an object reached through it: "dialogue.mode". */
	public static Object get(String path)
	{
		Object target = canvas();
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length; i++)
		{
			target = field(target, names[i]);
		}
		return target;
	}

	public static Object field(Object target, String name)
	{
		try
		{
			// getDeclaredField sees one class only, so superclasses are searched in turn.
			for (Class c = target.getClass(); c != null; c = c.getSuperclass())
			{
				try
				{
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.get(target);
				}
				catch (NoSuchFieldException e)
				{
				}
			}
			throw new IllegalArgumentException(name);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
	}

	public static Object call(Object target, String name) throws Exception
	{
		// Finds only methods with no arguments declared on the class itself.
		Method m = target.getClass().getDeclaredMethod(name, new Class[0]);
		m.setAccessible(true);
		return m.invoke(target, new Object[0]);
	}

	public static void waitFor(String path, Object value)
	{
		waitFor(null, path, value);
	}

	/** Waits up to 20 seconds for a field to hold the value. */
	public static void waitFor(Object target, String path, Object value)
	{
		Object now = null;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; sleep(20))
		{
			try
			{
				// Failures are retried, such as a null part while the screen changes, and the last
				// one goes into the message.
				now = target == null ? get(path) : field(target, path);
				if (value.equals(now))
				{
					// Gives the game a moment to finish the step that set the value.
					sleep(30);
					return;
				}
			}
			catch (RuntimeException e)
			{
				now = e;
			}
		}
		throw new AssertionError(path + " is " + now + ", not " + value);
	}

	/**
	 * Writes the records of a saved game, as the game saves them, starts the game again
	 * and continues it: the map of that week, or the week's scores after a performance.
	 */
	public static void continueGame(int difficulty, int week, String scores, String ranking, String done) throws Exception
	{
		fresh();
		saveRecord("RMSKSG", "1");
		saveRecord("RMSKPN", "Zoe");
		saveRecord("RMSKPD", String.valueOf(difficulty));
		saveRecord("RMSKPC", "1");
		saveRecord("RMSKPS", "5");
		saveRecord("RMSKPV", "5");
		saveRecord("RMSKPT", "5");
		saveRecord("RMSKGS", String.valueOf(week));
		saveRecord("RMSKCSL", scores);
		saveRecord("RMSKNPCI", ranking);
		for (int i = 0; i < 3; i++)
		{
			// One character of done per store, RMSKDSM1 to RMSKDSM3.
			saveRecord("RMSKDSM" + (i + 1), done.substring(i, i + 1));
		}
		restart();
		// SELECT picks Continue, which leads to mode 5.
		press(SELECT);
		waitFor("mode", 5);
	}

	/** The last record of a record store, as text, or null where there is none. */
	public static String record(String name) throws Exception
	{
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
		{
			if (stores[i].equals(name))
			{
				RecordStore store = RecordStore.openRecordStore(name, false);
				try
				{
					// getNextRecordID() - 1 is the id of the newest record.
					return new String(store.getRecord(store.getNextRecordID() - 1));
				}
				finally
				{
					store.closeRecordStore();
				}
			}
		}
		return null;
	}

	public static void saveRecord(String name, String text) throws Exception
	{
		try
		{
			// Deleting first leaves exactly one record. The failure when there is no store is
			// ignored.
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception e)
		{
		}
		RecordStore store = RecordStore.openRecordStore(name, true);
		store.addRecord(text.getBytes(), 0, text.length());
		store.closeRecordStore();
	}
}
