import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Job 1, 7 and 13: the start up to the main menu, help and about, and exit.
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

		Phone.choose(10);
		Phone.sleep(500);
		assertNull(MIDletBridge.getMIDletContext(Main.instance));
		assertEquals(1, RecordStore.openRecordStore("miracle_2_main", false).getNumRecords());
	}
}
