/*
 * Checks the round's rules against the running game, started once for the whole class. Each test
 * starts a new round, sets the wheel's sector with Play.landOn and plays the move with keys. It
 * then reads the score, the opened cells and the letter pool. questionsLeft rewrites a question
 * set's record so a round asks a known word, and pickLetterOfWord returns how many cells a pick
 * opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules a round rests on: the sectors, scoring, equivalent letters and the supergame's letters.
 */
public class RulesTest {

	@BeforeClass
	public static void start() {
		Phone.start();
	}

	private static Player me() {
		return WordGame.players[WordGame.humanPlayer];
	}

	/**
	 * Compares normalized letters, so letters that normalizeChar makes equal are counted together.
	 */
	private static int covered(char normalized) {
		int n = 0;
		for (int i = 0; i < WordGame.puzzleWord.length(); i++)
			if (!WordGame.openedCells[0][i] && WordGame.normalizeChar(WordGame.puzzleWord.charAt(i)) == normalized)
				n++;
		return n;
	}

	/**
	 * The letter of the word's first covered cell: picked on the grid and confirmed.
	 */
	private static int pickLetterOfWord() {
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		char c = 0;
		// Stops at the first covered cell; at least one must be covered, or the index runs past
		// the row.
		for (int i = 0; c == 0; i++)
			if (!WordGame.openedCells[0][i])
				c = WordGame.puzzleWord.charAt(i);
		// The count is taken before the pick, which opens those cells.
		int count = covered(WordGame.normalizeChar(c));
		Play.pickOnGrid(c);
		Phone.press(Phone.SOFT_RIGHT);
		return count;
	}

	private static void nextSpinOrEnd() {
		// Returns at the player's next spin (2) or at the round's end (21 or 22).
		Play.until(new int[] { 2, 21, 22 });
	}

	/**
	 * Leaves only these questions of the set not yet asked.
	 */
	private static void questionsLeft(String store, int[] indexes) throws Exception {
		// The record holds the count and then each index, as DataOutputStream's four-byte ints.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(indexes.length);
		for (int i = 0; i < indexes.length; i++)
			out.writeInt(indexes[i]);
		RecordStore rs = RecordStore.openRecordStore(store, true);
		byte[] data = bytes.toByteArray();
		// A new store's first record gets ID 1, so later calls overwrite that same record.
		if (rs.getNumRecords() == 0)
			rs.addRecord(data, 0, data.length);
		else
			rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}

	@Test
	public void pointsPerLetterAndMultiplier() {
		Play.newRound();
		Play.landOn(1);
		int letters = pickLetterOfWord();
		nextSpinOrEnd();
		// Each opened cell earns the sector's value: with gridValues[1] at 50 and two cells
		// opened, 100.
		assertEquals(ValueTable.gridValues[1] * letters, me().scoreValue);
		// the protection check counts on, undecoded, as written
		assertTrue(((Integer) WordGame.texts.entries.get(WordGame.coinsKey)).intValue() > 0);
		// If that letter finished the word the round is over, and the multiplier goes unchecked.
		if (WordGame.gameState != 2)
			return;
		int before = me().scoreValue;
		Play.landOn(6);
		letters = pickLetterOfWord();
		nextSpinOrEnd();
		// The multiplier adds the old score once per opened cell: 100 before and two cells give
		// 300.
		assertEquals(before * (letters + 1), me().scoreValue);
	}

	@Test
	public void theSpinGoesWhenFireIsLetGo() {
		Play.newRound();
		Phone.waitFor("the player's spin", () -> WordGame.currentPlayer == WordGame.humanPlayer);
		synchronized (Main.canvas.game) {
			// Key events go straight to the canvas under the game's lock, so press and release
			// fall between game steps.
			Main.canvas.keyPressed(Phone.FIRE);
		}
		Phone.waitFor("the strength cursor", () -> WordGame.gameState == 3);
		// another key pressed while fire is held: letting fire go still stops the cursor there
		synchronized (Main.canvas.game) {
			Main.canvas.keyPressed(Phone.RIGHT);
			Main.canvas.keyReleased(Phone.FIRE);
		}
		Phone.waitFor("the spin", () -> WordGame.gameState != 3);
		// Right is let go too, so no key stays held afterwards.
		synchronized (Main.canvas.game) {
			Main.canvas.keyReleased(Phone.RIGHT);
		}
		// the cursor's last position would give 21 to 23
		assertTrue(Wheel.spinTarget < 21);
	}

	@Test
	public void zeroPassesTheTurnAndBankruptClearsTheScore() {
		Play.newRound();
		Play.landOn(20);
		Phone.waitFor("the next player", () -> WordGame.currentPlayer != WordGame.humanPlayer);
		assertEquals(0, me().scoreValue);
		Play.newRound();
		// A score of 500 makes the bankrupt sector's clearing visible.
		me().scoreValue = 500;
		Play.landOn(8);
		Phone.waitFor("the next player", () -> WordGame.currentPlayer != WordGame.humanPlayer);
		assertEquals(0, me().scoreValue);
	}

	@Test
	public void plusOpensTheChosenCell() {
		Play.newRound();
		Play.landOn(12);
		Phone.waitFor("the cell cursor", () -> WordGame.gameState == 19 && WordGame.stage == 3);
		// the cursor moves once the host has spoken
		for (int i = 0; i < 40 && WordGame.cursorPos == 0; i++)
			Phone.press(Phone.RIGHT);
		// The loop stops after the first move, so the cursor has gone from cell 0 to cell 1.
		int cell = WordGame.cursorPos;
		assertEquals(1, cell);
		Phone.press(Phone.FIRE);
		nextSpinOrEnd();
		assertTrue(WordGame.openedCells[0][cell]);
		// The plus sector opens the cell but gives no points.
		assertEquals(0, me().scoreValue);
	}

	@Test
	public void prizeBoxRefusedOrSoldForMoney() {
		Play.newRound();
		Play.landOn(1);
		// A letter bought first gives a score that the refused prize must leave unchanged.
		pickLetterOfWord();
		nextSpinOrEnd();
		int before = me().scoreValue;
		// refused, the prize sector gives the letter that follows no points, whatever the last spin gave
		Play.landOn(0);
		Phone.waitFor("the prize choice", () -> WordGame.gameState == 11 && WordGame.stage == 2);
		Phone.press(Phone.SOFT_RIGHT);
		pickLetterOfWord();
		nextSpinOrEnd();
		assertEquals(before, me().scoreValue);

		Play.newRound();
		Play.landOn(0);
		Phone.waitFor("the prize choice", () -> WordGame.gameState == 11 && WordGame.stage == 2);
		Phone.press(Phone.FIRE);
		Phone.waitFor("money or prize", () -> WordGame.gameState == 14 && WordGame.stage == 2);
		assertTrue(DialogBox.text.startsWith(WordGame.texts.getString("DIALOGTEXT_SUGGEST_COST")));
		// Down moves to the second choice, the money, and fire takes it.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the money", () -> WordGame.gameState == 16);
		assertTrue(me().scoreValue >= 210);
	}

	@Test
	public void equivalentLettersOpenTogether() throws Exception {
		// With only question 11 left in the set, the round must ask it.
		questionsLeft("miracle_2_0", new int[] { 11 });
		Play.newRound();
		assertEquals("МЁД", WordGame.puzzleWord);
		Play.landOn(1);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		// Е is picked, the Ё in cell 1 opens with it, and both leave the pool.
		Play.pickOnGrid('Е');
		Phone.press(Phone.SOFT_RIGHT);
		nextSpinOrEnd();
		assertTrue(WordGame.openedCells[0][1]);
		assertEquals(-1, LetterPool.available.indexOf('Ё'));
		assertEquals(-1, LetterPool.available.indexOf('Е'));
		// that was the set's last question: the next round asks from the whole set again
		Play.newRound();
		questionsLeft("miracle_2_0", new int[] { 0, 1, 2, 3, 4, 5, 6 });
	}

	@Test
	public void supergameLettersMustDifferAndTimeRunsOut() throws Exception {
		// Only question 0 is left in the supergame's set, so its word is known.
		questionsLeft("miracle_2_super", new int[] { 0 });
		Play.newRound();
		synchronized (Main.canvas.game) {
			// Mode 1 at state 22 is a won final round, and fire leads on to the supergame.
			WordGame.gameMode = 1;
			WordGame.gameState = 22;
		}
		Phone.press(Phone.FIRE);
		Play.until(new int[] { 27 });
		assertEquals("ТОЛСТОЙ", WordGame.puzzleWord);
		assertEquals(3, WordGame.inviteLetters.length);
		Phone.waitFor("the invitation", () -> WordGame.stage == 3);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		Play.pickOnGrid('А');
		Play.pickOnGrid('А');
		Play.pickOnGrid('Т');
		Phone.press(Phone.SOFT_RIGHT);
		// After А twice and Т the confirm leaves the grid open; after О it goes on.
		assertEquals(6, WordGame.gameState);
		Play.pickOnGrid('О');
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the chosen letters", () -> WordGame.gameState == 29 && WordGame.openedCells[0][0]);
		// ТОЛСТОЙ with Т and О chosen opens cells 0, 1, 4 and 5; Л in cell 2 stays covered.
		assertTrue(WordGame.openedCells[0][1] && WordGame.openedCells[0][4] && WordGame.openedCells[0][5]);
		assertFalse(WordGame.openedCells[0][2]);
		synchronized (Main.canvas.game) {
			// Moving the last action 100 seconds back makes the time limit already passed.
			WordGame.lastActionTime -= 100000;
		}
		Phone.waitFor("the time-out", () -> WordGame.gameState == 34);
		assertTrue(DialogBox.text.startsWith(WordGame.texts.getString("DIALOGTEXT_TIME_OUT")));
		questionsLeft("miracle_2_super", new int[] { 1, 2, 3 });
	}
}
