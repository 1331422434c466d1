/*
 * Plays the TV game against QuizServer, an HTTP server on port 8081 that the class starts with a
 * balance of 20 attempts and stops at the end. Each test enters from the main menu's TV item,
 * plays with keys and leaves through the pause menu. It then checks the phone's session against
 * the server's record of the first user it holds. Tests share that user, so balance, wins and
 * games carry over between them. A test that stops the server starts it again in finally.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The TV game against the quiz server's stand-in, its paid attempts, the
 * rating and the avatar unlock.
 */
public class TvGameTest {

	@BeforeClass
	public static void start() throws Exception {
		QuizServer.startBalance = 20;
		QuizServer.start(8081);
		Phone.start();
	}

	@AfterClass
	public static void stop() {
		QuizServer.stop();
	}

	private static QuizServer.User user() {
		return (QuizServer.User) QuizServer.users.values().iterator().next();
	}

	private static void openTvMenu() {
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1 && GameMenu.screenState == 0);
		Phone.choose(2);
		assertEquals(3, GameMenu.screenState);
	}

	private static void playTv() {
		openTvMenu();
		Phone.choose(0);
		Phone.waitFor("the TV round", () -> WordGame.screenState != 1 && WordGame.screenState != 10);
	}

	private static void leave() {
		Play.pause();
		Phone.choose(4);
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1);
	}

	@Test
	public void wonGameAndSupergameSendResultAndAttempts() {
		playTv();
		// The round asks the word the server handed out for this user.
		assertEquals(user().word, WordGame.puzzleWord);
		// a new session costs one attempt at its start
		assertEquals(19, GameSession.balance);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		Play.pickOnGrid(WordGame.puzzleWord.charAt(0));
		Phone.press(Phone.SOFT_RIGHT);
		// Naming a letter uses another attempt: 20 − 1 − 1 = 18.
		assertEquals(18, GameSession.balance);
		// until stops at state 40 or 22, and fire then leads on to the supergame (27), which asks
		// the server's word again.
		Play.until(new int[] { 40, 22 });
		Phone.press(Phone.FIRE);
		Play.until(new int[] { 27 });
		assertEquals(user().word, WordGame.puzzleWord);
		Play.until(new int[] { 23 });
		assertEquals(1, user().wins);
		assertEquals(GameSession.turnsUsed, user().attemptsUsed);
		// The server's balance drops by the start's attempt and one per turn: with 3 turns, 20 − 1
		// − 3 = 16.
		assertEquals(20 - 1 - GameSession.turnsUsed, user().balance);
		leave();
	}

	@Test
	public void lostGameSendsNoWinAndLeftSessionResumes() throws Exception {
		int wins = user().wins;
		playTv();
		Phone.press(Phone.FIRE);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		Play.pickOnGrid(WordGame.puzzleWord.charAt(1));
		Phone.press(Phone.SOFT_RIGHT);
		Play.until(new int[] { 40, 22 });
		// Word, opened cells and balance are kept to compare after the session is resumed.
		String word = WordGame.puzzleWord;
		boolean[] opened = (boolean[]) WordGame.openedCells[0].clone();
		int balance = user().balance;
		leave();

		openTvMenu();
		// A saved session makes the TV menu's first item read Continue.
		assertEquals(WordGame.texts.getString("MENU_CONTINUE"), Menu.items.elementAt(0));
		Phone.choose(0);
		Phone.waitFor("the TV round", () -> WordGame.screenState == 6);
		assertEquals(word, WordGame.puzzleWord);
		for (int i = 0; i < opened.length; i++)
			assertEquals(opened[i], WordGame.openedCells[0][i]);
		// the attempts used before leaving were charged at the new start
		assertEquals(balance - 2, user().balance);

		nameWrongWord();
		// the server is down at the end: the result, a rank of 0, is kept and sent at the next start
		Phone.waitFor("the loss", () -> WordGame.gameState == 21);
		QuizServer.stop();
		try {
			// With the server stopped the game ends in state 56 or 57; the server starts again in
			// finally for the steps and tests after.
			Phone.waitFor("the unsent result", () -> WordGame.gameState == 56 || WordGame.gameState == 57);
		} finally {
			QuizServer.start(8081);
		}
		leave();
		playTv();
		// The next start sent the kept result: a rank of 0.00 and a second game.
		assertEquals("0.00", user().lastRank);
		assertEquals(2, user().games);
		// sent once, it is not sent at the start after; the new game goes on to its end
		leave();
		playTv();
		nameWrongWord();
		Play.until(new int[] { 23 });
		// A lost game adds to games but not to wins.
		assertEquals(wins, user().wins);
		assertEquals(3, user().games);
		leave();
	}

	/**
	 * From the task or the wait for a guess: a wrong word, of a letter the word doesn't hold and
	 * word entry still offers.
	 */
	private static void nameWrongWord() {
		// Fire leaves the task and soft left switches the grid to word entry. Every covered cell
		// then takes the same letter the word lacks, so the word named can't be right.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		Phone.press(Phone.SOFT_LEFT);
		char wrong = Play.wrongLetter();
		for (int i = 0; i < WordGame.puzzleWord.length(); i++)
			if (!WordGame.openedCells[0][i])
				Play.pickOnGrid(wrong);
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void smallBalanceOpensBalanceMenuAndSmsBuysAttempts() {
		// a new session needs 3 attempts
		user().balance = 2;
		playTv();
		// Screen 12 is the balance menu; soft right leaves it.
		assertEquals(12, WordGame.screenState);
		Phone.press(Phone.SOFT_RIGHT);

		// a saved session needs 1: the attempt it used is charged at its next start, and none is left
		user().balance = 3;
		playTv();
		// A session started and left keeps one attempt due at its next start.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the letter grid", () -> WordGame.gameState == 6);
		String word = WordGame.puzzleWord;
		leave();
		user().balance = 1;
		playTv();
		assertEquals(12, WordGame.screenState);
		assertEquals(2, Menu.items.size());
		Phone.press(Phone.FIRE);
		Phone.waitFor("the unpaid message", () -> WordGame.screenState == 15);
		// The one attempt left went on that charge, and the unpaid message shows.
		assertEquals(0, user().balance);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(12, WordGame.screenState);

		// While Connection.paid is true the SMS send goes through. finally resets it, so later
		// tests start with sends that fail.
		org.microemu.cldc.sms.Connection.paid = true;
		try {
			Phone.press(Phone.FIRE);
			Phone.waitFor("the paid message", () -> WordGame.screenState == 18);
		} finally {
			org.microemu.cldc.sms.Connection.paid = false;
		}
		// The paid SMS raised the balance from 0 to 10.
		assertEquals(10, user().balance);
		assertTrue(org.microemu.cldc.sms.Connection.sent.contains("1121:" + WordGame.texts.getString("TELEGAME_SMSPREF")
				+ " " + user().id));
		// the session comes back where it was left
		Phone.press(Phone.SOFT_RIGHT);
		// The two soft rights close the message and the balance menu, and the saved session
		// resumes at the letter grid.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor("the TV round", () -> WordGame.screenState == 6);
		assertEquals(word, WordGame.puzzleWord);
		assertEquals(6, WordGame.gameState);
		leave();
	}

	@Test
	public void ratingAndAvatarUnlock() throws Exception {
		openTvMenu();
		Phone.choose(1);
		assertEquals(6, GameMenu.screenState);
		assertEquals(WordGame.texts.getString("TV_RATING") + " " + user().wins, GameMenu.textLines.elementAt(0));
		Phone.press(Phone.SOFT_RIGHT);

		// a reply that comes in two parts, a moment apart, is read whole
		final String top = QuizServer.answer("top.php", Collections.singletonMap("userID", String.valueOf(user().id)));
		QuizServer.stop();
		HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 8081), 0);
		slow.createContext("/game/", exchange -> {
			byte[] body = top.getBytes("UTF-8");
			// A length of 0 makes the JDK's HttpServer send the body chunked, so it leaves in two
			// flushes 300 ms apart.
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, 2);
			out.flush();
			Phone.sleep(300);
			out.write(body, 2, body.length - 2);
			out.close();
		});
		slow.start();
		try {
			openTvMenu();
			Phone.choose(1);
			// The top info is the reply after its first ';'.
			assertEquals(top.substring(top.indexOf(';') + 1), GameSession.topInfo);
			Phone.press(Phone.SOFT_RIGHT);
		} finally {
			slow.stop(0);
			QuizServer.start(8081);
		}

		int limit = WordGame.avatarLimit;
		Phone.choose(6);
		assertTrue(((String) GameMenu.textLines.lastElement()).endsWith(WordGame.smsCosts[0]));
		// Without a paid SMS the unlock fails, and the avatar limit stays as it was.
		Phone.press(Phone.FIRE);
		Phone.waitFor("the failure", () -> GameMenu.textLines.elementAt(0).equals(WordGame.texts.getString("TEXT_SMS_ERROR")));
		assertEquals(limit, WordGame.avatarLimit);
		Phone.press(Phone.SOFT_RIGHT);
		org.microemu.cldc.sms.Connection.paid = true;
		try {
			Phone.choose(6);
			Phone.press(Phone.FIRE);
			// A paid SMS raises the limit by avatarsForSms.
			Phone.waitFor("the unlock", () -> WordGame.avatarLimit == limit + WordGame.avatarsForSms);
		} finally {
			org.microemu.cldc.sms.Connection.paid = false;
		}
		Phone.press(Phone.SOFT_RIGHT);
	}

	@Test
	public void serverDownShowsTheErrorScreen() throws Exception {
		QuizServer.stop();
		try {
			playTv();
			// With no server, playing TV shows the error screen (11), and soft left returns to the
			// main menu.
			assertEquals(11, WordGame.screenState);
			Phone.press(Phone.SOFT_LEFT);
			assertEquals(1, WordGame.screenState);
		} finally {
			QuizServer.start(8081);
		}
	}
}
