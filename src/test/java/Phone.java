/*
 * Runs the game MIDlet in MicroEmulator's headless mode on its own thread, and gives tests key
 * presses, menu choices and polled waits. Every condition check and key event takes the lock of
 * the canvas's game, the lock Screen.run holds while updating, so tests read and change state only
 * between frames. start, startKeepingData or restart must run first: each returns once the main
 * menu shows and Main.canvas is set.
 */
import java.io.File;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window, in this JVM, and plays it with keys on
 * its canvas.
 */
public final class Phone {

	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public interface Condition {
		boolean holds();
	}

	/**
	 * Starts the MIDlet, its record stores in memory, and waits for the main menu.
	 */
	public static void start() {
		launch("memory");
	}

	/**
	 * Starts the MIDlet with record stores in files, new for this test class, so that they last
	 * across restart().
	 */
	public static void startKeepingData() {
		// Deletes any earlier home directory, so a run starts with no settings or records.
		File home = new File("target/phone-home").getAbsoluteFile();
		delete(home);
		System.setProperty("user.home", home.getPath());
		launch("file");
	}

	/**
	 * Exits the MIDlet from the main menu, as a player does, and starts it again.
	 */
	public static void restart() {
		choose(10);
		waitFor("the end", () -> MIDletBridge.getMIDletContext(Main.instance) == null);
		// Cleared so that the launch below waits for the new MIDlet's canvas, not the old one.
		Main.canvas = null;
		// a phone starts anew with the sound off until it has read its settings; this JVM kept it on
		WordGame.soundOn = SoundManager.enabled = false;
		launch("file");
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		file.delete();
	}

	private static void launch(final String rms) {
		new Thread() {
			public void run() {
				// Runs on its own thread so that launch can go on and wait for the main menu.
				Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "Main" });
			}
		}.start();
		Phone.sleep(200);
		waitFor("main menu", () -> Main.canvas != null && WordGame.screenState == 1 && GameMenu.screenState == 0);
	}

	public static void waitFor(String what, Condition condition) {
		waitFor(what, condition, 20000);
	}

	public static void waitFor(String what, Condition condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Locks Phone.class until a canvas exists, then the game, so a condition never sees a
			// frame half updated.
			synchronized (Main.canvas == null ? Phone.class : (Object) Main.canvas.game) {
				if (condition.holds())
					return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + " (screen " + WordGame.screenState + ", game "
						+ WordGame.gameState + ", menu " + GameMenu.screenState + ")");
			sleep(20);
		}
	}

	/**
	 * A key press long enough for a frame of the game to see it.
	 */
	public static void press(int key) {
		hold(key, 150);
	}

	/**
	 * The key goes in between two frames: a frame clears the keys it has read at its end, and so
	 * would lose a press that came while it ran.
	 */
	public static void hold(int key, long millis) {
		synchronized (Main.canvas.game) {
			Main.canvas.keyPressed(key);
		}
		sleep(millis);
		synchronized (Main.canvas.game) {
			Main.canvas.keyReleased(key);
		}
		// The pause after the release gives the game a frame before the next key.
		sleep(100);
	}

	/**
	 * Moves the main menu's cursor to the item of that id and fires it.
	 */
	public static void choose(int itemId) {
		// Presses down until the id under the cursor matches; since the cursor wraps, any item in
		// the list is reached from any start.
		while (((Integer) Menu.itemIds.elementAt(Menu.cursor)).intValue() != itemId)
			press(DOWN);
		press(FIRE);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
