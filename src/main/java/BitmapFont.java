/*
 * Draws text from one strip image of equal-width glyphs described by a text file, and measures
 * text by counting characters times the glyph width. wrap measures with stringWidth, so its line
 * breaks follow the same fixed width that drawing uses. Until load has found the image, drawString
 * draws nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * A font drawn from its folder's image font.png, where glyph i of the character list is the cell
 * at x = i * WIDTH. The folder's font.txt gives WIDTH, HEIGHT and CHARS.
 */
public final class BitmapFont {

	public int lineHeight;

	private int glyphWidth;

	private String chars = "";

	private Image image;

	public void load(MIDlet midlet, String dir) {
		try {
			TextBundle data = new TextBundle(new StringBuffer().append(dir).append("font.txt").toString(), true, 1);
			glyphWidth = data.getInt("WIDTH", 6);
			lineHeight = data.getInt("HEIGHT", 10);
			chars = data.getString("CHARS");
			image = Image.createImage(new StringBuffer().append(dir).append("font.png").toString());
		} catch (Exception exception) {
			// Without its image the font still measures text, and draws nothing.
			image = null;
		}
	}

	public void unload() {
		image = null;
	}

	public int getHeight() {
		return lineHeight;
	}

	public int stringWidth(String s) {
		// Every character counts as one glyph, even one missing from CHARS: with WIDTH 6, "ABC" is
		// 18 pixels wide.
		return s.length() * glyphWidth;
	}

	/**
	 * The anchor is that of Graphics.drawString; HCENTER and RIGHT move x, and the top is y.
	 */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			x -= stringWidth(s) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= stringWidth(s);
		for (int i = 0; i < s.length(); i++) {
			// A character not in CHARS draws nothing but still takes its cell, so the following
			// glyphs stay in place.
			int glyph = chars.indexOf(s.charAt(i));
			if (glyph >= 0 && image != null)
				g.drawRegion(image, glyph * glyphWidth, 0, glyphWidth, lineHeight, 0, x + i * glyphWidth, y,
						Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Breaks s into lines no wider than width, at spaces and at line breaks. A word longer than a
	 * line stands alone on its line.
	 */
	public Vector wrap(String s, int width) {
		Vector lines = new Vector();
		String[] paragraphs = TextBundle.splitBy(s, '\n');
		for (int p = 0; p < paragraphs.length; p++) {
			String[] words = TextBundle.splitBy(paragraphs[p], ' ');
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < words.length; i++) {
				// With width 60 and glyph width 6, "HELLO BIG WORLD" gives "HELLO BIG" (54 pixels)
				// and "WORLD", since adding WORLD would make 90. The check needs a non-empty line,
				// so a word wider than the line is still appended to an empty line.
				if (line.length() > 0 && stringWidth(line.toString() + " " + words[i]) > width) {
					lines.addElement(line.toString());
					line.setLength(0);
				}
				if (line.length() > 0)
					line.append(' ');
				line.append(words[i]);
			}
			// Each paragraph closes with its own last line, so a line break always starts a new
			// line.
			lines.addElement(line.toString());
		}
		return lines;
	}
}
