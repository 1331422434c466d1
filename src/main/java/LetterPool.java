/**
 * The alphabet of a round and the letters not yet named.
 */
public final class LetterPool {

	public static String letters = "";

	public static String available = "";

	/**
	 * Reads the alphabet from the text bundle, and every letter becomes available again.
	 */
	public static void reset() {
		letters = WordGame.texts.getString("ALPHABET");
		available = letters;
	}

	/**
	 * Takes the letter out of the available ones, with its equivalent letters when code is a
	 * normalized letter (WordGame.normalizeChar).
	 */
	public static void markUsed(char code) {
		StringBuffer left = new StringBuffer();
		for (int i = 0; i < available.length(); i++) {
			char c = available.charAt(i);
			// Drops both the letter itself and every letter that normalizes to it, so all forms of
			// a named letter leave the pool.
			if (c != code && WordGame.normalizeChar(c) != code)
				left.append(c);
		}
		available = left.toString();
	}

	/**
	 * index is a position in letters.
	 */
	public static boolean isAvailable(int index) {
		// An index past the end of the alphabet gives false.
		return index < letters.length() && available.indexOf(letters.charAt(index)) > -1;
	}
}
