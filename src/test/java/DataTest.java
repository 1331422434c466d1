/*
 * Turns on sound and skipping in the settings menu, and sets the player's name and avatar. It then
 * plays one turn for a score and restarts, checking that the settings and the records list come
 * back from the file-backed record stores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The settings and the records, kept across starts.
 */
public class DataTest {

	@Test
	public void settingsAndRecordsSurviveARestart() {
		Phone.startKeepingData();
		Phone.choose(5);
		assertEquals(2, GameMenu.screenState);
		Phone.press(Phone.FIRE);
		assertTrue(WordGame.soundOn && SoundManager.enabled);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertTrue(WordGame.skipAllowed);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the text entry", () -> Main.editing);
		Main.textBox.setString("ВАСЯ");
		Main.instance.commandAction(Main.okCommand, Main.textBox);
		Phone.waitFor("the name", () -> WordGame.userName.equals("ВАСЯ"));
		Phone.press(Phone.DOWN);
		// The expected 2 holds if the choice starts at 0: avatarLimit presses go round once, and
		// two more step on to 2.
		for (int i = 0; i < WordGame.avatarLimit + 2; i++)
			Phone.press(Phone.RIGHT);
		// the choice wraps within the first avatarLimit avatars
		assertEquals(2, WordGame.playerAvatar);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, GameMenu.screenState);

		Play.newRound();
		assertEquals("ВАСЯ", WordGame.players[WordGame.humanPlayer].playerName);
		Play.landOn(1);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		Play.pickOnGrid(WordGame.puzzleWord.charAt(0));
		Phone.press(Phone.SOFT_RIGHT);
		Play.until(new int[] { 2, 21, 22 });
		int score = WordGame.players[WordGame.humanPlayer].scoreValue;
		Play.pause();
		Phone.choose(4);
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1);

		Phone.restart();
		assertTrue(WordGame.soundOn && SoundManager.enabled && WordGame.skipAllowed);
		assertEquals("ВАСЯ", WordGame.userName);
		assertEquals(2, WordGame.playerAvatar);
		Phone.choose(4);
		assertEquals(1, GameMenu.screenState);
		// The first records line shows rank, name and score; this is the only score saved since
		// startKeepingData deleted the data.
		assertEquals("1. ВАСЯ " + score, GameMenu.textLines.elementAt(0));
	}
}
