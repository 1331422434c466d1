/*
 * Draws the letter screens of a round over a blue fill shifted by WordGame.scrollX: a grid of
 * LetterPool's alphabet with a blinking cursor at row and column, the word with its opened
 * letters, and rows of letter cells. load sizes the grid from the alphabet and the board font and
 * must run before any paint; reset puts the cursor back on the first letter. Every screen starts
 * with the wrapped title and draws below it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The alphabet grid on which the player picks a letter (state 6) and types the word (state 8),
 * the word view (states 17 and 18) and the supergame's chosen letters.
 */
public final class LetterGrid {

	public static int row;

	public static int column;

	public static int columns = 6;

	// size of the grid
	public static int width;

	public static int height;

	/**
	 * Set once the word view has been drawn.
	 */
	public static boolean ready;

	// the blinking of the cursor
	public static AnimatedSprite cursorAnim;

	private static String title = "";

	private static int cell;

	public static void load() {
		cursorAnim = new AnimatedSprite(2, 4);
		cell = WordGame.tvBoardFont.lineHeight + 4;
		width = columns * cell;
		// Rows are rounded up: 33 letters in 6 columns take (33 + 5) / 6 = 6 rows, and with a
		// 12-pixel font each cell is 16, giving a grid 96 by 96. LetterPool's alphabet must be set
		// before load.
		height = (LetterPool.letters.length() + columns - 1) / columns * cell;
		title = WordGame.authorName;
	}

	public static void unload() {
		cursorAnim = null;
	}

	public static void reset() {
		row = 0;
		column = 0;
		ready = false;
		cursorAnim.counter = 0;
	}

	public static void setTitle(String s) {
		title = s;
	}

	/**
	 * Draws the grid under the task; letters already named are left out. In word entry (state 8)
	 * the typed word is drawn below it, and in the supergame the chosen letters.
	 */
	public static void paint(Graphics g) {
		int left = -WordGame.scrollX;
		g.setColor(0x102060);
		g.fillRect(left, 0, Screen.width, Screen.height);
		int y = paintTitle(g, left);
		int x0 = left + (Screen.width - width >> 1);
		// Each paint advances the blink: with 2 frames and delay 4, the cursor shows for 4 paints
		// and hides for 4.
		boolean blink = cursorAnim.tick(true) || cursorAnim.position == 0;
		for (int i = 0; i < LetterPool.letters.length(); i++) {
			int x = x0 + i % columns * cell;
			int cy = y + i / columns * cell;
			char c = LetterPool.letters.charAt(i);
			// The guessed letter's cell is always framed, and the cursor's cell only while
			// blinking.
			if (c == WordGame.guessedLetter || i / columns == row && i % columns == column && blink) {
				g.setColor(Scene.progressColor);
				g.drawRect(x, cy, cell - 1, cell - 1);
			}
			// A letter already named leaves its cell empty, so the layout does not shift.
			if (LetterPool.available.indexOf(c) > -1)
				WordGame.tvBoardFont.drawString(g, String.valueOf(c), x + 2, cy + 2, Graphics.TOP | Graphics.LEFT);
		}
		y += height + 4;
		if (WordGame.gameState == 8)
			paintLetters(g, WordGame.typedLetters, left + (Screen.width - WordGame.typedLetters.length * cell >> 1), y);
		else if (WordGame.gameMode == 2)
			paintSmall(g, left + (Screen.width - WordGame.inviteLetters.length * cell >> 1), y);
	}

	/**
	 * The task and the word with its opened letters.
	 */
	public static void paintWord(Graphics g) {
		int left = -WordGame.scrollX;
		g.setColor(0x102060);
		g.fillRect(left, 0, Screen.width, Screen.height);
		int y = paintTitle(g, left);
		char[] word = new char[WordGame.puzzleWord.length()];
		for (int i = 0; i < word.length; i++)
			word[i] = WordGame.openedCells[0][i] ? WordGame.puzzleWord.charAt(i) : 0;
		paintLetters(g, word, left + (Screen.width - word.length * cell >> 1), y);
		ready = true;
	}

	/**
	 * The supergame's chosen letters; the slot being filled is marked.
	 */
	public static void paintSmall(Graphics g, int x, int y) {
		paintLetters(g, WordGame.inviteLetters, x, y);
	}

	public static void paintCursor(Graphics g, int x, int y) {
		// Shares cursorAnim with the grid, so each call also advances the same blink.
		if (cursorAnim.tick(true) || cursorAnim.position == 0) {
			g.setColor(Scene.progressColor);
			g.fillRect(x, y, Scene.cellWidth, 3);
		}
	}

	private static int paintTitle(Graphics g, int left) {
		Vector lines = WordGame.textFont.wrap(title == null ? "" : title, Screen.width - 8);
		for (int i = 0; i < lines.size(); i++)
			WordGame.textFont.drawString(g, (String) lines.elementAt(i), left + 4, 4 + i * WordGame.textFont.lineHeight,
					Graphics.TOP | Graphics.LEFT);
		// The returned y is the first free row: two lines of a 10-pixel font give 28.
		return 8 + lines.size() * WordGame.textFont.lineHeight;
	}

	/**
	 * A row of cells; a zero letter is an empty cell, and the cell at WordGame.cursorPos is marked.
	 */
	private static void paintLetters(Graphics g, char[] letters, int x, int y) {
		for (int i = 0; i < letters.length; i++) {
			g.setColor(i == WordGame.cursorPos ? Scene.progressColor : 0xFFFFFF);
			g.drawRect(x + i * cell, y, cell - 1, cell - 1);
			if (letters[i] != 0)
				WordGame.tvBoardFont.drawString(g, String.valueOf(letters[i]), x + i * cell + 2, y + 2,
						Graphics.TOP | Graphics.LEFT);
		}
	}
}
