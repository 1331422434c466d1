/*
 * Holds one static speech box. show and append build the text from text keys and plain strings,
 * and setText wraps it and restarts the scrolling. update advances the scroll once per frame, and
 * paint draws at most four lines. The box moves with WordGame.scrollX, and its kind puts it at the
 * top or the middle of the screen.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The speech box of the host and the players. A text longer than the box scrolls by itself.
 */
public final class DialogBox {

	/**
	 * The text shown, or null when the box is hidden. It is saved with a round.
	 */
	public static String text;

	private static Vector lines = new Vector();

	// 0 a player, 1 the prize offers, 2 the host at the board, 3 the host beside the wheel
	private static int kind;

	private static int firstLine;

	private static int ticks;

	private static final int visibleLines = 4;

	/**
	 * Shows the text of key, then text, then the text of key2; any of them may be null, and all
	 * three null hide the box.
	 */
	public static void show(int kind, String key, String text, String key2) {
		DialogBox.kind = kind;
		if (key == null && text == null && key2 == null) {
			setText(null);
			return;
		}
		StringBuffer s = new StringBuffer();
		if (key != null)
			s.append(WordGame.texts.getString(key));
		if (text != null)
			s.append(text);
		if (key2 != null)
			s.append(WordGame.texts.getString(key2));
		setText(s.toString());
	}

	/**
	 * Adds the text of s when isKey, else s itself.
	 */
	public static void append(String s, boolean isKey) {
		setText(new StringBuffer().append(text == null ? "" : text).append(isKey ? WordGame.texts.getString(s) : s)
				.toString());
	}

	private static void setText(String s) {
		text = s;
		// Wrapped 12 pixels narrower than the screen so the text, drawn 2 pixels inside a frame 8
		// narrower than the screen, stays within it.
		lines = s == null ? new Vector() : WordGame.textFont.wrap(s, Screen.width - 12);
		firstLine = 0;
		// Any new text starts from its first line and a full wait.
		ticks = 0;
	}

	/**
	 * Scrolls a long text a line every 30 frames, and back to its start after the end.
	 */
	public static void update() {
		if (lines.size() > visibleLines && ++ticks >= 30) {
			ticks = 0;
			// Example with 6 lines: the first line shown goes 0, 1, 2, then back to 0, because 2 +
			// 4 is no longer below 6.
			firstLine = firstLine + visibleLines < lines.size() ? firstLine + 1 : 0;
		}
	}

	public static void paint(Graphics g) {
		if (text == null)
			return;
		BitmapFont font = WordGame.textFont;
		// A text shorter than the box gets a frame just tall enough for its lines.
		int count = Math.min(visibleLines, lines.size());
		int x = -WordGame.scrollX + 4;
		// The prize offers and the host at the board sit at the top; players and the host beside
		// the wheel sit at mid-screen.
		int y = kind == 2 || kind == 1 ? 4 : Screen.height >> 1;
		g.setColor(0xFFFFFF);
		g.fillRect(x, y, Screen.width - 8, count * font.lineHeight + 4);
		g.setColor(0);
		g.drawRect(x, y, Screen.width - 8, count * font.lineHeight + 4);
		for (int i = 0; i < count; i++)
			font.drawString(g, (String) lines.elementAt(firstLine + i), x + 2, y + 2 + i * font.lineHeight,
					Graphics.TOP | Graphics.LEFT);
	}

	public static void load() {
		setText(null);
	}

	public static void unload() {
		lines = new Vector();
	}

	public static int computeThreshold(MIDlet midlet, Hashtable table, String key, int defaultValue) {
		// Delegates to Wheel.storedValue with WordGame.coinsKey.
		return Wheel.storedValue(table, key, defaultValue, WordGame.coinsKey);
	}

	public static int computeLimit(MIDlet midlet, Hashtable table, String key, int defaultValue) {
		// Delegates to Wheel.storedValue with WordGame.coinsKey.
		return Wheel.storedValue(table, key, defaultValue, WordGame.coinsKey);
	}
}
