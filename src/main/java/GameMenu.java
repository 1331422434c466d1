/*
 * Runs the menu side of the game each frame: update reads the keys and moves between screens,
 * paint draws the current one, and screenState is the state both share. List screens are rebuilt
 * through Menu with openList and addItem, where an item's id, not its position, decides the
 * action; text screens keep wrapped lines in textLines with a scroll offset. Typing is handed to
 * Main's text box with editedItem naming the field, and update waits for it to close before
 * anything else. The network screens poll GameClient once per frame and move on by the results it
 * returns; every kind of round goes to WordGame's loading screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The menu screens, by screenState: 0 the main menu, 1 records, 2 settings, 3 the TV game's menu,
 * 4 help, 5 about, 6 the TV rating, 7 the avatar unlock offer, 8 a message. Records, help, about,
 * the rating and messages are text screens that scroll with up and down. The network game's
 * screens: 10 the login, 11 waiting for it, 12 the room list, 13 waiting to be let into a room,
 * 14 the room before the game.
 */
public final class GameMenu {

	public static int screenState;

	/**
	 * Help opened from the pause menu goes back to it.
	 */
	public static boolean returnToGame;

	// the loading bar under a round being loaded
	public static boolean showProgress;

	// the network game's login, kept with the settings
	public static boolean rememberLogin;

	public static String playerName = "";

	public static String playerPass = "";

	public static Vector textLines = new Vector();

	// top of the menu lists, under the title
	public static int baseY;

	static int scroll;

	private static Sprite background;

	private static Sprite title;

	// the item whose text is being typed, or -1
	private static int editedItem = -1;

	// the network game: the login being typed, a registration, the host's steps to the start
	private static String login = "";

	private static String password = "";

	private static boolean registering;

	private static int startStep;

	public static void init() {
		background = new Sprite("/img/menu");
		title = new Sprite("/img/title");
		// The menu lists start 8 pixels below the title image.
		baseY = title.height + 8;
		screenState = 0;
		showProgress = false;
		returnToGame = false;
		// the menu is outside any networked round
		WordGame.remoteGame = false;
		refresh();
	}

	public static void start() {
		WordGame.playSound(0, -1);
	}

	/**
	 * Builds the main menu: an item for each part of the game, Continue only with a saved round,
	 * the TV game, avatar unlock and support only where the settings switch them on.
	 */
	public static void refresh() {
		openList(null);
		addItem("MENU_NEWGAME", 0);
		if (!WordGame.newRound)
			addItem("MENU_CONTINUE", 1);
		if (WordGame.telegameEnabled)
			addItem("MENU_TVGAME", 2);
		addItem("MENU_NETGAME", 3);
		addItem("MENU_RECORDS", 4);
		addItem("MENU_SETTINGS", 5);
		if (WordGame.unlockEnabled[0])
			addItem("MENU_UNLOCK", 6);
		if (WordGame.supportEnabled)
			addItem("MENU_SUPPORT", 7);
		addItem("MENU_HELP", 8);
		addItem("MENU_ABOUT", 9);
		addItem("MENU_EXIT", 10);
	}

	public static void select(int index) {
		Menu.cursor = index;
	}

	public static void openHelp() {
		textLines = splitText(WordGame.texts.getString("HELPTEXT"));
		resetScroll();
	}

	public static Vector splitText(String s) {
		return WordGame.textFont.wrap(s, Screen.width - 10);
	}

	public static void resetScroll() {
		scroll = 0;
	}

	public static void update() {
		if (editedItem >= 0) {
			// waits for the text entry to close; Cancel leaves the setting as it was
			if (!Main.editing) {
				int item = editedItem;
				editedItem = -1;
				String text = Main.enteredText == null ? "" : Main.enteredText.trim();
				// An empty name is not taken, so the previous name stays. A room name is sent at
				// once, and only if the send works does the wait screen 15 come up; otherwise the
				// room list stays.
				if (item == 2 && text.length() > 0)
					WordGame.userName = text;
				else if (item == 10)
					login = text;
				else if (item == 11)
					password = text;
				else if (item == 12 && text.length() > 0 && GameClient.sendCreateRoom(text, 0))
					showText(15, WordGame.texts.getString("NET_WAIT"));
				// After a login field the login screen is rebuilt to show the new value; after a
				// room name the screen is left to the room creation.
				if (item == 2)
					showSettings();
				else if (item != 12)
					showLogin();
			}
			// Nothing else is handled while text is being typed, nor in the frame in which it
			// closes.
			return;
		}
		switch (screenState) {
		case 0:
			Menu.update();
			if (Menu.pressed != Menu.noSelection)
				selectMain(Menu.selectedId);
			break;

		case 2:
			updateSettings();
			break;

		case 3:
			Menu.update();
			// Item 0 plays or continues the TV game. The only other item, the rating, is fetched
			// when chosen and shown as text screen 6.
			if (Menu.pressed != Menu.noSelection && Menu.selectedId == 0)
				startRound(true);
			else if (Menu.pressed != Menu.noSelection) {
				if (GameSession.fetchRating())
					showText(6, new StringBuffer().append(WordGame.texts.getString("TV_RATING")).append(" ")
							.append(GameSession.rating).append("\n").append(GameSession.topInfo).toString());
				else
					WordGame.screenState = 11;
			}
			if (KeyState.softRightHeld)
				back();
			break;

		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
			updateNet();
			break;

		case 7:
			if (KeyState.fireHeld || KeyState.softLeftHeld) {
				showText(8, WordGame.texts.getString("TEXT_SMS_SENT"));
				unlockAvatars();
			} else if (KeyState.softRightHeld)
				back();
			break;

		default:
			// text screens
			int visible = (Screen.height - baseY - WordGame.softFont.lineHeight) / WordGame.textFont.lineHeight;
			// Scrolling stops once the last line is on screen: with 20 lines and 15 visible,
			// scroll goes no further than 5.
			if (KeyState.downHeld && scroll + visible < textLines.size())
				scroll++;
			if (KeyState.upHeld && scroll > 0)
				scroll--;
			if (KeyState.softRightHeld || KeyState.softLeftHeld || KeyState.fireHeld) {
				if (returnToGame) {
					// back to the pause menu of the round
					returnToGame = false;
					WordGame.gameState = 35;
					WordGame.screenState = 6;
				} else
					back();
			}
			break;
		}
		// Clears the key state after a press has been handled, so that the same press does not act
		// again in the next frame.
		if (KeyState.anyPressed)
			KeyState.clearKeys();
	}

	private static void selectMain(int id) {
		switch (id) {
		case 0:
			// Marking the round as new makes the loading start a fresh round rather than the saved
			// one.
			WordGame.newRound = true;
			startRound(false);
			break;
		case 1:
			startRound(false);
			break;
		case 2:
			screenState = 3;
			openList("MENU_TVGAME");
			// a TV session left unfinished is resumed
			addItem(GameSession.firstStart ? "MENU_TVPLAY" : "MENU_CONTINUE", 0);
			addItem("MENU_TVRATING", 1);
			break;
		case 3:
			login = playerName;
			password = playerPass;
			showLogin();
			break;
		case 4:
			StringBuffer s = new StringBuffer();
			// Lists the 15 stored records numbered from 1; a negative score shows as a dash.
			for (int i = 0; i < 15; i++)
				s.append(i + 1).append(". ").append(WordGame.scoreNames[i].trim()).append(" ")
						.append(WordGame.scoreValues[i] < 0 ? "-" : String.valueOf(WordGame.scoreValues[i])).append("\n");
			showText(1, s.toString());
			break;
		case 5:
			showSettings();
			// Settings open on the first item, while showSettings by itself keeps the cursor where
			// it was.
			Menu.cursor = 0;
			break;
		case 6:
			showText(7, new StringBuffer().append(WordGame.texts.getString("UNBLAVS_TEXT")).append(" ")
					.append(WordGame.smsCosts[0]).toString());
			break;
		case 7:
			try {
				// A failure to open the page is ignored, and the menu stays as it is.
				Main.instance.platformRequest(WordGame.wapUrl != null ? WordGame.wapUrl : WordGame.wapDefaultUrl);
			} catch (Exception exception) {
			}
			break;
		case 8:
			openHelp();
			screenState = 4;
			break;
		case 9:
			showText(5, WordGame.texts.getString("ABOUTTEXT"));
			break;
		case 10:
			// destroyApp saves the persistent data before the MIDlet reports itself destroyed.
			Main.instance.destroyApp(true);
			Main.instance.notifyDestroyed();
			break;
		}
	}

	/**
	 * A new round, the saved one (newRound false) or a TV round; the round is loaded in
	 * WordGame's screenState 10.
	 */
	private static void startRound(boolean tv) {
		WordGame.tvMode = tv;
		WordGame.remoteGame = false;
		WordGame.soundManager.stop();
		showProgress = true;
		// loadStep 0 makes the loading start from its first step.
		WordGame.loadStep = 0;
		WordGame.screenState = 10;
	}

	private static void showSettings() {
		// The list is rebuilt every frame, so the cursor is saved and put back to keep the
		// selection.
		int cursor = Menu.cursor;
		screenState = 2;
		openList("MENU_SETTINGS");
		addItem(WordGame.soundOn ? "SETTINGS_SOUND_ON" : "SETTINGS_SOUND_OFF", 0);
		addItem(WordGame.skipAllowed ? "SETTINGS_SKIP_ON" : "SETTINGS_SKIP_OFF", 1);
		Menu.addItem(new StringBuffer().append(WordGame.texts.getString("SETTINGS_NAME")).append(" ")
				.append(WordGame.userName).toString(), 2);
		Menu.addItem(new StringBuffer().append(WordGame.texts.getString("SETTINGS_AVATAR")).append(" ")
				.append(WordGame.playerAvatar + 1).toString(), 3);
		Menu.cursor = cursor;
	}

	/**
	 * Fire changes the item under the cursor; left and right also choose the avatar, among the
	 * first avatarLimit. Leaving saves the settings.
	 */
	private static void updateSettings() {
		int step = KeyState.leftHeld ? -1 : KeyState.rightHeld ? 1 : 0;
		Menu.update();
		// The id under the cursor is read every frame, so left and right act on the avatar item
		// without a confirmation.
		int id = ((Integer) Menu.itemIds.elementAt(Menu.cursor)).intValue();
		if (Menu.pressed != Menu.noSelection)
			switch (id) {
			case 0:
				// The setting and SoundManager's switch change together; switching sound on starts
				// the menu sound at once.
				SoundManager.enabled = WordGame.soundOn = !WordGame.soundOn;
				if (WordGame.soundOn)
					WordGame.playSound(0, -1);
				else
					WordGame.soundManager.stop();
				break;
			case 1:
				WordGame.skipAllowed = !WordGame.skipAllowed;
				break;
			case 2:
				editedItem = 2;
				Main.textBox.setTitle(WordGame.texts.getString("SETTINGS_NAME"));
				// A name takes at most 9 characters, while editText allows 16 for the network
				// fields.
				Main.textBox.setMaxSize(9);
				Main.textBox.setString(WordGame.userName);
				Main.setMode(1);
				// Returns before the list is rebuilt; when the text entry closes, update brings
				// the settings back.
				return;
			case 3:
				step = 1;
				break;
			}
		if (id == 3 && step != 0)
			WordGame.playerAvatar = (WordGame.playerAvatar + step + WordGame.avatarLimit) % WordGame.avatarLimit;
		showSettings();
		if (KeyState.softRightHeld) {
			// The settings are saved only when leaving with the right soft key.
			WordGame.savePersistentData();
			back();
		}
	}

	/**
	 * Sends the unlock message in its own thread; paid, avatarsForSms more avatars open.
	 */
	private static void unlockAvatars() {
		// The message is sent in a thread of its own, and its result is applied while holding the
		// monitor of Main.canvas.game, so the limit and the screen change under that lock.
		new Thread() {
			public void run() {
				boolean paid = GameSession.sendMessage(WordGame.smsNumbers[0], WordGame.smsMessages[0]);
				synchronized (Main.canvas.game) {
					if (paid) {
						// The limit is capped at 20: from 15 with avatarsForSms 10 it becomes 20.
						WordGame.avatarLimit = Math.min(20, WordGame.avatarLimit + WordGame.avatarsForSms);
						WordGame.savePersistentData();
					}
					showText(8, WordGame.texts.getString(paid ? "UNBLAVS_DONE" : "TEXT_SMS_ERROR"));
				}
			}
		}.start();
	}

	private static void showLogin() {
		screenState = 10;
		openList("MENU_NETGAME");
		Menu.addItem(new StringBuffer().append(WordGame.texts.getString("NET_LOGIN")).append(" ").append(login).toString(), 0);
		Menu.addItem(new StringBuffer().append(WordGame.texts.getString("NET_PASSWORD")).append(" ")
				.append("********".substring(0, Math.min(8, password.length()))).toString(), 1);
		addItem(rememberLogin ? "NET_REMEMBER_ON" : "NET_REMEMBER_OFF", 2);
		addItem("NET_ENTER", 3);
		addItem("NET_REGISTER", 4);
	}

	private static void editText(int item, String titleKey, String text) {
		editedItem = item;
		Main.textBox.setTitle(WordGame.texts.getString(titleKey));
		Main.textBox.setMaxSize(16);
		Main.textBox.setString(text);
		Main.setMode(1);
	}

	/**
	 * The network game's screens, driving GameClient's calls in order: login or registration, the
	 * room list, a room created or asked for, and the room until its game starts on every phone.
	 */
	private static void updateNet() {
		int result;
		switch (screenState) {
		case 10:
			Menu.update();
			if (Menu.pressed != Menu.noSelection)
				switch (Menu.selectedId) {
				case 0:
					editText(10, "NET_LOGIN", login);
					return;
				case 1:
					editText(11, "NET_PASSWORD", password);
					return;
				case 2:
					rememberLogin = !rememberLogin;
					showLogin();
					break;
				default:
					// Items 3 and 4 both log in, and item 4 registers instead. An open connection
					// is reused, and a failed connection or send goes to the error screen.
					registering = Menu.selectedId == 4;
					if ((GameClient.connected || GameClient.connect())
							&& GameClient.sendAuth(login, password, registering, WordGame.playerAvatar))
						showText(11, WordGame.texts.getString("NET_WAIT"));
					else
						netError();
					break;
				}
			else if (KeyState.softRightHeld) {
				if (GameClient.connected)
					GameClient.disconnect();
				back();
			}
			break;

		case 11:
			// 0 means no answer yet, so the wait screen stays; 1 is success, 3 a taken name, and
			// any other result a login error.
			result = GameClient.receiveAuthResult(registering);
			if (result == 1) {
				// remembered, the login is kept with the settings
				playerName = rememberLogin ? login : "";
				playerPass = rememberLogin ? password : "";
				WordGame.savePersistentData();
				showRooms();
			} else if (result != 0)
				showText(8, WordGame.texts.getString(result == 3 ? "NET_NAME_TAKEN" : "NET_LOGIN_ERROR"));
			break;

		case 12:
			result = GameClient.receiveGameList();
			// Result 1 brings the room list, and 5 rebuilds the screen with only the create and
			// refresh items; other results leave the screen as it is.
			if (result == 1 || result == 5) {
				int cursor = Menu.cursor;
				showRoomItems();
				// Each room's item id is its index in GameClient.gameIds, which the selection
				// below turns back into the room id.
				for (int i = 0; result == 1 && i < GameClient.gameIds.size(); i++)
					Menu.addItem(new StringBuffer().append(GameClient.gameNames.elementAt(i)).append(" (")
							.append(GameClient.gamePlayerCounts.elementAt(i)).append("/3)").toString(), i);
				// The cursor is kept but clamped to the new list: a cursor on item 6 of a list now
				// 4 items long moves to item 3.
				Menu.cursor = Math.min(cursor, Menu.items.size() - 1);
			}
			Menu.update();
			// Ids 1000 and 1001 mark the two fixed items; any other id is a room index.
			if (Menu.pressed != Menu.noSelection)
				if (Menu.selectedId == 1000)
					editText(12, "NET_ROOM_NAME", "");
				else if (Menu.selectedId == 1001)
					showRooms();
				else if (GameClient.sendJoinRoom(Integer.parseInt((String) GameClient.gameIds.elementAt(Menu.selectedId))))
					showText(13, WordGame.texts.getString("NET_WAIT_HOST"));
			if (KeyState.softRightHeld) {
				GameClient.disconnect();
				back();
			}
			break;

		case 13:
			result = GameClient.receiveRoomEvent();
			// 8 lets the player into the room, 4 and 7 are a refusal, 0 and 6 mean keep waiting,
			// and any other result is an error. Leaving is checked only while waiting.
			if (result == 8)
				showRoom();
			else if (result == 4 || result == 7)
				showText(8, WordGame.texts.getString("NET_DECLINED"));
			else if (result != 0 && result != 6)
				netError();
			else if (KeyState.softRightHeld) {
				GameClient.sendLeaveRoom();
				showRooms();
			}
			break;

		case 15:
			result = GameClient.receiveRoomCreated();
			// 1 opens the new room, 0 keeps waiting, and any other result is an error.
			if (result == 1)
				showRoom();
			else if (result != 0)
				netError();
			break;

		default:
			updateRoom();
			break;
		}
	}

	/**
	 * The room before its game: the players, and for the host the join requests, adding a
	 * computer player and the start. Every phone starts the game when the game state comes.
	 */
	private static void updateRoom() {
		// The || skips receivePendingConfirm in a frame in which the player list arrived. A true
		// changed rebuilds the items at the end of the frame.
		boolean changed = GameClient.receivePlayerList() == 1 || GameClient.receivePendingConfirm() == 17;
		int event = GameClient.dispatchMessage();
		changed |= event == 9 || event == 10 || event == 11 || event == 16;
		if (GameClient.receiveBotAdded() == 8)
			changed = true;
		// The host's start runs over several frames: Start requests a question (step 1), its
		// arrival requests the room's players (step 2), and their arrival sends the game state
		// (step 3).
		if (startStep == 1 && GameClient.receiveQuestion() == 1) {
			GameClient.requestRoomPlayers();
			startStep = 2;
		}
		if (startStep == 2 && GameClient.receiveRoomPlayers() == 1) {
			GameClient.sendGameState();
			startStep = 3;
		}
		// Every phone, host or not, starts its networked round when the game state arrives,
		// through WordGame's loading screen like a local round.
		if (GameClient.receiveGameState() == 13) {
			startStep = 0;
			WordGame.remoteGame = true;
			WordGame.tvMode = false;
			WordGame.soundManager.stop();
			showProgress = true;
			WordGame.loadStep = 0;
			WordGame.screenState = 10;
			// Returns so that no menu input is taken from a list that is being left.
			return;
		}
		Menu.update();
		if (Menu.pressed != Menu.noSelection) {
			// Any choice, even a player's name, rebuilds the items.
			changed = true;
			if (Menu.selectedId == 100)
				GameClient.sendAcceptJoin();
			else if (Menu.selectedId == 101)
				GameClient.sendDeclineJoin();
			else if (Menu.selectedId == 102)
				GameClient.sendAddBot(WordGame.random.nextInt(WordGame.avatarLimit), WordGame.texts.getString("NET_BOT_NAME"));
			else if (Menu.selectedId == 103 && GameClient.requestQuestion())
				startStep = 1;
		}
		if (KeyState.softRightHeld) {
			GameClient.sendQuit();
			// Leaving the room goes back to the room list, which is requested again.
			showRooms();
		} else if (changed)
			showRoomItems();
	}

	private static void showRooms() {
		screenState = 12;
		showRoomItems();
		// The fixed items show at once, and the rooms fill in when the requested list arrives in
		// state 12.
		GameClient.requestGameList();
	}

	private static void showRoom() {
		screenState = 14;
		// startStep is reset so that a new room can be started from its first step.
		startStep = 0;
		showRoomItems();
		GameClient.requestPlayerList();
	}

	/**
	 * The items of the room list, or of the room: its players, then the host's choices.
	 */
	private static void showRoomItems() {
		int cursor = Menu.cursor;
		if (screenState == 12) {
			openList("NET_ROOMS");
			addItem("NET_CREATE", 1000);
			addItem("NET_REFRESH", 1001);
			return;
		}
		openList("NET_ROOM");
		for (int i = 0; i < GameClient.playerNames.size(); i++)
			Menu.addItem((String) GameClient.playerNames.elementAt(i), 200 + i);
		// Only the host sees accept and decline, and only while a player waits, that is while
		// pendingPlayerId is above -1.
		if (GameClient.hostingRoom && GameClient.pendingPlayerId > -1) {
			Menu.addItem(new StringBuffer().append(WordGame.texts.getString("NET_ACCEPT")).append(" ")
					.append(GameClient.playerName).toString(), 100);
			addItem("NET_DECLINE", 101);
		}
		if (GameClient.hostingRoom && GameClient.playerNames.size() < 3)
			addItem("NET_ADD_BOT", 102);
		// Start appears only with three players and before a start has begun, so it cannot be
		// chosen twice.
		if (GameClient.hostingRoom && GameClient.playerNames.size() == 3 && startStep == 0)
			addItem("NET_START", 103);
		Menu.cursor = Math.min(cursor, Menu.items.size() - 1);
	}

	private static void netError() {
		// Any network error closes the connection, so the next login connects afresh.
		if (GameClient.connected)
			GameClient.disconnect();
		showText(8, WordGame.texts.getString("NET_ERROR"));
	}

	private static void showText(int screen, String s) {
		textLines = splitText(s);
		resetScroll();
		screenState = screen;
	}

	private static void back() {
		refresh();
		screenState = 0;
	}

	private static void openList(String titleKey) {
		// Lists fill the space between the title and the soft-key row; a null key gives a list
		// without a title, as in the main menu.
		Menu.setBounds(0, baseY, Screen.width, Screen.height - baseY - WordGame.softFont.lineHeight,
				titleKey == null ? null : WordGame.texts.getString(titleKey), 1);
	}

	private static void addItem(String key, int id) {
		Menu.addItem(WordGame.texts.getString(key), id);
	}

	public static void paint(Graphics g) {
		paintBackground(g, 0, 0);
		paintTitle(g, 0);
		switch (screenState) {
		case 0:
			Menu.paint(g);
			break;
		case 2:
		case 3:
		case 10:
		case 12:
		case 14:
			Menu.paint(g);
			WordGame.drawButtons(g, null, "BUTTON_BACK");
			break;
		// Screens 11, 13 and 15 have no list and fall to this branch, drawing their waiting text
		// from textLines.
		default:
			BitmapFont font = WordGame.textFont;
			for (int i = scroll; i < textLines.size(); i++) {
				int y = baseY + (i - scroll) * font.lineHeight;
				// Stops at the soft-key row, which matches the number of visible lines that update
				// scrolls by.
				if (y + font.lineHeight > Screen.height - WordGame.softFont.lineHeight)
					break;
				font.drawString(g, (String) textLines.elementAt(i), 5, y, Graphics.TOP | Graphics.LEFT);
			}
			// Only the avatar offer, screen 7, has an OK button.
			WordGame.drawButtons(g, screenState == 7 ? "BUTTON_OK" : null, "BUTTON_BACK");
			break;
		}
	}

	public static void paintBackground(Graphics g, int x, int y) {
		g.setColor(0x102060);
		g.fillRect(x, y, Screen.width, Screen.height);
		background.draw(g, x, y);
	}

	public static void paintTitle(Graphics g, int x) {
		// The shift applies after the subtraction: a screen 176 wide and a title 120 wide put the
		// title at x + 28.
		title.draw(g, x + (Screen.width - title.width >> 1), 4);
	}
}
