/*
 * Keeps one static list of text items with parallel integer ids, a cursor and a screen rectangle.
 * setBounds starts a fresh list, addItem fills it, update reads KeyState once a frame to move the
 * cursor or report a press, and paint draws the items that fit. All state is static, so only one
 * list exists at a time. A caller must read pressed after update and before the next update,
 * because update resets it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The one list widget of the game: the main menu, the pause menu, the prize offers and the balance
 * packages. Up and down move the cursor, and fire presses the item under it.
 */
public final class Menu {

	public static final int noSelection = -1;

	/**
	 * Parallel to itemIds: the text at index i belongs to the id at index i, and addItem keeps
	 * both the same length.
	 */
	public static Vector items = new Vector();

	// Integer ids, one for each item
	public static Vector itemIds = new Vector();

	/**
	 * Index of the item fired in the last update, else noSelection; selectedId is that item's id.
	 */
	public static int pressed = noSelection;

	/**
	 * Unlike pressed, neither update nor clear resets it, so it keeps the last fired id until
	 * another item is fired.
	 */
	public static int selectedId = noSelection;

	public static int cursor;

	private static int x;

	private static int y;

	private static int width;

	private static int height;

	private static String title;

	// 1 centres the items, any other style puts them at the left edge
	private static int style;

	public static void reset() {
		clear();
		x = y = width = height = 0;
		title = null;
	}

	public static void clear() {
		items.removeAllElements();
		itemIds.removeAllElements();
		cursor = 0;
		pressed = noSelection;
	}

	/**
	 * Places a new, empty list; title may be null.
	 */
	public static void setBounds(int x, int y, int width, int height, String title, int style) {
		clear();
		Menu.x = x;
		Menu.y = y;
		Menu.width = width;
		Menu.height = height;
		Menu.title = title;
		Menu.style = style;
	}

	public static void addItem(String text, int id) {
		items.addElement(text);
		itemIds.addElement(new Integer(id));
	}

	public static void update() {
		pressed = noSelection;
		if (items.size() == 0)
			return;
		if (KeyState.upHeld) {
			// Adding size - 1 before the modulo wraps from the top without going negative: with 5
			// items, cursor 0 becomes (0 + 4) % 5 = 4. Clearing the keys after each move makes a
			// held key move the cursor once, not once a frame.
			cursor = (cursor + items.size() - 1) % items.size();
			KeyState.clearKeys();
		}
		if (KeyState.downHeld) {
			cursor = (cursor + 1) % items.size();
			KeyState.clearKeys();
		}
		if (KeyState.fireHeld) {
			pressed = cursor;
			selectedId = ((Integer) itemIds.elementAt(cursor)).intValue();
			KeyState.clearKeys();
		}
	}

	public static void paint(Graphics g) {
		BitmapFont font = WordGame.tvBoardFont;
		int line = font.lineHeight + 5;
		int top = y;
		if (title != null) {
			font.drawString(g, title, x + (width >> 1), top, Graphics.TOP | Graphics.HCENTER);
			top += line;
		}
		// Only the items that fit are shown, scrolled so that the cursor stays visible.
		int visible = Math.max(1, (height - (top - y)) / line);
		// At least one line is always shown. With room for 3 lines and the cursor at 5, first is
		// 3, so items 3 to 5 are drawn and the cursor sits on the last line.
		int first = cursor < visible ? 0 : cursor - visible + 1;
		for (int i = first; i < items.size() && i < first + visible; i++) {
			String text = (String) items.elementAt(i);
			int itemY = top + (i - first) * line;
			if (i == cursor) {
				g.setColor(Scene.progressColor);
				g.fillRect(x, itemY, width, line);
			}
			if (style == 1)
				font.drawString(g, text, x + (width >> 1), itemY + 2, Graphics.TOP | Graphics.HCENTER);
			else
				font.drawString(g, text, x + 2, itemY + 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The about text given by the protection check's server key. That text is hidden in the
	 * original data and is not decoded here, so there is none: the callers then show ABOUTTEXT.
	 */
	public static String[] fetchInfo(String key, int code, boolean flag) {
		return null;
	}
}
