/*
 * Models each animated object of a round as a sprite placed by id on the two-screen scene, plus a
 * state with its AnimatedSprite. Callers set a state and poll finished. paint both draws and
 * advances the animation, so an object that is not painted does not progress. The spin data is
 * static and shared by all instances: when the wheel is painted in state 3, it moves currentSector
 * back one sector a frame until spinResult reaches spinTarget.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Every animated thing of a round, by id: 0 the host (talking, reacting), 1 the wheel, 2 the
 * marker girl who opens cells, 7 a letter cell on the board, 8 the spin-strength cursor, 9 the
 * prize box, 11 the splash. The animation runs as the thing is painted, and finished is set when
 * the animation of the current state is over.
 */
public final class Wheel {

	public int x;

	public int y;

	public int width;

	public int height;

	public boolean finished;

	// a letter cell still shows its cover
	public boolean covered = true;

	public AnimatedSprite animation;

	/**
	 * The sector under the pointer, an index into ValueTable.gridValues.
	 */
	public static int currentSector;

	// steps the last spin was given, and the steps it has made
	public static int spinTarget;

	public static int spinResult;

	// x2, plus, zero, bankrupt and prize, by -value of the sector
	private static final String[] sectorSigns = { "", "x2", "+", "0", "\u0411", "\u041F" };

	private int id;

	private int state;

	private Sprite sprite;

	public Wheel(int id) {
		this(id, 1, 0);
	}

	/**
	 * count and index place a letter cell (id 7) on the board: count cells centred on the board
	 * side of the scene, this one the index-th.
	 */
	public Wheel(int id, int count, int index) {
		this.id = id;
		int w = Screen.width;
		int h = Screen.height;
		switch (id) {
		case 0:
			sprite = AnimatedSprite.get(3, 1);
			// Places the host at the right edge of the board side, raised by one softFont line
			// above the bottom.
			x = (w << 1) - sprite.width - 4;
			y = h - sprite.height - WordGame.softFont.lineHeight;
			break;
		case 1:
			sprite = AnimatedSprite.get(3, 0);
			// Minus binds tighter than shift, so this is (w - sprite.width) / 2, which centres the
			// sprite on the wheel side.
			x = w - sprite.width >> 1;
			y = h - sprite.height - WordGame.softFont.lineHeight - 4;
			break;
		case 2:
			sprite = AnimatedSprite.get(3, 2);
			x = w - sprite.width;
			y = (h >> 2) + Scene.cellHeight + 2;
			break;
		case 7:
			sprite = AnimatedSprite.get(3, 3);
			// On a screen 240 wide with 5 cells 20 wide, the row is 100 wide and starts at 240 +
			// 70 = 310, so cell 2 sits at 350.
			x = w + (w - count * Scene.cellWidth >> 1) + index * Scene.cellWidth;
			y = h >> 2;
			break;
		case 8:
			sprite = AnimatedSprite.get(3, 5);
			x = w - sprite.width - 4;
			y = h - sprite.height - WordGame.softFont.lineHeight - 4;
			break;
		case 9:
			sprite = AnimatedSprite.get(3, 4);
			x = w - (sprite.width >> 1);
			y = h - sprite.height >> 1;
			break;
		default:
			sprite = AnimatedSprite.get(0, 0);
			x = w - sprite.width >> 1;
			y = h - sprite.height >> 1;
			break;
		}
		width = sprite.width;
		height = sprite.height;
		// Every object starts in the resting state, so finished is true at once; the splash goes
		// straight on to state 5.
		setState(1);
		if (id == 11)
			setState(5);
	}

	/**
	 * 1 rests, and counts as finished; 2 the host talks (JAKUB_REPEAT ticks); 4 the strength cursor
	 * runs; 5 opens (a cell, the box, the girl's move) or shows the splash; 8 the host reacts to a
	 * miss. Other states rest too.
	 */
	public void setState(int state) {
		this.state = state;
		finished = state == 1;
		switch (state) {
		case 2:
			animation = new AnimatedSprite(WordGame.jakubRepeat, 1);
			break;
		case 4:
			animation = new AnimatedSprite(10, 2);
			break;
		case 5:
			animation = new AnimatedSprite(id == 11 ? 30 : 6, 1);
			break;
		case 8:
			animation = new AnimatedSprite(10, 1);
			break;
		default:
			animation = new AnimatedSprite(1, 1);
			break;
		}
	}

	/**
	 * Spins the wheel strength steps, one sector down a step. With a static reel the wheel does not
	 * turn: it is finished at once and WordGame moves the sector by the steps not made.
	 */
	public void spin(int strength) {
		spinTarget = strength;
		spinResult = 0;
		state = 3;
		// Unless the reel is static, finished stays false until paint has stepped the sector
		// spinTarget times.
		finished = WordGame.staticReel;
	}

	public void paint(Graphics g) {
		// only the wheel spins: the girl's walk (state 3 too) leaves the sector where it is
		if (state == 3 && id == 1) {
			if (!finished) {
				// Steps down with wrap-around, from sector 0 to 23, so currentSector stays within
				// 0 to 23.
				setSector(currentSector == 0 ? 23 : currentSector - 1);
				// With spinTarget 5, the sector moves five times and finished is set on the fifth
				// painted frame; a target of 0 still moves it once.
				finished = ++spinResult >= spinTarget;
			}
		} else if (!finished && state != 1)
			finished = animation.tick(false);
		// An opened cell draws nothing, though its animation has already ticked above.
		if (id == 7 && !covered)
			return;
		sprite.draw(g, x, y);
		if (id == 1) {
			// the sector under the pointer: its points, or the sign of a special sector
			int value = ValueTable.gridValues[currentSector];
			// A negative value picks its sign by -value, so -1 shows x2 and -2 shows the plus
			// sign.
			WordGame.textFont.drawString(g, value > 0 ? String.valueOf(value) : sectorSigns[-value], x + (width >> 1),
					y, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public static void setSector(int sector) {
		currentSector = sector;
	}

	public static void unload() {
		spinTarget = 0;
		spinResult = 0;
	}

	public static int computeThreshold(MIDlet midlet, Hashtable table, String key, int defaultValue) {
		// Both compute methods ignore midlet and give what storedValue gives with
		// WordGame.pointsKey as the counter key.
		return storedValue(table, key, defaultValue, WordGame.pointsKey);
	}

	public static int computeLimit(MIDlet midlet, Hashtable table, String key, int defaultValue) {
		return storedValue(table, key, defaultValue, WordGame.pointsKey);
	}

	/**
	 * The value stored under key, or defaultValue when there is none. The protection check's
	 * counter under counterKey is put into the table at 0 when it is not there yet; its figure is
	 * not decoded.
	 */
	static int storedValue(Hashtable table, String key, int defaultValue, String counterKey) {
		// The counter is set to 0 only when its entry is missing or is not an Integer. A value
		// under key that is not a String, or not a number, gives defaultValue.
		if (!(table.get(counterKey) instanceof Integer))
			table.put(counterKey, new Integer(0));
		try {
			return Integer.parseInt((String) table.get(key));
		} catch (Exception exception) {
			return defaultValue;
		}
	}
}
