/*
 * Loads and caches game resources and offers small helpers. loadResourceList reads a text manifest
 * through getString and registers images in imageCache, sounds in the shared SoundPlayer, and
 * bitmap fonts. loadTextTable fills textTable, which getString checks before any bytes. Bytes come
 * from a record store of the same name if one exists, else from the JAR, and saveRecord writes
 * them back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceUtils {
	private static Random random = new Random();
	private static SoundPlayer soundManager = null;
	private static Hashtable imageCache;
	/**
	 * Fallback key prefix: with the default value, getString retries key "x" as "E_x"; resetPrefix
	 * changes it.
	 */
	private static char prefix = 'E';
	private static Hashtable fonts = new Hashtable();
	private static String dataMarker = "DATA:";
	private static String endMarker = "ENDDATA:";
	private static Hashtable textTable;

	static {
		// a timer is created at class load but never kept
		new Timer();
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Exception _ex) {
		}
	}

	/**
	 * Sleeps for target minus start milliseconds, or for 1 ms when that is zero or negative, so
	 * the call always sleeps; target 1000 and start 970 sleep 30 ms.
	 */
	public static void sleepRemaining(long target, long start) {
		long diff = target - start;
		if (diff > 0L) {
			sleep(diff);
		} else {
			sleep(1L);
		}
	}

	public static boolean hasFlag(int value, int flag) {
		if ((value & flag) == flag) {
			return true;
		}
		return false;
	}

	/**
	 * The result runs from lower up to but not including upper; equal bounds return lower because
	 * randomInt(0) returns 0.
	 */
	public static int randomInRange(int lower, int upper) {
		int r = randomInt(upper - lower);
		return r + lower;
	}

	public static int randomInt(int upper) {
		if (upper == 0) {
			return 0;
		}
		return Math.abs(random.nextInt()) % upper;
	}

	public static void setSoundManager(SoundPlayer player) {
		soundManager = player;
	}

	/**
	 * Does nothing without a sound manager; disabling also resets its mode to 0.
	 */
	public static void setSoundEnabled(boolean value) {
		if (soundManager != null) {
			soundManager.enabled = value;
			if (!value) {
				soundManager.mode = 0;
			}
		}
	}

	public static boolean isSoundEnabled() {
		if (soundManager != null) {
			return soundManager.enabled;
		}
		return false;
	}

	private static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return image;
	}

	/**
	 * The entry holds path, width, height, a 1/0 loaded flag and the Image; with autoLoad false
	 * the image slot stays null. The image is loaded before the duplicate-key check, so a repeated
	 * key still loads before it throws.
	 */
	private static void registerImage(String key, String path, int width,
			int height, boolean autoLoad) {
		Object[] data = new Object[5];
		data[0] = path;
		data[1] = new Integer(width);
		data[2] = new Integer(height);
		if (autoLoad) {
			data[4] = loadImage(path);
			data[3] = new Integer(1);
		} else {
			data[3] = new Integer(0);
		}
		if (imageCache == null) {
			imageCache = new Hashtable();
		}
		if (imageCache.get(key) != null) {
			throw new RuntimeException("Key already used");
		}
		imageCache.put(key, data);
	}

	/**
	 * Throws when the key is unknown or its image slot is null, which covers failed loads and
	 * entries registered without autoLoad.
	 */
	public static Image getImage(String key) {
		Object[] data = (Object[]) imageCache.get(key);
		if (data != null && data[4] != null) {
			return (Image) data[4];
		}
		throw new RuntimeException(new StringBuffer()
				.append("Unable to find key: ").append(key).toString());
	}

	/**
	 * A record store with this name takes precedence over the JAR resource; every failure is
	 * swallowed and yields null.
	 */
	public static byte[] loadBytes(String path) {
		byte[] bytes = null;
		try {
			bytes = readRecord(path);
			if (bytes != null) {
				return bytes;
			}
		} catch (Exception _ex) {
		}
		try {
			bytes = readResource(path);
			if (bytes == null) {
				return null;
			}
			return bytes;
		} catch (Exception _ex) {
		}
		return null;
	}

	/**
	 * For key "menu" with prefix 'E', the lookup order is textTable "menu", textTable "E_menu",
	 * bytes for "menu", then bytes for "E_menu". A null from loadBytes makes the String
	 * constructor throw, which triggers the last step; a failure there propagates.
	 */
	public static String getString(String key) {
		if (textTable != null) {
			Object obj = textTable.get(key);
			if (obj != null) {
				return (String) obj;
			}
			obj = textTable.get(new StringBuffer(String.valueOf(prefix))
					.append("_").append(key).toString());
			if (obj != null) {
				return (String) obj;
			}
		}
		try {
			return new String(loadBytes(key));
		} catch (Exception _ex) {
			return new String(loadBytes(new StringBuffer().append(prefix)
					.append("_").append(key).toString()));
		}
	}

	public static void resetPrefix(char c) {
		prefix = c;
	}

	/**
	 * Prepends "/" so the name resolves from the JAR root, and an empty path fails at charAt. Any
	 * read failure, including a missing resource, becomes a RuntimeException, which loadBytes
	 * turns into null.
	 */
	private static byte[] readResource(String path) {
		if (path.charAt(0) != '/') {
			path = new StringBuffer().append("/").append(path).toString();
		}
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		byte[] buffer = null;
		try {
			is = path.getClass().getResourceAsStream(path);
			baos = new ByteArrayOutputStream();
			int c = 0;
			while ((c = is.read()) != -1) {
				baos.write(c);
			}
			buffer = baos.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(new StringBuffer()
					.append("Unable to read from JAR: ").append(path)
					.toString());
		} finally {
			try {
				baos.close();
				is.close();
			} catch (Exception _ex) {
			}
		}
		return buffer;
	}

	/**
	 * Deletes any existing store first, so the store ends up holding only this record and
	 * readRecord returns it.
	 */
	public static void saveRecord(String path, byte[] data) {
		RecordStore rs = null;
		try {
			if (recordStoreExists(path)) {
				try {
					RecordStore.deleteRecordStore(path);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			rs = RecordStore.openRecordStore(path, true);
			rs.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			throw new RuntimeException(new StringBuffer()
					.append("RecordStoreException: ").append(e.getMessage())
					.toString());
		} finally {
			closeStore(rs);
		}
	}

	private static void closeStore(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception _ex) {
				throw new RuntimeException("Unable to close RecordStore");
			}
		}
	}

	/**
	 * Returns the last record the enumeration yields, or null when the store is absent or empty.
	 */
	private static byte[] readRecord(String path) {
		RecordStore rs = null;
		try {
			if (!recordStoreExists(path)) {
				return null;
			}
			rs = RecordStore.openRecordStore(path, false);
			byte[] data = null;
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				data = re.nextRecord();
			}
			re.destroy();
			sleep(100L);
			return data;
		} catch (RecordStoreException e) {
			throw new RuntimeException(new StringBuffer()
					.append("Unable to read from RMS: ").append(path)
					.toString());
		} finally {
			closeStore(rs);
		}
	}

	public static boolean recordStoreExists(String name) {
		try {
			String[] list = RecordStore.listRecordStores();
			if (list == null) {
				return false;
			}
			for (int i = 0; i < list.length; i++) {
				if (list[i].equals(name)) {
					return true;
				}
			}
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Segments are trimmed, and an empty segment between separators becomes a single space, while
	 * a trailing separator adds nothing: "a,,b," yields "a", " ", "b".
	 */
	public static Vector splitString(String source, char c) {
		Vector lines = new Vector();
		int startIndex = 0;
		int index = source.indexOf(c);
		while (index != -1) {
			if (index - startIndex < 1) {
				lines.addElement(" ");
			} else {
				String line = source.substring(startIndex, index).trim();
				lines.addElement(line);
			}
			startIndex = index + 1;
			index = source.indexOf(c, startIndex);
		}
		if (startIndex != source.length()) {
			lines.addElement(source.substring(startIndex, source.length())
					.trim());
		}
		return lines;
	}

	/**
	 * Each piece after the first keeps its leading space, and that space counts toward the width;
	 * a piece that does not fit starts a new line, trimmed. At 5 px per character and width 30,
	 * "aa bb cc" measures 10, then 25, then 40, which is over 30, giving "aa bb" and "cc". An
	 * empty source gives no line, but the " " placeholder from splitString gives one, so blank
	 * lines survive.
	 */
	private static Vector wrapText(String source, Font font, int width) {
		Vector lines = new Vector();
		int startIndex = 0;
		int index = source.indexOf(" ");
		int length = 0;
		StringBuffer buffer = new StringBuffer();
		while (index != -1) {
			String line = source.substring(startIndex, index);
			int length2 = font.stringWidth(line);
			if (length + length2 <= width) {
				buffer.append(line);
				length += length2;
			} else {
				lines.addElement(buffer.toString());
				buffer = new StringBuffer();
				buffer.append(line.trim());
				length = length2;
			}
			startIndex = index;
			index = source.indexOf(" ", startIndex + 1);
		}
		if (startIndex != source.length()) {
			String line = source.substring(startIndex, source.length());
			if (length + font.stringWidth(line) <= width) {
				buffer.append(line);
				lines.addElement(buffer.toString());
			} else {
				lines.addElement(buffer.toString());
				buffer = new StringBuffer();
				buffer.append(line.trim());
				lines.addElement(buffer.toString());
			}
		}
		return lines;
	}

	public static Vector wrapLines(String source, Font font, int width) {
		Vector wrapped = new Vector();
		Vector lines = splitString(source, '\n');
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			Vector breaks = wrapText(line, font, width);
			for (int j = 0; j < breaks.size(); j++) {
				wrapped.addElement(breaks.elementAt(j));
			}
		}
		return wrapped;
	}

	/**
	 * Manifest lines read "key: value" under the headers IMAGES:, IMAGE_MAPPING:, SOUNDS: and
	 * FONTS:. Lines before any header count as images, and lines starting with % are dropped. A
	 * non-blank line without a colon makes substring throw.
	 */
	public static void loadResourceList(String path) {
		String s = getString(path);
		Vector lines = splitString(s, '\n');
		lines = removeComments(lines);
		int size = lines.size();
		int sequence = 0;
		for (int i = 0; i < size; i++) {
			String line = (String) lines.elementAt(i);
			if (line.startsWith("IMAGES:")) {
				sequence = 0;
			} else if (line.startsWith("IMAGE_MAPPING:")) {
				sequence = 0;
			} else if (line.startsWith("SOUNDS:")) {
				sequence = 2;
				if (soundManager == null) {
					throw new NullPointerException(
							"SoundManager has not been set.");
				}
			} else if (line.startsWith("FONTS:")) {
				sequence = 3;
			} else if (!line.trim().equals("")) {
				String key = line.substring(0, line.indexOf(":")).trim();
				String data = line.substring(line.indexOf(":") + 1).trim();
				String path1 = null;
				int width = 1;
				int height = 1;
				Vector tokens = splitString(data, ',');
				switch (sequence) {
				case 0:
				case 1:
					// An image value is "path" or "path,width,height"; a bare path leaves width
					// and height at 1.
					if (tokens.size() > 1) {
						width = Integer.parseInt((String) tokens.elementAt(1));
						height = Integer.parseInt((String) tokens.elementAt(2));
					}
					registerImage(key, (String) tokens.elementAt(0), width,
							height, sequence == 0);
					break;
				case 2:
					path1 = (String) tokens.elementAt(0);
					String format = (String) tokens.elementAt(1);
					registerSound(key, path1, format);
					break;
				case 3:
					// A font value is "imageKey,width,hSpace,vSpace", and its image must already
					// be registered under imageKey, so FONTS must follow the images it uses.
					String imageKey = (String) tokens.elementAt(0);
					int fontWidth = Integer.parseInt((String) tokens
							.elementAt(1));
					int horizontalSpace = Integer.parseInt((String) tokens
							.elementAt(2));
					int verticalSpace = Integer.parseInt((String) tokens
							.elementAt(3));
					// fonts are stored under their image key
					registerFont(imageKey, imageKey, horizontalSpace,
							verticalSpace, fontWidth);
				}
			}
		}
	}

	/**
	 * FORMAT_WAV maps to type 5, FORMAT_TONE to 1 and anything else to 0. If the bytes fail to
	 * load, Hashtable.put rejects the null and the exception is swallowed, so the key is missing
	 * from both tables.
	 */
	private static void registerSound(String key, String path, String format) {
		if (soundManager != null) {
			try {
				soundManager.sounds.put(key, loadBytes(path));
				int type = 0;
				if (format.equals("FORMAT_WAV")) {
					type = 5;
				} else if (format.equals("FORMAT_TONE")) {
					type = 1;
				}
				soundManager.soundTypes.put(key, new Integer(type));
			} catch (Exception _ex) {
			}
		}
	}

	/**
	 * FontSpec takes the width before the spacings. getImage throws for an unknown image before
	 * the key checks run.
	 */
	private static void registerFont(String key, String path,
			int horizontalSpace, int verticalSpace, int fontWidth) {
		FontSpec font = new FontSpec(getImage(path), fontWidth,
				horizontalSpace, verticalSpace);
		if (key == null) {
			throw new RuntimeException("Key cannot be null");
		}
		Object obj = fonts.get(key);
		if (obj != null) {
			throw new RuntimeException("Key already used");
		}
		fonts.put(key, font);
	}

	private static Vector removeComments(Vector lines) {
		Vector v = new Vector();
		int size = lines.size();
		for (int i = 0; i < size; i++) {
			String line = ((String) lines.elementAt(i)).trim();
			if (!line.startsWith("%")) {
				v.addElement(line);
			}
		}
		return v;
	}

	/**
	 * A text block runs from a "DATA: key" line to "ENDDATA:", and its lines are joined with
	 * newlines: "DATA: hi", "Hello", "World", "ENDDATA:" stores "Hello\nWorld" under "hi". Lines
	 * outside blocks are ignored, each ENDDATA: needs an open block, and a repeated key replaces
	 * the earlier text.
	 */
	public static void loadTextTable(String fileName) {
		if (textTable == null) {
			textTable = new Hashtable();
		}
		String s = getString(fileName);
		Vector lines = splitString(s, '\n');
		lines = removeComments(lines);
		int size = lines.size();
		StringBuffer buffer = null;
		String key = "";
		int lineCount = 0;
		for (int i = 0; i < size; i++) {
			String line = (String) lines.elementAt(i);
			if (line.startsWith(dataMarker)) {
				buffer = new StringBuffer();
				key = line.substring(line.indexOf(":") + 1).trim();
				lineCount = 0;
			} else if (line.startsWith(endMarker)) {
				textTable.put(key, buffer.toString());
				buffer = null;
			} else if (buffer != null) {
				lineCount++;
				if (lineCount > 1) {
					buffer.append('\n');
				}
				buffer.append(line);
			}
		}
	}

	/**
	 * Returns null for an unknown key; loadTextTable must have run first.
	 */
	public static String getText(String key) {
		return (String) textTable.get(key);
	}

	/**
	 * On each axis where the chunk is larger than the area, moves the origin by half the excess,
	 * then clips to the area from the new origin; a 240-wide chunk in a 176-wide area shifts by
	 * 32. The translation stays on g for later drawing.
	 */
	public static void clipCentered(Graphics g, int chunkWidth,
			int chunkHeight, int areaWidth, int areaHeight) {
		if (chunkWidth > areaWidth) {
			g.translate((chunkWidth - areaWidth) / 2, 0);
		}
		if (chunkHeight > areaHeight) {
			g.translate(0, (chunkHeight - areaHeight) / 2);
		}
		g.setClip(0, 0, areaWidth, areaHeight);
	}
}
