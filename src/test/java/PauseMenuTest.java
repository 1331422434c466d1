/*
 * Opens the pause menu of a new round and uses each of its five items. Sound toggles its label and
 * SoundManager.enabled. Help leads to the main menu's help and back, continue resumes the round,
 * and replay starts a new round. Exit returns to the main menu, which then offers Continue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause menu of a round.
 */
public class PauseMenuTest {

	private static String label(int id) {
		// Looks an item's text up through its id, so no order of the menu's items is assumed.
		return (String) Menu.items.elementAt(Menu.itemIds.indexOf(new Integer(id)));
	}

	@Test
	public void continueSoundHelpReplayAndExit() {
		Phone.start();
		Play.newRound();
		Play.pause();
		assertEquals(5, Menu.items.size());
		assertEquals(WordGame.texts.getString("MENUPAUSE_SOUND_OFF"), label(2));

		Phone.choose(2);
		assertEquals(WordGame.texts.getString("MENUPAUSE_SOUND_ON"), label(2));
		assertTrue(SoundManager.enabled);

		Phone.choose(3);
		Phone.waitFor("help", () -> WordGame.screenState == 1 && GameMenu.screenState == 4);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the pause menu again", () -> WordGame.screenState == 6 && WordGame.gameState == 35);

		Phone.choose(0);
		Phone.waitFor("the round again", () -> WordGame.gameState == 2 && WordGame.stage == 1);

		// The score is set so that the replay check can see it carried into scoreValues[0], while
		// the player's own score starts again at 0.
		WordGame.players[WordGame.humanPlayer].scoreValue = 700;
		Play.pause();
		Phone.choose(1);
		Phone.waitFor("a new round", () -> WordGame.screenState == 6 && WordGame.gameState == 1);
		assertEquals(0, WordGame.players[WordGame.humanPlayer].scoreValue);
		assertEquals(700, WordGame.scoreValues[0]);

		Play.until(new int[] { 2 });
		Play.pause();
		Phone.choose(4);
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1 && GameMenu.screenState == 0);
		assertTrue(Menu.items.contains(WordGame.texts.getString("MENU_CONTINUE")));
	}
}
