/*
 * Starts the game once, switches the display between the game canvas and a shared text box, and
 * passes the lifecycle calls on to the game. setMode is the one way the screen changes, and
 * editing with enteredText is how the menus learn that typing is over and what was typed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the game canvas once and starts its loop; everything else is static
 * state in WordGame and the classes it drives.
 */
public final class Main extends MIDlet implements CommandListener {

	public static Main instance;

	public static Screen canvas;

	/**
	 * Text entry of the menus (names, passwords, room names), shown by setMode(1). OK leaves the
	 * text in enteredText; Cancel leaves it null.
	 */
	public static TextBox textBox;

	public static String enteredText;

	public static boolean editing;

	static Command okCommand;

	static Command cancelCommand;

	protected void startApp() {
		// startApp also runs on resume after pauseApp, so the canvas, the text box and the game
		// thread are built only the first time.
		if (canvas == null) {
			instance = this;
			canvas = new Screen(new WordGame());
			textBox = new TextBox("", "", 16, TextField.ANY);
			okCommand = new Command("OK", Command.OK, 1);
			cancelCommand = new Command("\u041E\u0442\u043C\u0435\u043D\u0430", Command.CANCEL, 1);
			textBox.addCommand(okCommand);
			textBox.addCommand(cancelCommand);
			textBox.setCommandListener(this);
			WordGame.startSplash();
			new Thread(canvas).start();
		}
		// Brings back the text box if text was being typed when the app was paused.
		setMode(editing ? 1 : 0);
	}

	protected void pauseApp() {
		canvas.game.pause();
	}

	protected void destroyApp(boolean unconditional) {
		WordGame.savePersistentData();
	}

	/**
	 * 0 shows the game canvas, 1 the text entry. Setting the screen already shown is skipped, so
	 * that the canvas gets no hide and show (which would open the pause menu).
	 */
	public static void setMode(int mode) {
		Displayable next = mode == 0 ? (Displayable) canvas : textBox;
		editing = mode == 1;
		if (editing)
			enteredText = null;
		Display display = Display.getDisplay(instance);
		if (display.getCurrent() != next)
			display.setCurrent(next);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand)
			enteredText = textBox.getString();
		// Either command goes back to the canvas, and the cleared editing flag tells
		// GameMenu.update that the entry has closed.
		setMode(0);
	}
}
