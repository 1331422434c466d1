/*
 * Starts the MIDlet and walks the main menu. It checks the settings read at start and the menu's
 * items. It opens and scrolls the help screen, opens the about screen, and follows the support
 * link handed to the platform. Last it exits, which ends the MIDlet and leaves one saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The start up to the main menu, help and about, support, and exit.
 */
public class StartTest {

	@Test
	public void startShowsMenuTextScreensScrollAndExitEnds() throws Exception {
		Phone.start();
		// the start-up load read the settings, the soft keys among them
		assertEquals(-6, KeyState.leftSoftKey);
		assertTrue(Menu.items.contains(WordGame.texts.getString("MENU_NEWGAME")));
		assertTrue(Menu.items.contains(WordGame.texts.getString("MENU_TVGAME")));
		assertTrue(Menu.items.contains(WordGame.texts.getString("MENU_UNLOCK")));

		// Item 8 is help, text screen 4: down scrolls one line and soft right closes it.
		Phone.choose(8);
		assertEquals(4, GameMenu.screenState);
		assertTrue(GameMenu.textLines.size() > 10);
		Phone.press(Phone.DOWN);
		assertEquals(1, GameMenu.scroll);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, GameMenu.screenState);

		Phone.choose(9);
		assertEquals(5, GameMenu.screenState);
		assertEquals(GameMenu.splitText(WordGame.texts.getString("ABOUTTEXT")), GameMenu.textLines);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, GameMenu.screenState);

		// Support: the emulator's headless phone reports the URL handed to platformRequest
		final String[] opened = new String[1];
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				opened[0] = text;
			}
		});
		Phone.choose(7);
		Phone.waitFor("the support page", () -> opened[0] != null);
		assertTrue(opened[0].endsWith(WordGame.texts.getString("WAP_URL")));

		// Item 10 exits: the MIDlet's context is gone and the main store holds one record.
		Phone.choose(10);
		Phone.sleep(500);
		assertNull(MIDletBridge.getMIDletContext(Main.instance));
		assertEquals(1, RecordStore.openRecordStore("miracle_2_main", false).getNumRecords());
	}
}
