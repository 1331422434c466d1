/*
 * Holds one player's name, score and turn flag, and draws the player in a third of the wheel side.
 * For computer and remote players, chooseLetter picks the next move from WordGame's puzzle word,
 * its opened cells and LetterPool's letters. The stand sprite is shared and static: load must run
 * before any paint, and unload drops it. For a remote player, chooseLetter reads GameClient's
 * received letter or word and then clears it, so each received move is used once.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One of the three players of a round, in slot 0 to 2 on the wheel side. skill 0 to 2 is a
 * computer player; -1 is a person, on this phone or another.
 */
public final class Player {

	// Key names of the protection check's counters; they are kept as characters, not as text.
	public static final char[] rankKey1 = { 'K', 'Z', 'P', 'R' };

	public static final char[] rankKey2 = { 'V', 'N', 'T', 'C' };

	public static final char[] rankKey3 = { 'H', 'G', 'L', 'B' };

	public static final char[] rankKey4 = { 'X', 'W', 'S', 'E' };

	public static final char[] coinsKeyChars = { 'J', 'Q', 'D', 'U' };

	public static final char[] pointsKeyChars = { 'B', 'O', 'Y', 'F' };

	public static final char[] levelCapKeyChars = { 'Z', 'M', 'V', 'H' };

	public boolean active;

	public int scoreValue;

	public String playerName;

	private int skill;

	private int avatarCode;

	private int slot;

	// 1 stands alone in the middle, as in the supergame
	private int pose;

	private static Sprite stand;

	/**
	 * avatarCode is the avatar's code plus 2000.
	 */
	public Player(int skill, String name, int avatarCode, int slot) {
		this.skill = skill;
		this.playerName = name;
		this.avatarCode = avatarCode;
		this.slot = slot;
	}

	public void setPose(int pose) {
		this.pose = pose;
	}

	public void paint(Graphics g) {
		int w = Screen.width / 3;
		// Each slot takes a third of the screen width; pose 1 uses the middle third whatever the
		// slot.
		int x = pose == 1 ? w : slot * w;
		BitmapFont font = WordGame.textFont;
		if (active) {
			g.setColor(Scene.progressColor);
			g.fillRect(x, 0, w, 2);
		}
		stand.draw(g, x, 4);
		// Subtracting 2000 undoes the offset that the constructor's caller added to the code.
		AnimatedSprite.drawAvatar(g, avatarCode - 2000, x + 2, 4);
		font.drawString(g, playerName, x + (w >> 1), 4 + stand.height, Graphics.TOP | Graphics.HCENTER);
		font.drawString(g, String.valueOf(scoreValue), x + (w >> 1), 4 + stand.height + font.lineHeight,
				Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * A computer player's move: an index into LetterPool.available, or -1 when it names the whole
	 * word, which it does once no more than skill letters are covered (skill 0 never does). Otherwise
	 * it picks a letter of the word with a chance of (skill + 1) in 4, and any other available letter
	 * else.
	 */
	public int chooseLetter() {
		if (skill < 0) {
			// a person on another phone: the letter received, or the word received, which is a
			// wrong guess unless it is the answer (equivalent letters alike)
			String word = GameClient.remoteWord;
			// A received word counts as right only if it has the puzzle's length and every
			// character normalizes to the puzzle's character at the same place.
			boolean right = word != null && word.length() == WordGame.puzzleWord.length();
			for (int i = 0; right && i < word.length(); i++)
				right = WordGame.normalizeChar(word.charAt(i)) == WordGame.normalizeChar(WordGame.puzzleWord.charAt(i));
			// A received letter is passed on through guessedLetter; for a received word
			// guessedLetter is set to 0, and wrongGuess tells the caller whether the word missed.
			WordGame.guessedLetter = word == null ? GameClient.remoteLetter : 0;
			WordGame.wrongGuess = word != null && !right;
			GameClient.remoteWord = null;
			GameClient.remoteLetter = 0;
			return right ? -1 : 0;
		}
		String available = LetterPool.available;
		int covered = 0;
		StringBuffer hits = new StringBuffer();
		// Counts the covered cells of row 0 and collects, once each, the available letters that
		// normalize to a covered letter.
		for (int i = 0; i < WordGame.puzzleWord.length(); i++)
			if (!WordGame.openedCells[0][i]) {
				covered++;
				char c = WordGame.normalizeChar(WordGame.puzzleWord.charAt(i));
				for (int j = 0; j < available.length(); j++)
					if (WordGame.normalizeChar(available.charAt(j)) == c && hits.toString().indexOf(available.charAt(j)) < 0)
						hits.append(available.charAt(j));
			}
		// With skill 2 and two covered cells, the player names the word. It also names the word
		// when every available letter is a hit.
		if (covered <= skill || hits.length() == available.length())
			return -1;
		// nextInt(4) gives 0 to 3, so it is at most skill with a chance of (skill + 1) in 4: 1 in
		// 4 for skill 0 and 3 in 4 for skill 2.
		if (hits.length() > 0 && WordGame.random.nextInt(4) <= skill)
			return available.indexOf(hits.charAt(WordGame.random.nextInt(hits.length())));
		int index;
		// Draws again while the drawn letter is a hit, so the index returned is a letter not in
		// the word.
		while (hits.toString().indexOf(available.charAt(index = WordGame.random.nextInt(available.length()))) > -1) {
		}
		return index;
	}

	public static void load() {
		stand = new Sprite("/img/stand");
	}

	public static void unload() {
		stand = null;
	}

	/**
	 * The rank that a missing rank counter starts from.
	 */
	public static int defaultRank() {
		return 1;
	}
}
