/**
 * Plays a round as a person would, with the keys only: spins with fire, declines prize offers,
 * opens a cell on the plus sector, and names the whole word on the letter grid.
 */
public final class Play {

	/**
	 * Moves the grid cursor onto letter c and fires. Left comes first and right last, as the last
	 * row is short: the cursor goes down into it only from above one of its letters.
	 */
	public static void pickOnGrid(char c) {
		// The pool's index gives the cell: row is index / LetterGrid.columns and column is index %
		// LetterGrid.columns, so with 8 columns index 19 is row 2, column 3. c must be in
		// LetterPool.letters.
		int index = LetterPool.letters.indexOf(c);
		// Each loop also checks onGrid(), so a grid closed by its time limit ends the walk instead
		// of pressing a key that no longer moves the cursor.
		while (onGrid() && LetterGrid.column > index % LetterGrid.columns)
			Phone.press(Phone.LEFT);
		while (onGrid() && LetterGrid.row < index / LetterGrid.columns)
			Phone.press(Phone.DOWN);
		while (onGrid() && LetterGrid.row > index / LetterGrid.columns)
			Phone.press(Phone.UP);
		while (onGrid() && LetterGrid.column < index % LetterGrid.columns)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
	}

	/**
	 * A letter still to be named that the word doesn't hold: a sure miss.
	 */
	public static char wrongLetter() {
		// Counts up through the char codes from 'А' until a letter is neither in the word,
		// compared as is, nor gone from LetterPool.available.
		char miss = 'А';
		while (WordGame.puzzleWord.indexOf(miss) > -1 || LetterPool.available.indexOf(miss) < 0)
			miss++;
		return miss;
	}

	/**
	 * The grid takes keys in letter choice and word entry; once a time limit has closed it, the
	 * cursor no longer moves and pickOnGrid stops.
	 */
	private static boolean onGrid() {
		return WordGame.gameState == 6 || WordGame.gameState == 8;
	}

	/**
	 * In word entry (state 8): types the covered letters and sends the word.
	 */
	public static void typeWord(String word) {
		// Each covered cell in openedCells[0] takes the word's letter at the same index; opened
		// cells are skipped.
		for (int i = 0; i < word.length(); i++)
			if (!WordGame.openedCells[0][i])
				pickOnGrid(word.charAt(i));
		Phone.press(Phone.SOFT_RIGHT);
	}

	/**
	 * Wins the first round and the final round, replaying a lost round, up to the supergame.
	 */
	public static void toSupergame() {
		while (true) {
			// A round stops for the player at 21, 22 or 24: 24 ends the walk, 22 takes fire to go
			// on, and 21 goes through the pause menu, whose item 1 plays the round again.
			until(new int[] { 21, 22, 24 });
			if (WordGame.gameState == 24)
				return;
			if (WordGame.gameState == 22)
				Phone.press(Phone.FIRE);
			else {
				pause();
				Phone.choose(1);
			}
			// The wait lets the game leave the state just answered, so the next until() doesn't
			// stop at it again.
			Phone.sleep(300);
		}
	}

	/**
	 * Soft left opens the pause menu; on the letter grid and in word entry, where soft left is a
	 * move, the phone pausing the MIDlet does (as a call coming in would).
	 */
	public static void pause() {
		if (WordGame.gameState == 6 || WordGame.gameState == 8)
			synchronized (Main.canvas.game) {
				Main.instance.pauseApp();
			}
		else
			Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the pause menu", () -> WordGame.gameState == 35);
	}

	/**
	 * From a round or the menu: a new round, waiting for the player's first spin.
	 */
	public static void newRound() {
		if (WordGame.screenState == 6) {
			pause();
			Phone.choose(4);
		}
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1 && GameMenu.screenState == 0);
		Phone.choose(0);
		// until() plays through what comes before state 2, and the next wait then holds out for
		// stage 1.
		until(new int[] { 2 });
		Phone.waitFor("the player's spin", () -> WordGame.gameState == 2 && WordGame.stage == 1);
	}

	/**
	 * Stops the wheel on the given sector at the player's spin: the sector takes effect as after
	 * a spin (state 20).
	 */
	public static void landOn(int sector) {
		Phone.waitFor("the player's spin", () -> WordGame.gameState == 2 && WordGame.stage == 1
				&& WordGame.currentPlayer == WordGame.humanPlayer);
		// The three fields change together under the game's lock, so the game thread never sees
		// state 20 with the old sector.
		synchronized (Main.canvas.game) {
			WordGame.sectorIndex = sector;
			WordGame.lastActionTime = 0;
			WordGame.gameState = 20;
		}
		Phone.waitFor("the sector's effect", () -> WordGame.gameState != 20);
	}

	/**
	 * Plays until the game state is one of the given ones; the player names the word as soon as
	 * the letter grid opens.
	 */
	public static void until(int[] states) {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			// The state is read once, so every branch below tests the same value even if the game
			// thread moves on.
			int state = WordGame.gameState;
			for (int i = 0; i < states.length; i++)
				if (state == states[i] && WordGame.screenState == 6)
					return;
			boolean mine = WordGame.currentPlayer == WordGame.humanPlayer;
			// Off the round screen it only waits. On it, the player's spin holds fire, and state 6
			// names the word (or, in mode 2, takes the first letters). State 11 at stage 2 is
			// declined with soft right, and the other listed states take fire, 22 only in TV mode.
			if (WordGame.screenState != 6)
				Phone.sleep(50);
			else if (state == 2 && WordGame.stage == 1 && mine)
				Phone.hold(Phone.FIRE, 300);
			else if (state == 6 && WordGame.gameMode != 2) {
				Phone.press(Phone.SOFT_LEFT);
				if (WordGame.gameState == 8)
					typeWord(WordGame.puzzleWord);
			} else if (state == 6) {
				// the supergame's letters: the first ones of the alphabet
				for (int i = 0; i < WordGame.inviteLetters.length; i++)
					pickOnGrid(LetterPool.letters.charAt(i));
				Phone.press(Phone.SOFT_RIGHT);
			} else if (state == 8)
				typeWord(WordGame.puzzleWord);
			else if (state == 11 && WordGame.stage == 2 || state == 19 && mine || state == 1 || state == 9
					|| state == 24 || state == 27 && WordGame.stage == 3 || state == 29 || state == 30 || state == 40
					|| state == 22 && WordGame.tvMode)
				Phone.press(state == 11 ? Phone.SOFT_RIGHT : Phone.FIRE);
			else
				Phone.sleep(50);
		}
		throw new AssertionError("round stuck in state " + WordGame.gameState);
	}
}
