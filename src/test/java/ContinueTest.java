/*
 * Plays one turn of a round on a phone whose record stores live in files, and notes the word,
 * state, current player, score and opened cells. It then leaves through the pause menu and
 * restarts the MIDlet. After the restart, the main menu must offer Continue, and choosing it must
 * bring back every noted value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A round left through the pause menu comes back with Continue after a restart.
 */
public class ContinueTest {

	@Test
	public void savedRoundResumesWhereItWas() {
		Phone.startKeepingData();
		Play.newRound();
		Play.landOn(1);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		Play.pickOnGrid(WordGame.puzzleWord.charAt(0));
		Phone.press(Phone.SOFT_RIGHT);
		// The snapshot is taken only once the game has reached one of these states.
		Play.until(new int[] { 2, 21, 22 });
		String word = WordGame.puzzleWord;
		int score = WordGame.players[WordGame.humanPlayer].scoreValue;
		// Cloned so that later changes to the live array do not alter the snapshot.
		boolean[] opened = (boolean[]) WordGame.openedCells[0].clone();
		int player = WordGame.currentPlayer;
		int state = WordGame.gameState;
		Play.pause();
		Phone.choose(4);
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1);

		Phone.restart();
		assertTrue(Menu.items.contains(WordGame.texts.getString("MENU_CONTINUE")));
		Phone.choose(1);
		Phone.waitFor("the round", () -> WordGame.screenState == 6);
		assertEquals(word, WordGame.puzzleWord);
		assertEquals(state, WordGame.gameState);
		assertEquals(player, WordGame.currentPlayer);
		assertEquals(score, WordGame.players[WordGame.humanPlayer].scoreValue);
		for (int i = 0; i < opened.length; i++)
			assertEquals(opened[i], WordGame.openedCells[0][i]);
	}
}
