/*
 * Starts the game, checks that the task dialog opens a three-player round, and wins through to the
 * supergame. It then leaves by the pause menu and checks that the records table heads with that
 * score and the user's name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A whole game from the main menu, with the keys only, up to the records table.
 */
public class RoundTest {

	@Test
	public void roundFinalAndSupergameEndInTheRecords() {
		Phone.start();
		Phone.choose(0);
		Phone.waitFor("the task", () -> WordGame.screenState == 6 && DialogBox.text != null);
		assertTrue(DialogBox.text.startsWith(WordGame.texts.getString("DIALOGTEXT_TASK")));
		assertEquals(3, WordGame.players.length);

		Play.toSupergame();
		assertEquals(2, WordGame.gameMode);
		Play.until(new int[] { 32 });
		// The score is read before leaving, to compare with the records.
		int score = WordGame.players[WordGame.humanPlayer].scoreValue;
		assertTrue(DialogBox.text.startsWith(WordGame.texts.getString("DIALOGTEXT_RIGHT_WORD")));

		Play.pause();
		Phone.choose(4);
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1);
		assertEquals(score, WordGame.scoreValues[0]);
		assertEquals(WordGame.userName, WordGame.scoreNames[0].trim());
	}
}
