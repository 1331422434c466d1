/*
 * Keeps one player's game state in static fields and moves it between the device, a quiz server
 * and persistent storage. Each server call builds a query from baseUrl and the current userId,
 * fetches the body through httpGet, and parses its semicolon-separated fields into the statics. A
 * failed request gives an empty body, which every caller turns into a false result. loadRecord and
 * saveRecord read and write the same fields, in one fixed order, in the first record of a record
 * store, so the two must change together. For buying attempts, loadBalanceTable fills packages,
 * then showBalanceMenu lists them, then sendSms buys the selected one.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameSession implements ValueTable {
	/**
	 * Every request URL is this string followed directly by a script name and query, so it has to
	 * end with a separator.
	 */
	public static String baseUrl = "http://quiz.example/game/";
	public static int wins = 0;
	public static int points = 0;
	/**
	 * Sent with every request. fetchQuestion replaces it with the id from the server's reply. A
	 * new store starts it at 1, and a question reply without a separator sets it to 0.
	 */
	private static long userId;
	public static long startTime;
	public static long endTime;
	public static boolean firstStart;
	/**
	 * Holds one flag per letter of questionWord. The flags are stored with no count before them,
	 * so loadRecord must read questionWord first to learn how many to read.
	 */
	public static boolean[] openedLetters;
	public static int savedGameState;
	public static int savedStage;
	public static int savedGameMode;
	public static int savedReturnStage;
	public static int savedReturnState;
	public static int savedCell;
	public static char savedLetter;
	public static int savedCursor;
	public static int savedSector;
	public static boolean savedMarkerFlag;
	public static char[] answerChars;
	public static int startBalance;
	public static int balance;
	public static int profit;
	public static int bestRank;
	public static int lastWin;
	public static String[][] packages;
	public static String questionAuthor;
	public static String questionWord;
	public static int rating;
	public static String topInfo;
	public static int bonusAmount;
	public static String alphabet;
	public static int turnsUsed;
	private static String rankText;

	/**
	 * The reply is id;author;word plus one trailing character, which is dropped. For example
	 * "7;X;WORD!" gives userId 7, questionAuthor "X." and questionWord "WORD". An empty reply
	 * changes nothing and returns false.
	 */
	public static boolean fetchQuestion(boolean isSuperPrize) {
		String url = "";
		if (isSuperPrize) {
			url = new StringBuffer().append(baseUrl).append("vopros.php?super&userID=").append(String.valueOf(userId)).toString();
		} else {
			url = new StringBuffer().append(baseUrl).append("vopros.php?userID=").append(String.valueOf(userId)).toString();
		}
		String s = httpGet(url);
		boolean ok = false;
		if (s.compareTo("") != 0) {
			int sep;
			if ((sep = s.indexOf(';')) == -1) {
				userId = 0L;
				ok = false;
			} else {
				// From here on, the id in the reply is the one every later request sends.
				userId = Integer.parseInt(s.substring(0, sep));
				int sep2 = s.indexOf(';', sep + 1);
				questionAuthor = new StringBuffer().append(s.substring(sep + 1, sep2)).append(".").toString();
				questionWord = s.substring(sep2 + 1, s.length() - 1);
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * The reply is rating;text, for example "12;abc", which gives rating 12 and topInfo "abc". An
	 * empty reply, or one with no separator, gives rating 0 and topInfo "-".
	 */
	public static boolean fetchRating() {
		String s = httpGet(new StringBuffer().append(baseUrl).append("top.php?userID=").append(String.valueOf(userId)).toString());
		boolean ok = false;
		int semi;
		if ((semi = s.indexOf(';')) < 0) {
			rating = 0;
			topInfo = "-";
			ok = false;
		} else {
			rating = Integer.parseInt(s.substring(0, semi));
			topInfo = s.substring(semi + 1);
			ok = true;
		}
		return ok;
	}

	/**
	 * With a null rank, the rank is worked out from points and elapsed time. With a given rank,
	 * the hundredths value is formatted and wins is taken from lastWin. Only the reply "1" counts
	 * as success, and success clears rankText.
	 */
	public static boolean sendStat(String rank) {
		boolean ok = false;
		if (rank == null) {
			int minutes;
			// Any remainder over one second counts as a started minute. For 150000 ms, the
			// division gives 2 and the 30000 ms remainder raises it to 3.
			minutes = (int) (endTime - startTime) / 60000;
			if ((endTime - startTime) % 60000L > 1000L) {
				minutes++;
			}
			// Builds points per minute as the whole part, a dot, then the remainder times 100
			// divided by minutes. For 10 points over 3 minutes, that is 3 and 33, sent as "3.33".
			rankText = new StringBuffer().append(String.valueOf((points / minutes))).append(".").append(String.valueOf(points % minutes * 100 / minutes)).toString();
		} else {
			// the rank is in hundredths, "X.YY": one below 100 is sent as 0.05
			while (rank.length() < 3)
				rank = "0".concat(rank);
			// The last two digits become the fraction, so "125" is sent as "1.25".
			rankText = new StringBuffer().append(rank.substring(0, rank.length() - 2)).append(".").append(rank.substring(rank.length() - 2)).toString();
			wins = lastWin;
		}
		// The query sends the number of turns used as popitok, next to the win count and the
		// formatted rank.
		String s = httpGet(new StringBuffer().append(baseUrl).append("stat.php?userID=").append(String.valueOf(userId)).append("&win=").append(String
				.valueOf(wins)).append("&rank=").append(rankText).append("&popitok=").append(String.valueOf(turnsUsed)).toString());

		if (s.compareTo("1") == 0) {
			rankText = "";
			ok = true;
		}
		return ok;
	}

	/**
	 * The reply is balance;count, then three fields per package: number, attempts and price, with
	 * the last price running to the end of the reply. For example "100;2;111;5;10;222;12;20" gives
	 * balance 100 and the packages {111,5,10} and {222,12,20}. A missing separator returns false,
	 * but by that point balance and startBalance may already have been set.
	 */
	public static boolean loadBalanceTable() {
		String s = httpGet(new StringBuffer().append(baseUrl).append("balance.php?userID=").append(String.valueOf(userId)).toString());
		boolean ok = false;
		if (s.compareTo("") != 0) {
			int semi;
			if ((semi = s.indexOf(';')) < 0) {
				ok = false;
				return false;
			} else {
				// Both fields start out equal, so computeProfit gives 0 until balance changes.
				balance = startBalance = Integer.parseInt(s.substring(0, semi));
				int semi2 = s.indexOf(';', semi + 1);
				if (semi2 < 0) {
					return false;
				}
				int count = Integer.parseInt(s.substring(semi + 1, semi2));
				// A count can never be larger than the number of characters left, so this check
				// keeps a bad count from allocating a huge array.
				if (count < 0 || count > s.length() - semi2) {
					return false;
				}
				String[][] entries = new String[count][];
				int pos = semi2;
				for (int i = 0; i < count; i++) {
					entries[i] = new String[3];
					int n1 = s.indexOf(';', pos + 1);
					if (n1 < 0) {
						return false;
					}
					entries[i][0] = s.substring(pos + 1, n1);
					int n2 = s.indexOf(';', n1 + 1);
					if (n2 < 0) {
						return false;
					}
					entries[i][1] = s.substring(n1 + 1, n2);
					int n3 = s.indexOf(';', n2 + 1);
					// The last package has no trailing separator, so its price is the rest of the
					// reply.
					if (i < count - 1) {
						if (n3 < 0) {
							return false;
						}
						entries[i][2] = s.substring(n2 + 1, n3);
						pos = n3;
					} else {
						entries[i][2] = s.substring(n2 + 1);
					}
				}
				// The table is replaced only after every entry has parsed, so a failed parse keeps
				// the old packages.
				packages = entries;
				ok = true;
			}
		} else {
			ok = false;
		}
		return ok;
	}

	/**
	 * Charges the given number of attempts on the server. Zero skips the request and succeeds. On
	 * the reply "1", startBalance catches up with balance, so a later computeProfit gives 0.
	 */
	public static boolean spendPoints(int amount) {
		boolean ok = false;
		if (amount == 0) {
			return true;
		}
		String s = httpGet(new StringBuffer().append(baseUrl).append("balance.php?userID=").append(String.valueOf(userId)).append("&popitok=").append(
				String.valueOf(amount)).toString());
		if (s.compareTo("1") == 0) {
			startBalance = balance;
			ok = true;
		}
		return ok;
	}

	/**
	 * Reads the whole body and decodes it as UTF-8 text. Any exception from the connection or from
	 * reading leaves the result as the empty string.
	 */
	private static String httpGet(String url) {
		HttpConnection conn = null;
		DataInputStream dataInput = null;
		String str = "";
		try {
			// The third argument asks for timeout exceptions, so a stalled request ends up as an
			// empty result rather than blocking forever.
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
			conn.setRequestProperty("Accept-Language", "en");
			conn.setRequestProperty("Accept", "*/*");
			dataInput = conn.openDataInputStream();
			if (dataInput != null) {
				byte[] s = new byte[1024];
				// the body may come in several reads; all of them are kept
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int n;
				while ((n = dataInput.read(s)) > 0)
					body.write(s, 0, n);
				byte[] temp = body.toByteArray();
				n = temp.length;
				// prefix the body with a two-byte length so it can be read back with readUTF
				s = new byte[n + 2];
				s[0] = (byte) (n >> 8);
				s[1] = (byte) n;
				System.arraycopy(temp, 0, s, 2, n);
				str = decodeUtf(s);
			}
			// Each stream is set to null after it is closed, so the finally block does not close
			// it a second time.
			dataInput.close();
			dataInput = null;
			conn.close();
			conn = null;
			System.gc();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dataInput != null) {
				try {
					dataInput.close();
				} catch (Exception _ex) {
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (Exception _ex) {
				}
			}
		}
		return str;
	}

	/**
	 * Expects data to start with a two-byte length, as readUTF needs. A malformed byte sequence
	 * results in an empty string.
	 */
	private static String decodeUtf(byte[] data) {
		String result = "";
		ByteArrayInputStream byteStream = null;
		DataInputStream dataStream = null;
		try {
			byteStream = new ByteArrayInputStream(data);
			dataStream = new DataInputStream(byteStream);
			result = dataStream.readUTF();
		} catch (Exception e) {
		} finally {
			if (dataStream != null) {
				try {
					dataStream.close();
				} catch (Exception _ex) {
				}
			}
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (Exception _ex) {
				}
			}
		}
		return result;
	}

	/**
	 * Reads the fields in exactly the order saveRecord writes them. An empty store gets defaults
	 * instead. If an exception occurs, the fields read before it keep their new values and the
	 * rest keep their old ones.
	 */
	public static void loadRecord() {
		RecordStore rs = null;
		try {
			DataInputStream dataStream;
			rs = RecordStore.openRecordStore("miracle_2_telegame", true);
			if (rs.getNumRecords() != 0) {
				byte[] s = rs.getRecord(1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(s);
				dataStream = new DataInputStream(byteStream);
				userId = dataStream.readLong();
				startTime = dataStream.readLong();
				questionAuthor = dataStream.readUTF();
				questionWord = dataStream.readUTF();
				openedLetters = new boolean[questionWord.length()];
				for (int i = 0; i < openedLetters.length; i++) {
					openedLetters[i] = dataStream.readBoolean();
				}
				savedSector = dataStream.readInt();
				savedMarkerFlag = dataStream.readBoolean();
				// This int is the scrollX value that saveRecord writes; it is read only to skip
				// past it.
				dataStream.readInt();
				savedReturnState = dataStream.readInt();
				savedReturnStage = dataStream.readInt();
				savedCell = dataStream.readInt();
				savedLetter = dataStream.readChar();
				savedCursor = dataStream.readInt();
				savedGameState = dataStream.readInt();
				savedStage = dataStream.readInt();
				savedGameMode = dataStream.readInt();
				// Stored as a count followed by that many chars. answerChars below uses the same
				// layout.
				WordGame.inviteLetters = new char[dataStream.readInt()];
				for (int i = 0; i < WordGame.inviteLetters.length; i++) {
					WordGame.inviteLetters[i] = dataStream.readChar();
				}
				firstStart = dataStream.readBoolean();
				alphabet = new String(dataStream.readUTF());
				turnsUsed = dataStream.readInt();
				bestRank = dataStream.readInt();
				profit = dataStream.readInt();
				lastWin = dataStream.readInt();
				answerChars = new char[dataStream.readInt()];
				for (int i = 0; i < answerChars.length; i++) {
					answerChars[i] = dataStream.readChar();
				}
				dataStream.close();
			} else {
				userId = 1;
				startTime = 0;
				questionAuthor = "";
				questionWord = "";
				openedLetters = new boolean[0];
				savedGameState = 0;
				savedGameMode = 0;
				firstStart = true;
				alphabet = WordGame.texts.getString("ALPHABET");
				turnsUsed = 0;
				// bestRank, profit and lastWin all start at -1 on a new store.
				bestRank = -1;
				profit = -1;
				lastWin = -1;
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			// a record that cannot be read still closes its store
			try {
				rs.closeRecordStore();
			} catch (Exception _ex) {
			}
			return;
		}
	}

	/**
	 * Takes a snapshot of WordGame's state. In game states 35, 42 and 45, the return state and
	 * stage are saved in place of the current ones.
	 */
	public static void saveRecord() {
		alphabet = new String(LetterPool.available);
		if (WordGame.gameState == 35 || WordGame.gameState == 42 || WordGame.gameState == 45) {
			savedGameState = WordGame.returnGameState;
			savedStage = WordGame.returnStage;
		} else {
			savedGameState = WordGame.gameState;
			savedStage = WordGame.stage;
		}
		savedGameMode = WordGame.gameMode;
		firstStart = WordGame.gameOver;
		// When the saved state is 44, 47, 50, 53, 56 or 57, firstStart is forced to true whatever
		// gameOver holds.
		switch (savedGameState) {
		case 44:
		case 47:
		case 50:
		case 53:
		case 56:
		case 57:
			firstStart = true;
			break;
		}
		// A letter counts as opened if it is open in either row of openedCells.
		openedLetters = new boolean[WordGame.puzzleWord.length()];
		for (int i = 0; i < WordGame.puzzleWord.length(); i++) {
			openedLetters[i] = WordGame.openedCells[0][i] || WordGame.openedCells[1][i];
		}
		try {
			DataOutputStream dataOutput;
			RecordStore rs = RecordStore.openRecordStore("miracle_2_telegame", true);
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			dataOutput = new DataOutputStream(byteOutput);
			dataOutput.writeLong(userId);
			dataOutput.writeLong(startTime);
			dataOutput.writeUTF(questionAuthor);
			dataOutput.writeUTF(questionWord);
			for (int i = 0; i < openedLetters.length; i++) {
				dataOutput.writeBoolean(openedLetters[i]);
			}
			dataOutput.writeInt(WordGame.sectorIndex);
			dataOutput.writeBoolean(WordGame.markerTriggered);
			dataOutput.writeInt(WordGame.scrollX);
			dataOutput.writeInt(WordGame.returnGameState);
			dataOutput.writeInt(WordGame.returnStage);
			dataOutput.writeInt(WordGame.selectedCell);
			dataOutput.writeChar(WordGame.normalizedLetter);
			dataOutput.writeInt(WordGame.cursorPos);
			dataOutput.writeInt(savedGameState);
			dataOutput.writeInt(savedStage);
			dataOutput.writeInt(savedGameMode);
			// A null array is written as a count of 0, so loading it gives an empty array, not
			// null.
			dataOutput.writeInt(WordGame.inviteLetters == null ? 0 : WordGame.inviteLetters.length);
			if (WordGame.inviteLetters != null) {
				for (int i = 0; i < WordGame.inviteLetters.length; i++) {
					dataOutput.writeChar(WordGame.inviteLetters[i]);
				}
			}
			dataOutput.writeBoolean(firstStart);
			dataOutput.writeUTF(alphabet);
			dataOutput.writeInt(turnsUsed);
			dataOutput.writeInt(bestRank);
			dataOutput.writeInt(profit);
			dataOutput.writeInt(lastWin);
			if (WordGame.typedLetters == null) {
				dataOutput.writeInt(0);
			} else {
				dataOutput.writeInt(WordGame.typedLetters.length);
				for (int i = 0; i < WordGame.typedLetters.length; i++) {
					dataOutput.writeChar(WordGame.typedLetters[i]);
				}
			}
			dataOutput.close();
			byte[] s = byteOutput.toByteArray();
			// On an empty store, addRecord creates record 1, which is the record every later save
			// overwrites and loadRecord reads.
			if (rs.getNumRecords() == 0) {
				rs.addRecord(s, 0, s.length);
			} else {
				rs.setRecord(1, s, 0, s.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the introduction text, using the "MORE" variant when isPlus is true, and places the
	 * menu below it. Each package becomes one item, "price RUB - attempts ATTEMPTS", whose id is
	 * the package index; sendSms later reads that index back through Menu.selectedId. packages
	 * must already be loaded.
	 */
	public static void showBalanceMenu(boolean isPlus) {

		String s = "";

		if (isPlus) {
			s = WordGame.texts.getString("TEXT_SMS_FILLUP_BALANCE_MORE");
		} else {
			s = WordGame.texts.getString("TEXT_SMS_FILLUP_BALANCE");
		}

		WordGame.messageLines = WordGame.softFont.wrap(s,
				Screen.width - 20);
		Menu.reset();

		// The y position leaves one blank line between the wrapped message and the first item.
		Menu.setBounds(-WordGame.scrollX,
				GameMenu.baseY + WordGame.softFont.lineHeight * (WordGame.messageLines.size() + 1),
				Screen.width, Screen.height, null, 1);

		String rub = WordGame.texts.getString("RUB");
		String attempts = WordGame.texts.getString("ATTEMPTS");
		for (int i = 0; i < packages.length; i++) {
			Menu.addItem(new StringBuffer().append(packages[i][2]).append(" ").append(rub)
					.append(" - ").append(packages[i][1]).append(" ")
					.append(attempts).toString(), i);
		}

	}

	/**
	 * For example, a startBalance of 10 and a balance of 7 give a profit of 3.
	 */
	public static void computeProfit() {
		profit = startBalance - balance;
	}

	/**
	 * Uses the same started-minute rounding as sendStat and stores points per minute in
	 * hundredths. For example, 10 points over 3 minutes gives 333, which sendStat sends as "3.33".
	 */
	public static void computeBestRank() {
		int minutes = (int) (endTime - startTime) / 60000;
		if ((endTime - startTime) % 60000L > 1000L) {
			minutes++;
		}
		bestRank = points * 100 / minutes;
		lastWin = wins;
	}

	/**
	 * Credits bonusAmount attempts on the server. The local balance goes up and the method returns
	 * true whatever the server replies.
	 */
	public static boolean addPoints() {
		boolean ok = false;
		String s = httpGet(new StringBuffer().append(baseUrl).append("balance.php?userID=").append(String.valueOf(userId)).append(
				"&popitok=").append(String.valueOf(bonusAmount)).append("&add").toString());
		if (s.compareTo("1") == 0) {
			ok = true;
		}
		startBalance += bonusAmount;
		balance = startBalance;
		return true;
	}

	/**
	 * Leaving a TV session: the attempts used and not yet charged stay as the profit that the next
	 * start spends.
	 */
	public static void disconnect() {
		computeProfit();
	}

	/**
	 * Buys the balance menu's package of the selected item by a text message to the package's
	 * number, in its own thread. Paid, its attempts (bonusAmount) are added and the paid message shows
	 * (state 47, or screen 18 outside a round); unpaid, the error message (44, or 15).
	 */
	public static void sendSms() {
		final String number = packages[Menu.selectedId][0];
		// kept, as another package may be chosen while this message goes
		final int attempts = bonusAmount;
		new Thread() {
			public void run() {
				boolean paid = sendMessage(number, new StringBuffer().append(WordGame.texts.getString("TELEGAME_SMSPREF"))
						.append(" ").append(String.valueOf(userId)).toString());
				// Changes to game state here are serialized with any other code that synchronizes
				// on the same game object.
				synchronized (Main.canvas.game) {
					if (paid) {
						bonusAmount = attempts;
						addPoints();
					}
					WordGame.messageLines = WordGame.softFont.wrap(WordGame.texts.getString(paid ? "TEXT_SMS_PAID"
							: "TEXT_SMS_ERROR"), Screen.width - 10);
					if (WordGame.screenState == 6)
						WordGame.gameState = paid ? 47 : 44;
					else
						WordGame.screenState = paid ? 18 : 15;
				}
			}
		}.start();
	}

	/**
	 * Sends one text message; false when it could not be sent (or paid for).
	 */
	public static boolean sendMessage(String number, String text) {
		try {
			MessageConnection connection = (MessageConnection) Connector.open(new StringBuffer().append("sms://")
					.append(number).toString());
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

}
