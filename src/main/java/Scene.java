/*
 * Draws the studio background behind a round over a horizontal span chosen by layout. It also
 * holds the host animation and the letter-cell size read from the round's art. load must run after
 * that art is loaded and before paint, since paint draws host.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The studio behind a round. It is two screens wide: the wheel and the players at x 0 to width,
 * the board and the host's pointer at width to twice the width.
 */
public final class Scene {

	/**
	 * The host beside the wheel; state 8 is his reaction to a miss.
	 */
	public static Wheel host;

	public static int progressColor = 0xFFCC00;

	public static int cellWidth;

	public static int cellHeight;

	private static final int backColor = 0x102060;

	/**
	 * Needs the round's art (AnimatedSprite group 3) loaded.
	 */
	public static void load() {
		Sprite cell = AnimatedSprite.get(3, 3);
		cellWidth = cell.width;
		cellHeight = cell.height;
		host = new Wheel(0);
		host.x = 4;
	}

	public static void unload() {
		host = null;
	}

	/**
	 * layout: 0 the wheel side, 1 the centre (half of each side), 2 the board side, 3 the whole
	 * scene.
	 */
	public static void paint(Graphics g, int layout) {
		int w = Screen.width;
		// With a screen 240 wide, layout 1 paints 120 to 360, layout 2 paints 240 to 480 and
		// layout 3 paints 0 to 480.
		int left = layout == 0 || layout == 3 ? 0 : layout == 1 ? w >> 1 : w;
		int right = layout == 0 ? w : layout == 1 ? w + (w >> 1) : w << 1;
		g.setColor(backColor);
		g.fillRect(left, 0, right - left, Screen.height);
		Sprite back = AnimatedSprite.get(3, 6);
		if (left < w)
			back.draw(g, 0, 0);
		if (right > w)
			back.draw(g, w, 0);
		if (left < w)
			host.paint(g);
	}
}
