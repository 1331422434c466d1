/*
 * Holds the full-screen canvas size in static fields and drives the game from run. Each pass
 * updates the game under its lock, repaints at once, and then sleeps for the rest of a 50 ms
 * frame. Key events go to KeyState, and hiding or showing the canvas pauses or resumes the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen game canvas and its loop: the game is updated and repainted about 20 times a
 * second, and keys go to KeyState.
 */
public final class Screen extends Canvas implements Runnable {

	public static int width;

	public static int height;

	/**
	 * Set at start-up in landscape; paint then shows the warning image while the canvas is wider
	 * than high.
	 */
	public static boolean showWarning;

	public WordGame game;

	public Screen(WordGame game) {
		this.game = game;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
	}

	public void repaintNow() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Runs while this is the MIDlet's canvas.
	 */
	public void run() {
		// The loop ends once the MIDlet switches to another canvas, or when the sleep is
		// interrupted.
		while (Main.canvas == this) {
			long start = System.currentTimeMillis();
			try {
				// Because the update holds the game's lock, other threads that take the same lock,
				// such as the tests' key presses, act only between frames.
				synchronized (game) {
					game.update();
				}
				repaintNow();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			try {
				// A frame that took 30 ms sleeps 20 ms; one that took more than 45 ms still sleeps
				// 5 ms.
				Thread.sleep(Math.max(5L, 50L - (System.currentTimeMillis() - start)));
			} catch (InterruptedException exception) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		if (showWarning && getWidth() > getHeight()) {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), getHeight());
			WordGame.warningImage.draw(g, getWidth() - WordGame.warningImage.width >> 1, getHeight()
					- WordGame.warningImage.height >> 1);
		} else
			game.render(g);
	}

	protected void keyPressed(int keyCode) {
		KeyState.handleKey(keyCode, true, this);
	}

	protected void keyReleased(int keyCode) {
		KeyState.handleKey(keyCode, false, this);
	}

	protected void hideNotify() {
		game.pause();
	}

	protected void showNotify() {
		WordGame.resume();
	}
}
