/*
 * Starts NetServer on port 12000 and the MIDlet, then plays a second player over a raw socket.
 * Messages are written with a {q} prefix and fields separated by {d}, and await reads what the
 * server sends. The phone's player logs in, opens a room, admits the guest and a computer player,
 * and starts the game. Each side then takes a turn, with spin strengths and letters crossing the
 * network, until the guest quits and the phone returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/**
 * The network game between this phone and a second player who speaks the protocol from
 * the test, through the server's stand-in.
 */
public class NetGameTest {

	private Socket socket;

	/**
	 * Holds messages read off the socket that await has not yet looked at.
	 */
	private final Vector<String> received = new Vector<String>();

	private void send(String command) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write(("{q}" + command).getBytes("UTF-8"));
		out.flush();
	}

	/**
	 * The next message from the server that starts with prefix; the ones before it are dropped.
	 */
	private String await(String prefix) throws Exception {
		// Gives up after 20 seconds. Messages looked at before the match are removed, so a later
		// await cannot find them.
		long end = System.currentTimeMillis() + 20000;
		InputStream in = socket.getInputStream();
		while (System.currentTimeMillis() < end) {
			while (!received.isEmpty()) {
				String message = received.remove(0);
				if (message.startsWith(prefix))
					return message;
			}
			if (in.available() > 0) {
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				for (String m : new String(buffer, "UTF-8").split("\\{q\\}"))
					if (m.length() > 0)
						received.add(m);
			} else
				Phone.sleep(20);
		}
		throw new AssertionError("no " + prefix + " from the server");
	}

	private static void typeText(String text) {
		Phone.waitFor("the text entry", () -> Main.editing);
		Main.textBox.setString(text);
		Main.instance.commandAction(Main.okCommand, Main.textBox);
		// Waits for the text entry to close, then a little longer before the next key.
		Phone.waitFor("the menu", () -> !Main.editing);
		Phone.sleep(200);
	}

	/**
	 * The phone's player ends the turn with a letter not in the word.
	 */
	private static void phoneMisses() {
		long end = System.currentTimeMillis() + 60000;
		// Runs until the turn moves on or a minute passes. Each pass acts on the state: it spins
		// in state 2 stage 1, picks a wrong letter in the grid, presses through states 11 and 19,
		// and otherwise just waits.
		while (WordGame.currentPlayer == WordGame.humanPlayer && System.currentTimeMillis() < end) {
			int state = WordGame.gameState;
			if (state == 2 && WordGame.stage == 1)
				Phone.hold(Phone.FIRE, 300);
			else if (state == 6) {
				Play.pickOnGrid(Play.wrongLetter());
				Phone.press(Phone.SOFT_RIGHT);
			} else if (state == 11 && WordGame.stage == 2 || state == 19 && WordGame.stage == 3)
				Phone.press(state == 11 ? Phone.SOFT_RIGHT : Phone.FIRE);
			else
				Phone.sleep(50);
		}
	}

	@Test
	public void twoPhonesAndAComputerPlayAndOneLeaves() throws Exception {
		NetServer.start(12000);
		Phone.start();
		socket = new Socket("localhost", 12000);
		send("r{d}nickname=ГОСТЬ;password=1;world=miracle;avatar_id=1;protocol=PTEXT{d}id;nickname;rating;avatar_id");
		String guestId = await("r").split("\\{d\\}")[1];

		Phone.choose(3);
		assertEquals(10, GameMenu.screenState);
		Phone.press(Phone.FIRE);
		typeText("ХОЗЯИН");
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		typeText("пароль");
		// ten rooms open: their list is longer than the phone's first buffer, and comes whole
		for (int i = 0; i < 10; i++) {
			NetServer.Room room = new NetServer.Room();
			room.id = 1000 + i;
			room.name = "КОМНАТА " + i;
			room.difficulty = "1";
			NetServer.rooms.put(room.id, room);
		}
		Phone.choose(4);
		Phone.waitFor("the room list", () -> GameMenu.screenState == 12 && GameClient.gameNames.size() == 10);
		// Cleared after the phone has listed them, so that later room lists hold only rooms added
		// afterwards.
		NetServer.rooms.clear();
		Phone.choose(1000);
		typeText("КОМНАТА");
		Phone.waitFor("the room", () -> GameMenu.screenState == 14 && GameClient.playerNames.size() == 1);

		send("grs{d}id;name;player_count;difficulty{d}state=1;world_id=0{d}10");
		// The first id in the room list reply is the room the guest joins.
		String roomId = await("grs").split("\\{d\\}")[1].split(";")[0];
		send("j{d}" + roomId);
		await("j{d}w");
		// The join request shows up as menu item 100; choosing 100 admits the guest, 102 adds the
		// computer player and 103 starts the game.
		Phone.waitFor("the join request", () -> Menu.itemIds.contains(new Integer(100)));
		Phone.choose(100);
		await("j{d}alw");
		Phone.choose(102);
		Phone.waitFor("the computer player", () -> GameClient.playerNames.size() == 3);
		Phone.choose(103);
		// The third field of the game start message lists the game; its first entry is the word,
		// checked below against the phone's puzzle.
		String[] game = await("gs").split("\\{d\\}")[2].split(";");
		Phone.waitFor("the task", () -> WordGame.screenState == 6 && WordGame.gameState == 1 && WordGame.stage == 3);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the game", () -> WordGame.gameState == 2 && WordGame.stage == 1);
		assertEquals(game[0], WordGame.puzzleWord);
		assertEquals("ГОСТЬ", WordGame.players[1].playerName);
		assertEquals("КОМПЬЮТЕР", WordGame.players[0].playerName);
		// In the phone's seating, the computer is slot 0, the guest slot 1 and the phone's player
		// slot 2.
		assertEquals(2, WordGame.humanPlayer);

		// the phone's turn: a plus sector opens a cell; the next spin's strength reaches the guest,
		// and the wheel stops where the guest's wheel, turned by that strength, does
		Play.landOn(12);
		Phone.waitFor("the cell cursor", () -> WordGame.gameState == 19 && WordGame.stage == 3);
		int sector = Wheel.currentSector;
		// Moves the cell cursor off position 0 before opening a cell.
		while (WordGame.cursorPos == 0)
			Phone.press(Phone.RIGHT);
		Phone.press(Phone.FIRE);
		Phone.waitFor("the next spin", () -> WordGame.gameState == 2 && WordGame.stage == 1);
		Phone.hold(Phone.FIRE, 300);
		String move = await("a{d}t");
		// Skips other turn messages until one carries the spin strength.
		while (!move.contains("{d}shift;"))
			move = await("a{d}t");
		int spun = Integer.parseInt(move.substring(move.indexOf("shift;") + 6));
		Phone.waitFor("the wheel", () -> WordGame.gameState != 3 && WordGame.gameState != 4);
		// The wheel steps back one sector per step, so from sector 2 a spin of 5 lands on (2 - 5 +
		// 24) % 24 = 21.
		assertEquals((sector - spun + 24) % 24, WordGame.sectorIndex);
		// then its miss passes the turn
		phoneMisses();
		Phone.waitFor("the guest's turn", () -> WordGame.currentPlayer == 1 && WordGame.gameState == 2);

		// the guest spins onto a points sector and names a letter of the word: it opens here
		int strength = 3;
		// Raises the strength from 3 until the landing sector has positive points, so that the
		// guest gets to name a letter.
		while (ValueTable.gridValues[(Wheel.currentSector - strength + 24) % 24] <= 0)
			strength++;
		send("t{d}shift;" + strength);
		Phone.waitFor("the guest's letter", () -> WordGame.gameState == 7);
		int cell = 0;
		// Finds the first covered cell; its letter becomes the guest's guess.
		while (WordGame.openedCells[0][cell])
			cell++;
		final int opened = cell;
		send("t{d}letter;" + WordGame.puzzleWord.charAt(cell));
		Phone.waitFor("the letter opened", () -> WordGame.openedCells[0][opened]);

		// after a hit the guest spins again; its miss passes the turn to the host's computer player,
		// whose spin the host sends on
		Phone.waitFor("the guest's next spin", () -> WordGame.gameState == 2 && WordGame.currentPlayer == 1);
		strength = 3;
		while (ValueTable.gridValues[(Wheel.currentSector - strength + 24) % 24] <= 0)
			strength++;
		Phone.sleep(300);
		// Discards what the server has sent so far, both on the socket and in received, so the
		// await below sees only messages from this spin on.
		socket.getInputStream().skip(socket.getInputStream().available());
		received.clear();
		send("t{d}shift;" + strength);
		Phone.waitFor("the guest's letter", () -> WordGame.gameState == 7);
		send("t{d}letter;" + Play.wrongLetter());
		Phone.waitFor("the computer player's turn", () -> WordGame.currentPlayer == 0);
		assertTrue(await("a{d}t").contains("{d}shift;"));

		send("q");
		// State 58 shows the message checked on the next line.
		Phone.waitFor("the guest leaving", () -> WordGame.gameState == 58);
		assertEquals(WordGame.texts.getString("NET_PLAYER_LEFT"), WordGame.messageLines.elementAt(0));
		Phone.press(Phone.SOFT_LEFT);
		Phone.choose(4);
		Phone.waitFor("the main menu", () -> WordGame.screenState == 1 && GameMenu.screenState == 0);
		assertTrue(!GameClient.connected);
		socket.close();
		NetServer.stop();
	}
}
