/*
 * Keeps the game's sprites in static groups that are loaded and dropped as a whole, and gives each
 * animation object its own frame count. load builds a group from its file list, and loadAvatars
 * builds one from avatar codes and keeps those codes so drawAvatar can find a sprite by code. get
 * hands out sprites by index, and tick is called once per shown frame to advance position after
 * delay calls.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The art of the game by group (0 the splash, 2 the avatars of a round, 3 the round's scene), and
 * one animation: position is the frame shown, counter the ticks it has been shown.
 */
public final class AnimatedSprite {

	private static final String[][] groupFiles = { { "/img/splash" }, {}, {},
			{ "/img/wheel", "/img/host", "/img/girl", "/img/cell", "/img/box", "/img/bar", "/img/scene" } };

	private static Sprite[][] groups = new Sprite[4][];

	// avatar codes of group 2, in the order of its sprites
	private static int[] avatarCodes = new int[0];

	public int position;

	public int counter;

	private int frames;

	private int delay;

	public AnimatedSprite(int frames, int delay) {
		this.frames = frames;
		this.delay = delay;
	}

	/**
	 * Shows the next tick; true once the last frame has been shown for its time. A looping
	 * animation then starts again from frame 0.
	 */
	public boolean tick(boolean loop) {
		// Example with 2 frames and delay 4: calls 1 to 3 keep frame 0, call 4 moves to frame 1,
		// and call 8 finds the last frame done, returns true and with loop goes back to frame 0.
		// Without loop the position stays on the last frame, and every delay-th call returns true
		// again.
		if (++counter < delay)
			return false;
		counter = 0;
		if (position < frames - 1) {
			position++;
			return false;
		}
		if (loop)
			position = 0;
		return true;
	}

	public static void load(int group) {
		// Replaces whatever the group held; groups 1 and 2 have no files, so loading them gives an
		// empty group.
		groups[group] = new Sprite[groupFiles[group].length];
		for (int i = 0; i < groups[group].length; i++)
			groups[group][i] = new Sprite(groupFiles[group][i]);
	}

	public static void unload(int group) {
		groups[group] = null;
	}

	/**
	 * Loads only the avatars of the given codes, from /img/avatar<code>.
	 */
	public static void loadAvatars(int group, int[] codes) {
		groups[group] = new Sprite[codes.length];
		for (int i = 0; i < codes.length; i++)
			groups[group][i] = new Sprite(new StringBuffer().append("/img/avatar").append(codes[i]).toString());
		avatarCodes = codes;
	}

	/**
	 * Index is the position in the group's file list; a group not loaded gives an empty sprite.
	 */
	public static Sprite get(int group, int index) {
		return groups[group] == null ? new Sprite() : groups[group][index];
	}

	public static void drawAvatar(Graphics g, int code, int x, int y) {
		// Looks only in group 2, and only while it is loaded; a code not among the loaded ones
		// draws nothing.
		for (int i = 0; i < avatarCodes.length; i++)
			if (avatarCodes[i] == code && groups[2] != null)
				groups[2][i].draw(g, x, y);
	}
}
