/*
 * Runs a letter-guessing wheel game as one static state machine: update advances screenState and,
 * inside the round screen 6, gameState and stage by one tick, and render draws whatever those
 * values select. A round is built by initGame (local, new or resumed from the "miracle_2_game"
 * record), initRemoteGame (puzzle and players from GameClient) or initTvGame (puzzle and paid
 * balance from GameSession), each filling the shared statics: puzzleWord and its normalized form,
 * openedCells, letterCells, the three players and the camera offsets. A turn goes from the spin
 * through applySector to a letter or word guess; revealLetter marks cells as waiting, the marker
 * animation in state 10 uncovers them and awardPoints scores them. A won round leads to the final
 * round and the supergame, whose chosen letters are opened before the word is typed. Settings,
 * high scores, the remaining question indexes and a saved round live in MIDP record stores, read
 * at startup and written by the save methods.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class WordGame implements ValueTable {

	/**
	 * Text bundle loaded from /translate; besides the strings, its entries map also stores the
	 * integer counters under pointsKey, coinsKey and levelCapKey and the rank strings that
	 * checkInterrupts reads and fills.
	 */
	static public TextBundle texts;

	/**
	 * Top-level screen: 19 splash, 7 startup loading, 1 main menu, 10 building a round, 6 the
	 * round itself, 11 a server error, and 12 to 18 the balance and SMS purchase screens shown
	 * before a paid round starts. update and render both switch on it.
	 */
	static public int screenState;

	/**
	 * Step of the round while screenState is 6; update changes it tick by tick and renderGameScene
	 * picks what to draw from it together with stage. 35 is the pause menu and 60 leaves for the
	 * main menu.
	 */
	public static int gameState;

	/**
	 * State to go back to when an overlay closes: the pause menu (35), the word view (17 and 18),
	 * word entry (8) and the purchase menus use it with returnStage. It is also saved with the
	 * round.
	 */
	protected static int returnGameState;

	/**
	 * 0 for the main round, 1 for the final round set by startFinalRound, 2 for the supergame set
	 * by startSupergame or startSuperRound; mode 2 turns the letter grid into picking several
	 * letters and adds a timeout.
	 */
	protected static int gameMode;

	/**
	 * View selector for renderGameScene: 0 full-screen overlays, 1 the wheel view, 2 the centre
	 * view, 3 the board view. In update, 4 means the camera is still scrolling toward the next
	 * view; reaching the target replaces it with the view number.
	 */
	protected static int stage;

	/**
	 * Stage restored together with returnGameState.
	 */
	static int returnStage;

	// horizontal camera offsets
	static private int scrollStart;

	/**
	 * Filled by resetCamera from the screen width: scrollCenter is half a screen to the left,
	 * scrollEnd a full screen. For a 240-pixel screen they are -120 and -240.
	 */
	static private int scrollCenter;

	static private int scrollEnd;

	/**
	 * Horizontal translation applied to the whole round scene in renderGameScene: 0 shows the
	 * wheel, scrollEnd shows the board. Anything that must stay on screen is drawn at -scrollX to
	 * cancel it.
	 */
	protected static int scrollX = 0;

	/**
	 * Sprites created by type code: wheel 1, pointer 0, marker 2, cursor 8, prize 9, letter cells
	 * 7. The update states wait on their finished flags before moving on.
	 */
	public static Wheel wheel;

	/**
	 * Sprite that walks to each waiting cell in state 10 before that cell opens.
	 */
	static private Wheel marker;

	/**
	 * Sprite whose animation paces the dialog states; they wait for finished before moving on.
	 */
	static private Wheel pointer;

	/**
	 * Prize box sprite opened in state 15.
	 */
	static private Wheel prizeSprite;

	/**
	 * One sprite per puzzle letter, indexed like puzzleWord; covered turns false once its opening
	 * animation has played, and drawLetters then shows the letter.
	 */
	static private Wheel[] letterCells;

	/**
	 * Spin cursor; how far its animation got when fire is released sets the spin strength in state
	 * 3.
	 */
	static private Wheel cursorSprite;

	/**
	 * The last guessed or opened letter occurs in the answer; decides the reply in state 9 and
	 * whether cells get opened.
	 */
	static private boolean letterHit = false;

	/**
	 * The whole word has been named correctly; awardPoints then counts the solve as one letter.
	 */
	static private boolean wordSolved = false;

	/**
	 * Shared random source created at startup; questions, names, sectors, spins and offers are all
	 * drawn from it.
	 */
	static public Random random;

	/**
	 * Sector the wheel stopped on, an index into ValueTable.gridValues read by applySector.
	 */
	public static int sectorIndex;

	/**
	 * Always three slots. In a local round slot 2 is the person and slots 0 and 1 are computer
	 * players; nextPlayer passes the turn 2, 1, 0, 2.
	 */
	protected static Player[] players;

	/**
	 * Index into players of whoever has the turn.
	 */
	protected static int currentPlayer;

	/**
	 * Slot of the person on this phone: 2 in a local round, GameClient.getPlayerSlot in a
	 * networked one.
	 */
	protected static int humanPlayer;

	/**
	 * Value of the current sector as applySector left it: points per opened letter, -1 for a
	 * multiplier, 0 for the prize and open-cell sectors. Read by awardPoints.
	 */
	static private int sectorBonus = 0;

	/**
	 * Cell index in word entry and on the open-cell sector; in the supergame letter grid it is
	 * instead the inviteLetters slot being filled.
	 */
	public static int cursorPos;

	/**
	 * Letters typed for a whole-word guess, one per cell; 0 marks a cell still empty, and
	 * confirming needs every cell filled.
	 */
	public static char[] typedLetters;

	/**
	 * guessedLetter after normalizeChar, the form compared with normalizedAnswer.
	 */
	public static char normalizedLetter;

	/**
	 * Cell whose opening animation is running, found by findNextCell; -1 when no cell waits.
	 */
	public static int selectedCell = -1;

	// [0]: opened cells, [1]: cells waiting to be opened
	public static boolean[][] openedCells;

	/**
	 * Makes scrolls jump to their target; set by fire during a scroll or by skipAllowed, and
	 * cleared at the end of each update unless skipAllowed.
	 */
	private static boolean skipScroll = false;

	/**
	 * A full-word guess was wrong; the round then ends for the local person, while a networked
	 * round just passes the turn.
	 */
	static boolean wrongGuess = false;

	/**
	 * Task text shown with the puzzle: the part of a question entry before ':', followed by a
	 * period in local rounds.
	 */
	protected static String authorName;

	/**
	 * Word to guess; its length sizes openedCells, letterCells and typedLetters, so those are
	 * rebuilt whenever it changes.
	 */
	public static String puzzleWord = "";

	/**
	 * puzzleWord run through normalizeChar; it has the same length, so index i of both refers to
	 * the same cell.
	 */
	private static String normalizedAnswer = "";

	/**
	 * Letter chosen on the grid or received; 0 means none chosen yet, and confirming with 0 does
	 * nothing.
	 */
	public static char guessedLetter = 0;

	/**
	 * Offers made in the current money bargaining; rollPrize lowers the chance of another offer as
	 * it grows. Reset when state 12 starts the bargaining.
	 */
	static private int suggestCount = 0;

	/**
	 * Money offered for the prize box, summed offer by offer; -1 once the offers stop and the box
	 * must be opened.
	 */
	static private int prizeAmount = 0;

	/**
	 * Prize name and cost picked by loadPrizeText; the cost is added to the score in states 15 and
	 * 54.
	 */
	static private String prizeName;

	static private int prizeCost;

	/**
	 * Fonts loaded at startup stay for the whole run; boardFont and numFont are loaded per round
	 * and unloaded by clearGameState.
	 */
	static public BitmapFont textFont;

	static public BitmapFont boardFont;

	static public BitmapFont tvBoardFont;

	static public BitmapFont softFont;

	static public BitmapFont numFont;

	/**
	 * Lines already wrapped to the screen width for drawMessages and for the leave message of
	 * state 58.
	 */
	static public Vector messageLines;

	/**
	 * Time of the last timed event: the delays of states 20, 36 and 37 and the supergame timeout
	 * count from it. -1 in state 20 means no delay is pending.
	 */
	protected static long lastActionTime = -1;

	/**
	 * The marker has reached the selected cell and its opening animation has started, so the
	 * marker stops walking.
	 */
	static public boolean markerTriggered;

	/**
	 * Splash sprite; update waits for its finished flag to leave screen 19.
	 */
	static private Wheel splash;

	/**
	 * Progress of a round build; render draws Screen.width / 20 pixels per step, so 20 steps fill
	 * the width, and the build sets it back to 0 when done.
	 */
	protected static int loadStep;

	/**
	 * Milliseconds state 36 waits after a letter is said before the result is shown.
	 */
	private static long talkDelay;

	/**
	 * Milliseconds state 37 waits before passing the turn after a miss, a zero sector or a
	 * bankrupt sector.
	 */
	private static long wrongLetterDelay;

	/**
	 * Pixels scrollX moves per tick while stage is 4.
	 */
	private static int scrollStep;

	/**
	 * Pixels the marker walks per tick in state 10.
	 */
	private static int girlStep;

	public static int avatarAnimRepeat;

	public static int avatarsForSms;

	/**
	 * Added to avatarLimit after a supergame win, with a cap of 20.
	 */
	static private int avatarsForSupergame;

	public static int startAvatars;

	/**
	 * Milliseconds state 20 waits after the wheel stops before the sector acts.
	 */
	static private int secondReelTime;

	public static int graphicsMode;

	public static int jakubRepeat;

	static public boolean soundOn;

	/**
	 * Chooses /texts/questionsN and its record store miracle_2_N in loadQuestionSet.
	 */
	static public int questionSetIndex;

	/**
	 * Lets a key press, or no press at all, skip delays, scrolls and animations; stored with the
	 * settings.
	 */
	static public boolean skipAllowed;

	/**
	 * Number of avatar codes, counted from 0, that computer opponents are drawn from.
	 */
	static public int avatarLimit;

	/**
	 * Name shown for the person's player and entered into the high scores.
	 */
	static public String userName = "";

	/**
	 * Avatar code of the person, excluded when drawing opponents.
	 */
	static public int playerAvatar;

	/**
	 * High-score table of 15 entries kept in descending order by recordScore; empty rows hold
	 * "---------" and -1.
	 */
	static public String[] scoreNames;

	static public int[] scoreValues;

	/**
	 * True means the next load starts a new round. It is set when no saved round exists or when
	 * the saved round had already ended. False means the round saved in "miracle_2_game" is
	 * resumed.
	 */
	static public boolean newRound;

	/**
	 * Dialog text saved with the round and shown again on resume; null when empty.
	 */
	private static String promptText;

	/**
	 * Pool letters still unused in the saved round; initGame marks every other pool letter used.
	 */
	private static String availableLetters;

	/**
	 * Score of the person saved with the round.
	 */
	private static int startScore;

	/**
	 * Avatar codes of the opponents: A and B for the main round, C and D for the final round.
	 * initGame draws them distinct from each other and from playerAvatar.
	 */
	private static int avatarCodeA;

	private static int avatarCodeB;

	private static int avatarCodeC;

	private static int avatarCodeD;

	/**
	 * Display names matching avatarCodeA to D.
	 */
	private static String avatarNameA;

	private static String avatarNameB;

	private static String avatarNameC;

	private static String avatarNameD;

	/**
	 * Letters the person picks in the supergame; 0 marks an empty slot, and allLettersUnique
	 * requires every slot filled and distinct.
	 */
	public static char[] inviteLetters;

	/**
	 * The chosen supergame letters have been opened, so state 29 now waits for the person to name
	 * the word.
	 */
	static private boolean inviteDone = false;

	protected static int idleLimit;

	/**
	 * Round paid per turn through GameSession: each letter or word guess takes one from
	 * GameSession.balance.
	 */
	public static boolean tvMode = false;

	/**
	 * Set when the person leaves the purchase menu to play; initTvGame then skips its server
	 * checks.
	 */
	public static boolean smsPending = false;

	/**
	 * Failed attempts in states 49, 51 and 52; each tick tries once and the fifth failure gives
	 * up.
	 */
	private static int retryCount;

	/**
	 * The paid round has ended; state 49 then sends the result instead of offering more turns.
	 */
	public static boolean gameOver = false;

	/**
	 * The paid round ended with a supergame win; picks the closing text in state 51.
	 */
	private static boolean tvWon = false;

	/**
	 * Set by Replay so the next initGame keeps the sprites, fonts and scene already loaded.
	 */
	private static boolean skipLoading;

	/**
	 * Round played over the network through GameClient; moves are sent and received instead of all
	 * being made here.
	 */
	public static boolean remoteGame;

	/**
	 * Single-slot SMS unlock settings filled by loadSettings; index 0 is the only one used.
	 */
	public static boolean[] unlockEnabled = { false };

	/**
	 * SMS center prefixes; smsCosts, smsNumbers and smsMessages end up holding the parts chosen
	 * for the phone's center.
	 */
	static private String[] smsCenters;

	public static String[] smsCosts;

	public static String[] smsNumbers;

	public static String[] smsMessages;

	public static String wapUrl = null;

	public static String wapDefaultUrl = null;

	public static boolean supportEnabled = true;

	public static int gameId = 0;

	public static String shortLang = null;

	public static int provId = 0;

	public static String appVersion = null;

	/**
	 * Four values computed in loadSettings and compared in state 4 with the counter stored under
	 * pointsKey.
	 */
	public static int[] levelThresholds = { 250, 250, 250, 250 };

	/**
	 * Keys built from Player's char arrays; checkInterrupts reads the values stored under them in
	 * texts.entries and fills any missing one.
	 */
	static private String[] rankKeys = { new String(Player.rankKey1), new String(Player.rankKey2),
			new String(Player.rankKey3), new String(Player.rankKey4) };

	public static String coinsKey = new String(Player.coinsKeyChars);

	static private String levelCapKey = new String(Player.levelCapKeyChars);

	public static String pointsKey = new String(Player.pointsKeyChars);

	/**
	 * Set when the about screen is opened from state 4 or checkInterrupts; aboutInfo holds the
	 * fetched text, whose index 1 is shown when not null.
	 */
	public static boolean aboutShown = false;

	public static String[] aboutInfo = null;

	public static boolean telegameEnabled = true;

	/**
	 * Loaded at startup; used as a warning only on landscape screens.
	 */
	public static Sprite warningImage = null;

	public static boolean staticReel = false;

	/**
	 * Plays the sounds listed at startup; playSound forwards to it.
	 */
	public static SoundManager soundManager;

	static private String remoteKey;

	static private int aboutCode;

	static private boolean aboutFlag;

	/**
	 * Set by pause so resume restarts the menu music once.
	 */
	static private boolean wasPaused = false;

	/**
	 * Starts at screen 0, which update and render ignore until startSplash sets 19.
	 */
	public WordGame() {
		screenState = 0;
	}

	/**
	 * Loads animation set 0 and the splash sprite and switches to screen 19, whose update moves on
	 * to loading when the splash finishes.
	 */
	static public void startSplash() {
		AnimatedSprite.load(0);
		splash = new Wheel(11);
		skipLoading = false;
		screenState = 19;
	}

	/**
	 * Reads timings, soft-key codes, links and the SMS unlock data from the text bundle, each with
	 * a default when missing. Run once at startup, after the bundle is loaded.
	 */
	static private void loadSettings() {
		talkDelay = WordGame.texts.getInt("TIME_TALK_PLAYER", 3000);
		wrongLetterDelay = WordGame.texts.getInt("TIME_WRONG_LETTER_JAKUBOVICH", 3000);
		scrollStep = WordGame.texts.getInt("CAMERA_SPEED", 20);
		girlStep = WordGame.texts.getInt("GIRL_SPEED", 7);
		WordGame.texts.getInt("PROGRESSBAR_SHIFTTIME", 200);
		WordGame.texts.getInt("PROGRESSBAR_SECTORCOUNT", 20);
		WordGame.texts.getInt("PROGRESSBAR_MAXTIME", 4000);
		WordGame.texts.getInt("RANDOM_SHIFT", 4);
		WordGame.avatarAnimRepeat = WordGame.texts.getInt("AVATAR_ANIM_REPEAT", 200);
		WordGame.avatarsForSms = WordGame.texts.getInt("AVATARS_FOR_SMS_COUNT", 5);
		WordGame.avatarsForSupergame = WordGame.texts.getInt("AVATARS_FOR_SUPERGAME_COUNT", 2);
		WordGame.startAvatars = WordGame.texts.getInt("START_AVATARS_COUNT", 5);
		WordGame.secondReelTime = WordGame.texts.getInt("SHOW_SECOND_REEL_TIME", 200);
		WordGame.graphicsMode = WordGame.texts.getInt("GRAPHICS", 0);
		WordGame.jakubRepeat = WordGame.texts.getInt("JAKUB_REPEAT", 20);
		staticReel = WordGame.texts.getString("STATIC_REEL").equals("1");
		KeyState.leftSoftKey = WordGame.texts.getInt("LSK", -6);
		KeyState.leftSoftKeyAlt = WordGame.texts.getInt("LSK2", 21);
		KeyState.rightSoftKey = WordGame.texts.getInt("RSK", -7);
		KeyState.rightSoftKeyAlt = WordGame.texts.getInt("RSK2", 22);
		String s = WordGame.texts.getString("WAP_URL");
		// WAP_URL holds either a full link or the name of an application property that holds it.
		if (!s.startsWith("http://"))
			s = Main.instance.getAppProperty(s);
		WordGame.wapUrl = s;
		WordGame.wapDefaultUrl = WordGame.texts.getString("WAP_DEFURL");
		remoteKey = WordGame.texts.getString("YRWQ");
		aboutCode = 101;
		aboutFlag = true;
		// Reset to disabled before parsing, so any failure below leaves the unlock off.
		WordGame.unlockEnabled = new boolean[1];
		for (int i = 0; i < 1; i++)
			WordGame.unlockEnabled[0] = false;
		WordGame.smsCenters = new String[1];
		WordGame.smsCosts = new String[1];
		WordGame.smsNumbers = new String[1];
		WordGame.smsMessages = new String[1];
		String[] keys = { "UNBLAVS_ENABLED", "UNBLAVS_SMSC", "UNBLAVS_COST", "UNBLAVS_NUMB", "UNBLAVS_MSG" };
		// Leaving this block through break keeps unlockEnabled[0] false when no SMS center matches.
		smsSetup: {
			try {
				WordGame.unlockEnabled[0] = WordGame.texts.getString(keys[0]).equals("1");
				if (WordGame.unlockEnabled[0]) {
					WordGame.smsCenters[0] = WordGame.texts.getString(keys[1]);
					WordGame.smsCosts[0] = WordGame.texts.getString(keys[2]);
					WordGame.smsNumbers[0] = WordGame.texts.getString(keys[3]);
					WordGame.smsMessages[0] = WordGame.texts.getString(keys[4]);
					// "0" means one value for every network. Otherwise UNBLAVS_SMSC lists center
					// prefixes split by '|', and the first prefix the phone's center starts with
					// selects the matching '|' part of cost, number and message. For a center
					// "+4912" and prefixes "33|49", the '+' is dropped and index 1 is used.
					if (!WordGame.smsCenters[0].equals("0")) {
						int center = -1;
						String smsc = System.getProperty("wireless.messaging.sms.smsc");
						if (smsc != null) {
							if (smsc.startsWith("+"))
								smsc = smsc.substring(1);
							String[] prefixes = TextBundle.splitBy(WordGame.smsCenters[0], '|');
							for (int centerIndex = 0; centerIndex < prefixes.length; centerIndex++)
								if (smsc.startsWith(prefixes[centerIndex])) {
									center = centerIndex;
									break;
								}
						}
						// No center property or no matching prefix: the block is left with the
						// unlock disabled.
						if (center == -1) {
							WordGame.unlockEnabled[0] = false;
							break smsSetup;
						}
						WordGame.smsCosts[0] = pickLine(WordGame.smsCosts[0], center);
						WordGame.smsNumbers[0] = pickLine(WordGame.smsNumbers[0], center);
						WordGame.smsMessages[0] = pickLine(WordGame.smsMessages[0], center);
					}
					// An optional application property is appended to the message after a space.
					String suffix = Main.instance.getAppProperty("HC-MP-suffix");
					if (suffix != null)
						WordGame.smsMessages[0] = new StringBuffer().append(WordGame.smsMessages[0]).append(" ")
								.append(suffix).toString();
				}
			} catch (Exception exception) {
				if (WordGame.unlockEnabled != null && 0 < WordGame.unlockEnabled.length)
					WordGame.unlockEnabled[0] = false;
			}
		}
		WordGame.supportEnabled = WordGame.texts.getString("SUPPORT_ENABLED").equals("1");
		WordGame.gameId = WordGame.texts.getInt("GAME_ID", 0);
		WordGame.shortLang = WordGame.texts.getString("SHORT_LANG");
		WordGame.provId = WordGame.texts.getInt("PROV_ID", 0);
		appVersion = Main.instance.getAppProperty("MIDlet-Version");
		if (appVersion == null)
			appVersion = "1.0.0";
		// TJGM gives a width; a missing, unparsable or zero value falls back to the canvas width.
		// A third of it is passed on, so 240 gives 80.
		int j = 0;
		try {
			j = Integer.parseInt(WordGame.texts.getString("TJGM"));
		} catch (Exception exception1) {
		}
		if (j == 0)
			j = ((Displayable) Main.canvas).getWidth();
		int j13 = j / 3;
		WordGame.levelThresholds[0] = Wheel.computeThreshold(Main.instance, WordGame.texts.entries, "IFDN", j13);
		WordGame.levelThresholds[1] = Wheel.computeLimit(Main.instance, WordGame.texts.entries, "FDSA", j13);
		WordGame.levelThresholds[2] = DialogBox.computeThreshold(Main.instance, WordGame.texts.entries, "NPKL", j13);
		WordGame.levelThresholds[3] = DialogBox.computeLimit(Main.instance, WordGame.texts.entries, "MLAQ", j13);
		// The URL prefix goes to GameSession only when telegames are on.
		WordGame.telegameEnabled = WordGame.texts.getString("TELEGAME_ENABLED").equals("1");
		if (WordGame.telegameEnabled) {
			WordGame.texts.getString("TELEGAME_SMSPREF");
			GameSession.baseUrl = WordGame.texts.getString("TELEGAME_URLPREF");
		}
	}

	/**
	 * Picks a random puzzle without repeating one until the set is used up. isSuper selects the
	 * supergame set. The record store keeps the indexes not yet asked.
	 */
	static private void loadQuestionSet(boolean isSuper) {
		// For set 2 the names are "/texts/questions2" and "miracle_2_2".
		String path = isSuper ? "/texts/questions_super" : new StringBuffer().append("/texts/questions").append(String.valueOf(questionSetIndex)).toString();
		String storeName = isSuper ? "miracle_2_super" : new StringBuffer().append("miracle_2_").append(String.valueOf(questionSetIndex)).toString();
		int[] indexes = new int[0];
		try {
			TextBundle txs = new TextBundle(path, true, 1);
			RecordStore recordstore = null;
			try {
				recordstore = RecordStore.openRecordStore(storeName, true);
				if (recordstore.getNumRecords() != 0) {
					// Record 1 holds an int count followed by that many question indexes.
					byte[] data = recordstore.getRecord(1);
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
					DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
					// read whole first: a record cut short leaves indexes empty
					int[] stored = new int[datainputstream.readInt()];
					for (int k = 0; k < stored.length; k++)
						stored[k] = datainputstream.readInt();
					datainputstream.close();
					indexes = stored;
				}
				if (indexes.length == 0) {
					// On the first run, and once every question has been asked, every index from
					// 0 to COUNT - 1 is available.
					indexes = new int[Integer.parseInt(txs.getString("COUNT"))];
					for (int k = 0; k < indexes.length; k++)
						indexes[k] = k;
				}
				recordstore.closeRecordStore();
			} catch (Exception exception) {
				// a record that cannot be read still closes its store
				try {
					recordstore.closeRecordStore();
				} catch (Exception exception2) {
				}
			}
			// Picks a position among the remaining indexes; entry keys are the index numbers
			// written as strings.
			int i = random.nextInt(indexes.length);
			String entry = txs.getString(String.valueOf(indexes[i]));
			// An entry is "author:word": the text before the first ':' becomes authorName with a
			// period added, the rest the puzzle.
			int j = entry.indexOf(':');
			authorName = new StringBuffer().append(entry.substring(0, j)).append(".").toString();
			puzzleWord = entry.substring(j + 1, entry.length());
			// The question bundle is dropped at once to free memory before the round loads.
			txs.entries.clear();
			System.gc();
			try {
				Thread.sleep(5L);
			} catch (Exception exception1) {
			}
			// store the remaining question indexes so that a question is not repeated
			try {
				recordstore = RecordStore.openRecordStore(storeName, true);
				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
				// Writes the list without the chosen one: from {3, 7, 9} with position 1 the
				// record becomes count 2, then 3 and 9. Taking the last one writes a count of 0,
				// which makes the next load start over from COUNT.
				dataoutputstream.writeInt(indexes.length - 1);
				for (int k = 0; k < indexes.length; k++)
					if (k != i)
						dataoutputstream.writeInt(indexes[k]);
				dataoutputstream.close();
				byte[] data = bytearrayoutputstream.toByteArray();
				if (recordstore.getNumRecords() == 0)
					recordstore.addRecord(data, 0, data.length);
				else
					recordstore.setRecord(1, data, 0, data.length);
				recordstore.closeRecordStore();
			} catch (Exception exception2) {
			}
		} catch (IOException ioexception) {
			// Fallback texts shown when the question bundle cannot be read.
			authorName = "\u041E\u0428\u0418\u0411\u041A\u0410 \u0417\u0410\u0413\u0420\u0423\u0417\u041A\u0418 \u0417\u0410\u0414\u0410\u041D\u0418\u042F";
			puzzleWord = "\u041E\u0428\u0418\u0411\u041A\u0410";
		}
		System.gc();
	}

	/**
	 * Releases every round resource and drops the references, so the next round is built from
	 * scratch by initGame or one of its variants. Used when leaving a round for the main menu.
	 */
	static private void clearGameState() {
		Player.unload();
		Scene.unload();
		LetterGrid.unload();
		DialogBox.unload();
		Wheel.unload();
		Main.setMode(0);
		gameOver = false;
		loadStep = 0;
		boardFont.unload();
		numFont.unload();
		boardFont = null;
		numFont = null;
		wheel = null;
		pointer = null;
		cursorSprite = null;
		prizeSprite = null;
		marker = null;
		AnimatedSprite.unload(2);
		AnimatedSprite.unload(3);
		if (players != null) {
			players[0] = null;
			players[1] = null;
			players[2] = null;
			players = null;
		}
		if (letterCells != null) {
			for (int i = 0; i < puzzleWord.length(); i++)
				letterCells[i] = null;
			letterCells = null;
		}
		Main.setMode(0);
	}

	/**
	 * Builds a local round, new or resumed from the saved record. Each step raises loadStep and
	 * repaints at once so the progress bar moves while loading blocks. With skipLoading, set by
	 * Replay, sprites, fonts and scene already in memory are kept.
	 */
	private void initGame() {
		Main.setMode(0);
		gameOver = false;
		loadStep = 0;
		if (skipAllowed)
			skipScroll = true;
		// A new round draws a question; otherwise loadGameState(false) restores the whole saved
		// round, including puzzleWord, openedCells and gameState, before anything below is sized
		// from them.
		if (newRound)
			loadQuestionSet(false);
		else
			loadGameState(false);
		if (!skipLoading)
			Player.load();
		LetterPool.reset();
		// On resume the pool is rebuilt by marking used every pool letter missing from the saved
		// availableLetters.
		if (!newRound) {
			for (int i = 0; i < LetterPool.letters.length(); i++)
				if (availableLetters.indexOf(LetterPool.letters.charAt(i)) < 0)
					LetterPool.markUsed(LetterPool.letters.charAt(i));
		}
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			AnimatedSprite.load(3);
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			Scene.load();
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading) {
			boardFont = new BitmapFont();
			boardFont.load(Main.instance, "/fonts/fontBoard/");
			numFont = new BitmapFont();
			numFont.load(Main.instance, "/fonts/fontNums/");
		}
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading) {
			LetterGrid.load();
			DialogBox.load();
		} else {
			LetterGrid.setTitle(authorName);
		}
		loadStep++;
		Main.canvas.repaintNow();
		if (newRound) {
			wrongGuess = false;
			wordSolved = false;
			letterHit = false;
			selectedCell = -1;
			guessedLetter = 0;
		}
		normalizedAnswer = normalizeWord(puzzleWord);
		loadStep++;
		Main.canvas.repaintNow();
		typedLetters = new char[puzzleWord.length()];
		for (int j = 0; j < typedLetters.length; j++)
			typedLetters[j] = 0;
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			wheel = new Wheel(1);
		// The wheel starts on a random sector from 0 to 23; the wrap in state 4 also counts 24
		// sectors.
		Wheel.setSector(random.nextInt(24));
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			pointer = new Wheel(0);
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			cursorSprite = new Wheel(8);
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			prizeSprite = new Wheel(9);
		loadStep++;
		Main.canvas.repaintNow();
		// A new round announces the task; a resumed round shows the dialog text it was saved with.
		if (newRound)
			DialogBox.show(2, "DIALOGTEXT_TASK", new StringBuffer().append(" ").append(authorName).toString(),
					null);
		else
			DialogBox.show(2, null, promptText, null);
		loadStep++;
		Main.canvas.repaintNow();
		if (!skipLoading)
			marker = new Wheel(2);
		loadStep++;
		Main.canvas.repaintNow();
		Menu.reset();
		players = new Player[3];
		if (newRound) {
			// Each loop draws again until the code differs from those already taken, so A, B, C
			// and D end up distinct and unlike playerAvatar. The loops only end when avatarLimit
			// leaves enough free codes.
			while ((avatarCodeA = random.nextInt(avatarLimit)) == playerAvatar) {
			}
			while ((avatarCodeB = random.nextInt(avatarLimit)) == playerAvatar || avatarCodeB == avatarCodeA) {
			}
			// Names used when the names bundle cannot be read.
			avatarNameA = "\u0418\u0413\u041E\u0420\u042C";
			avatarNameB = "\u0421\u0422\u0410\u041D\u0418\u0421\u041B\u0410\u0412";
			avatarNameC = "\u0413\u041E\u0428\u0410";
			avatarNameD = "\u0410\u041D\u0422\u041E\u041D\u0418\u041D\u0410";
			while ((avatarCodeC = random.nextInt(avatarLimit)) == avatarCodeA || avatarCodeC == avatarCodeB
					|| avatarCodeC == playerAvatar) {
			}
			while ((avatarCodeD = random.nextInt(avatarLimit)) == avatarCodeA || avatarCodeD == avatarCodeB
					|| avatarCodeD == avatarCodeC || avatarCodeD == playerAvatar) {
			}
			try {
				// Names bundle keys are the avatar code followed by COUNT for how many names it
				// has, or by a number below that for one name: code 3 with "3COUNT" of 4 picks one
				// of "30" to "33".
				TextBundle txs = new TextBundle("/texts/names", true, 1);
				int i = Integer.parseInt(txs.getString(new StringBuffer().append(String.valueOf(avatarCodeA)).append(
						"COUNT").toString()));
				avatarNameA = txs.getString(new StringBuffer().append(String.valueOf(avatarCodeA)).append(
						String.valueOf(random.nextInt(i))).toString());
				i = Integer.parseInt(txs.getString(new StringBuffer().append(String.valueOf(avatarCodeB)).append(
						"COUNT").toString()));
				avatarNameB = txs.getString(new StringBuffer().append(String.valueOf(avatarCodeB)).append(
						String.valueOf(random.nextInt(i))).toString());
				i = Integer.parseInt(txs.getString(new StringBuffer().append(String.valueOf(avatarCodeC)).append(
						"COUNT").toString()));
				avatarNameC = txs.getString(new StringBuffer().append(String.valueOf(avatarCodeC)).append(
						String.valueOf(random.nextInt(i))).toString());
				i = Integer.parseInt(txs.getString(new StringBuffer().append(String.valueOf(avatarCodeD)).append(
						"COUNT").toString()));
				avatarNameD = txs.getString(new StringBuffer().append(String.valueOf(avatarCodeD)).append(
						String.valueOf(random.nextInt(i))).toString());
			} catch (Exception exception) {
			}
		}
		// Two different values from 0 to 2 for the computer players' first Player argument.
		int k = random.nextInt(3);
		int l;
		do
			l = random.nextInt(3);
		while (k == l);
		// All five codes are loaded together, so the final round's opponents C and D are ready
		// without another load.
		int[] avatarCodes = { avatarCodeA, avatarCodeB, avatarCodeC, avatarCodeD, playerAvatar };
		AnimatedSprite.unload(2);
		AnimatedSprite.loadAvatars(2, avatarCodes);
		// Player takes the avatar code offset by 2000.
		players[0] = new Player(k, avatarNameA, avatarCodeA + 2000, 0);
		players[1] = new Player(l, avatarNameB, avatarCodeB + 2000, 1);
		players[2] = new Player(-1, userName, playerAvatar + 2000, 2);
		loadStep++;
		Main.canvas.repaintNow();
		humanPlayer = 2;
		// A resumed round keeps the saved currentPlayer.
		if (newRound)
			currentPlayer = humanPlayer;
		players[currentPlayer].active = true;
		if (newRound) {
			openedCells = new boolean[2][];
			openedCells[0] = new boolean[puzzleWord.length()];
			openedCells[1] = new boolean[puzzleWord.length()];
		}
		if (!skipLoading)
			resetCamera();
		// Cells are rebuilt from the current word even on Replay, since the word has changed.
		letterCells = new Wheel[puzzleWord.length()];
		for (int i = 0; i < puzzleWord.length(); i++)
			letterCells[i] = new Wheel(7, puzzleWord.length(), i);
		loadStep++;
		Main.canvas.repaintNow();
		// A new round restarts at sector 0; a resumed one restores the person's saved score.
		if (newRound)
			sectorIndex = 0;
		else
			players[humanPlayer].scoreValue = startScore;
		System.gc();
		loadStep++;
		Main.canvas.repaintNow();
		loadStep = 0;
		skipLoading = false;
		// A round saved during the prize offer or the money bargaining goes back to state 20 with
		// lastActionTime 0, so the delay there has already passed and applySector acts again on
		// the saved sector.
		if (!newRound)
			switch (gameState) {
			case 11:
			case 12:
			case 13:
			case 14:
				gameState = 20;
				stage = 1;
				scrollX = 0;
				lastActionTime = 0;
				Wheel.setSector(0);
				break;
			default:
				break;
			}
	}

	/**
	 * Builds a paid round. Unless smsPending, it first settles with the server: unpaid profit is
	 * charged, a kept best rank is sent, then the question and the balance table are fetched. A
	 * failure switches to screen 11 and a low balance to the purchase screen 12; both return false
	 * with the round unbuilt.
	 */
	private boolean initTvGame() {
		scrollX = 0;
		gameOver = false;
		if (!smsPending) {
			Menu.reset();
			loadStep = 0;
			loadStep++;
			Main.canvas.repaintNow();
			// Profit above 0 is charged once and then set to -1.
			if (GameSession.profit > 0) {
				if (!GameSession.spendPoints(GameSession.profit)) {
					screenState = 11;
					return false;
				}
				GameSession.profit = -1;
			}
			if (GameSession.bestRank > -1 && !GameSession.sendStat(String.valueOf(GameSession.bestRank))) {
				GameSession.bestRank = -1;
				screenState = 11;
				return false;
			}
			// sent, the kept result is not sent again at a later start
			GameSession.bestRank = -1;
			if (GameSession.firstStart) {
				if (!GameSession.fetchQuestion(false)) {
					screenState = 11;
					return false;
				}
				authorName = GameSession.questionAuthor;
				puzzleWord = GameSession.questionWord;
				if (!GameSession.loadBalanceTable()) {
					screenState = 11;
					return false;
				}
				// A first start needs a balance of 3, later starts 1.
				if (GameSession.balance < 3) {
					GameSession.showBalanceMenu(false);
					screenState = 12;
					return false;
				}
			} else {
				if (!GameSession.loadBalanceTable()) {
					screenState = 11;
					return false;
				}
				authorName = GameSession.questionAuthor;
				puzzleWord = GameSession.questionWord;
				if (GameSession.balance < 1) {
					GameSession.showBalanceMenu(false);
					screenState = 12;
					return false;
				}
			}
		}
		LetterPool.reset();
		loadStep++;
		Main.canvas.repaintNow();
		AnimatedSprite.load(3);
		loadStep++;
		Main.canvas.repaintNow();
		Scene.load();
		loadStep++;
		Main.canvas.repaintNow();
		boardFont = new BitmapFont();
		boardFont.load(Main.instance, "/fonts/fontBoard/");
		numFont = new BitmapFont();
		numFont.load(Main.instance, "/fonts/fontNums/");
		loadStep++;
		Main.canvas.repaintNow();
		LetterGrid.load();
		DialogBox.load();
		loadStep++;
		Main.canvas.repaintNow();
		wrongGuess = false;
		wordSolved = false;
		letterHit = false;
		normalizedAnswer = normalizeWord(puzzleWord);
		loadStep++;
		Main.canvas.repaintNow();
		typedLetters = new char[puzzleWord.length()];
		for (int i = 0; i < typedLetters.length; i++)
			typedLetters[i] = 0;
		loadStep++;
		Main.canvas.repaintNow();
		wheel = new Wheel(1);
		loadStep++;
		Main.canvas.repaintNow();
		pointer = new Wheel(0);
		loadStep++;
		Main.canvas.repaintNow();
		loadStep++;
		Main.canvas.repaintNow();
		loadStep++;
		Main.canvas.repaintNow();
		DialogBox.show(2, "DIALOGTEXT_TASK", new StringBuffer().append(" ").append(authorName).toString(),
				null);
		marker = new Wheel(2);
		loadStep++;
		Main.canvas.repaintNow();
		loadStep++;
		Main.canvas.repaintNow();
		// A paid round starts with no cell open; screen 10 restores saved cells afterwards.
		openedCells = new boolean[2][];
		openedCells[0] = new boolean[puzzleWord.length()];
		openedCells[1] = new boolean[puzzleWord.length()];
		resetCamera();
		letterCells = new Wheel[puzzleWord.length()];
		for (int j = 0; j < puzzleWord.length(); j++)
			letterCells[j] = new Wheel(7, puzzleWord.length(), j);
		loadStep++;
		Main.canvas.repaintNow();
		wordSolved = false;
		letterHit = false;
		wrongGuess = false;
		markerTriggered = false;
		selectedCell = -1;
		guessedLetter = 0;
		loadStep++;
		Main.canvas.repaintNow();
		loadStep = 0;
		smsPending = false;
		WordGame.tvWon = false;
		return true;
	}

	/**
	 * Builds a networked round from GameClient's question and room data; it is always a new round
	 * and the turn starts at slot 2.
	 */
	private void initRemoteGame() {
		gameOver = false;
		loadStep = 0;
		if (skipAllowed)
			skipScroll = true;
		authorName = GameClient.questionAuthor;
		puzzleWord = GameClient.questionWord;
		Player.load();
		LetterPool.reset();
		AnimatedSprite.load(3);
		loadStep++;
		Main.canvas.repaintNow();
		Scene.load();
		loadStep++;
		Main.canvas.repaintNow();
		boardFont = new BitmapFont();
		boardFont.load(Main.instance, "/fonts/fontBoard/");
		numFont = new BitmapFont();
		numFont.load(Main.instance, "/fonts/fontNums/");
		loadStep++;
		Main.canvas.repaintNow();
		LetterGrid.load();
		DialogBox.load();
		loadStep++;
		Main.canvas.repaintNow();
		wrongGuess = false;
		wordSolved = false;
		letterHit = false;
		selectedCell = -1;
		guessedLetter = 0;
		normalizedAnswer = normalizeWord(puzzleWord);
		loadStep++;
		Main.canvas.repaintNow();
		typedLetters = new char[puzzleWord.length()];
		for (int i = 0; i < typedLetters.length; i++)
			typedLetters[i] = 0;
		loadStep++;
		Main.canvas.repaintNow();
		wheel = new Wheel(1);
		Wheel.setSector(GameClient.difficulty);
		loadStep++;
		Main.canvas.repaintNow();
		pointer = new Wheel(0);
		loadStep++;
		Main.canvas.repaintNow();
		cursorSprite = new Wheel(8);
		loadStep++;
		Main.canvas.repaintNow();
		prizeSprite = new Wheel(9);
		loadStep++;
		Main.canvas.repaintNow();
		DialogBox.show(2, "DIALOGTEXT_TASK", new StringBuffer().append(" ").append(authorName).toString(),
				null);
		marker = new Wheel(2);
		loadStep++;
		Main.canvas.repaintNow();
		Menu.reset();
		loadStep++;
		Main.canvas.repaintNow();
		// Slot 0 uses the avatar at index 2 of playerAvatars; slots 1 and 2 look up the room's
		// second and first players in playerIds to find their avatar and name.
		int[] avatarCodes = new int[3];
		avatarCodes[0] = Integer.parseInt(String.valueOf(GameClient.playerAvatars.elementAt(2)));
		int i = GameClient.playerIds.indexOf(GameClient.roomPlayers.elementAt(1));
		avatarCodes[1] = Integer.parseInt(String.valueOf(GameClient.playerAvatars.elementAt(i)));
		int j = GameClient.playerIds.indexOf(GameClient.roomPlayers.elementAt(0));
		avatarCodes[2] = Integer.parseInt(String.valueOf(GameClient.playerAvatars.elementAt(j)));
		AnimatedSprite.loadAvatars(2, avatarCodes);
		loadStep++;
		Main.canvas.repaintNow();
		players = new Player[3];
		// Slot 0 gets a value from 0 to 2 only when botPlayerId is positive; otherwise it gets
		// -1 like the other slots.
		int k = GameClient.botPlayerId > 0 ? random.nextInt(3) : -1;
		players[0] = new Player(k, String.valueOf(GameClient.playerNames.elementAt(2)), avatarCodes[0] + 2000, 0);
		i = GameClient.playerIds.indexOf(GameClient.roomPlayers.elementAt(1));
		players[1] = new Player(-1, String.valueOf(GameClient.playerNames.elementAt(i)), avatarCodes[1] + 2000, 1);
		j = GameClient.playerIds.indexOf(GameClient.roomPlayers.elementAt(0));
		players[2] = new Player(-1, String.valueOf(GameClient.playerNames.elementAt(j)), avatarCodes[2] + 2000, 2);
		loadStep++;
		Main.canvas.repaintNow();
		// The person's slot comes from GameClient; the turn starts with slot 2.
		humanPlayer = GameClient.getPlayerSlot();
		currentPlayer = 2;
		players[currentPlayer].active = true;
		openedCells = new boolean[2][];
		openedCells[0] = new boolean[puzzleWord.length()];
		openedCells[1] = new boolean[puzzleWord.length()];
		resetCamera();
		letterCells = new Wheel[puzzleWord.length()];
		for (int l = 0; l < puzzleWord.length(); l++)
			letterCells[l] = new Wheel(7, puzzleWord.length(), l);
		loadStep++;
		Main.canvas.repaintNow();
		sectorIndex = 0;
		System.gc();
		loadStep++;
		Main.canvas.repaintNow();
		loadStep = 0;
	}

	/**
	 * One tick: networked messages first, then the step of the current screen. Each state waits,
	 * advances an animation, or sets gameState and stage for the next tick.
	 */
	public final void update() {
		if (remoteGame && GameClient.connected) {
			// Status 4 from this query switches to the online error state 59.
			switch (GameClient.receiveAllowedStatus()) {
			case 4:
				stage = 0;
				gameState = 59;
				break;
			default:
				break;
			}
			// The acknowledgment reply ends the round the same way.
			switch (GameClient.receiveNotifyAck()) {
			case 4:
				stage = 0;
				gameState = 59;
				break;
			default:
				break;
			}
			// A player leaving or dropping out ends the round with a message.
			switch (GameClient.dispatchMessage()) {
			case 11:
			case 16:
				// state 58 shows the message, and its OK opens the pause menu, which leads back to it
				messageLines = softFont.wrap(texts.getString("NET_PLAYER_LEFT"), Screen.width - 10);
				buildPauseMenu();
				returnStage = stage = 0;
				returnGameState = gameState = 58;
				break;
			default:
				break;
			}
		}
		switch (screenState) {
		case 1:
			GameMenu.update();
			break;

		case 6:
			// Round states. A state that sets stage 4 first scrolls the camera and then shows its
			// content. Most states call checkInterrupts, which handles soft keys and may switch
			// the state, and skip their own work when it returns true.
			switch (gameState) {
			// Round start: the camera begins at the wheel (at the board in a paid round) and state
			// 1 scrolls to the board to show the task.
			case 0:
				wheel.setState(1);
				if (tvMode)
					scrollX = scrollEnd;
				else
					scrollX = 0;
				stage = 4;
				gameState = 1;
				break;

			case 1:
				DialogBox.update();
				if (!checkInterrupts()) {
					if (stage == 4) {
						// Scrolls left by scrollStep per tick: from 0 to -240 at 20 pixels takes
						// 12 ticks. The last step sets exactly scrollEnd.
						if (scrollX > scrollEnd && !skipScroll)
							scrollX -= scrollStep;
						else {
							scrollX = scrollEnd;
							stage = 3;
							pointer.setState(2);
						}
					} else if (pointer.finished || KeyState.fireHeld || KeyState.softRightHeld) {
						pointer.setState(1);
						if (KeyState.softRightHeld || KeyState.fireHeld) {
							DialogBox.show(2, null, null, null);
							if (!tvMode) {
								gameState = 2;
								stage = 4;
							} else {
								LetterGrid.reset();
								if (GameSession.balance > 0) {
									stage = 1;
									gameState = 6;
								} else {
									retryCount = 0;
									gameState = 49;
								}
							}
							KeyState.clearKeys();
						}
					}
				}
				break;

			// Spin: scroll back to the wheel, then wait for the spin of the player whose turn it
			// is.
			case 2:
				if (!checkInterrupts()) {
					if (stage == 4) {
						if (scrollX < 0 && !skipScroll)
							scrollX += scrollStep;
						else {
							cursorSprite.setState(1);
							scrollX = 0;
							stage = 1;
						}
					} else if (remoteTurn() && GameClient.remoteStrength < 0) {
						// a person on another phone has not spun yet
					} else if (currentPlayer != humanPlayer) {
						try {
							Thread.sleep(10L);
						} catch (Exception exception) {
						}
						playSound(12, 1);
						// A computer player spins with a strength of 1 to 22; a person on another
						// phone with the strength received.
						int strength = random.nextInt(22) + 1;
						if (remoteTurn()) {
							strength = GameClient.remoteStrength;
							// Reset to -1 so the same received spin is not used twice.
							GameClient.remoteStrength = -1;
						} else if (remoteGame)
							GameClient.sendMove("shift", String.valueOf(strength));
						wheel.spin(strength);
						gameState = 4;
					} else if (KeyState.fireHeld) {
						cursorSprite.setState(4);
						gameState = 3;
					}
				}
				break;

			case 3:
				// Waits while fire is held, until the cursor animation finishes; releasing fire
				// spins at once.
				if (KeyState.fireHeld && !cursorSprite.finished && !skipAllowed)
					break;
				try {
					Thread.sleep(10L);
				} catch (Exception exception) {
				}
				playSound(12, 1);
				KeyState.clearKeys();
				// Strength grows with how far the cursor animation got: position 5 gives 10 + 2 +
				// 1..3, so 13 to 15.
				int strength = (cursorSprite.animation.position << 1) + 2 + random.nextInt(3) + 1;
				wheel.spin(strength);
				if (remoteGame)
					GameClient.sendMove("shift", String.valueOf(strength));
				gameState = 4;
				break;

			case 4: {
				// Walks levelThresholds with value starting as the counter under pointsKey. At a
				// threshold above value, value becomes the coins counter, which is raised by one
				// and stored, or, once it has reached the levelCapKey value, the game switches to
				// the menu's about screen and this tick ends.
				int value = ((Integer) texts.entries.get(pointsKey)).intValue();
				for (int k = 0; k < levelThresholds.length; k++)
					if (levelThresholds[k] > value) {
						value = ((Integer) texts.entries.get(coinsKey)).intValue();
						if (value >= ((Integer) texts.entries.get(levelCapKey)).intValue()) {
							aboutInfo = Menu.fetchInfo(remoteKey, aboutCode, aboutFlag);
							aboutShown = true;
							GameMenu.textLines = GameMenu.splitText(aboutInfo != null ? aboutInfo[1] : texts
									.getString("ABOUTTEXT"));
							GameMenu.resetScroll();
							GameMenu.screenState = 5;
							screenState = 1;
							return;
						}
						texts.entries.put(coinsKey, new Integer(++value));
					}
				// The wheel result is taken when its animation ends, on fire, or at once with
				// skipAllowed.
				if (!checkInterrupts() && (wheel.finished || KeyState.fireHeld || skipAllowed)) {
					soundManager.stop();
					if (KeyState.anyPressed)
						KeyState.clearKeys();
					// When the stop sector differs from the target, the sector is moved back by
					// the difference and wrapped into 0..23: sector 2 with target 5 and result 1
					// gives 2 - 4 = -2, then 22.
					if (Wheel.spinTarget != Wheel.spinResult) {
						Wheel.setSector(Wheel.currentSector - (Wheel.spinTarget - Wheel.spinResult));
						if (Wheel.currentSector < 0)
							Wheel.setSector(24 + Wheel.currentSector);
					}
					wheel.setState(6);
					sectorIndex = Wheel.currentSector;
					normalizedLetter = 0;
					guessedLetter = 0;
					// Starts the secondReelTime delay of state 20.
					lastActionTime = System.currentTimeMillis();
					gameState = 20;
				}
				break;
			}

			// Letter grid for the person. Cell (row, column) is letter row * columns + column of
			// LetterPool.letters, and moves past the last letter are refused: with 8 columns and
			// 33 letters, row 4 only has column 0.
			case 6:
				if (gameMode == 2 && checkTimeout())
					return;
				if (KeyState.downHeld
						&& (LetterGrid.row + 1) * LetterGrid.columns + LetterGrid.column < LetterPool.letters.length()) {
					playSound(3, 1);
					LetterGrid.row++;
				}
				if (KeyState.upHeld && LetterGrid.row > 0) {
					playSound(3, 1);
					LetterGrid.row--;
				}
				if (KeyState.leftHeld && LetterGrid.column > 0) {
					playSound(3, 1);
					LetterGrid.column--;
				}
				if (KeyState.rightHeld && LetterGrid.column < LetterGrid.columns - 1
						&& LetterGrid.row * LetterGrid.columns + LetterGrid.column + 1 < LetterPool.letters.length()) {
					playSound(3, 1);
					LetterGrid.column++;
				}
				if (KeyState.fireHeld) {
					int j;
					// Fire on the letter already chosen counts as confirming it, by faking the
					// right soft key for the block below.
					if ((j = LetterPool.letters.indexOf(guessedLetter)) / LetterGrid.columns == LetterGrid.row
							&& j % LetterGrid.columns == LetterGrid.column) {
						// pressing fire on the chosen letter confirms it
						KeyState.clearKeys();
						KeyState.softRightHeld = true;
						KeyState.anyPressed = true;
						break;
					}
					// Only letters still in the pool can be chosen.
					if (LetterPool.available.indexOf(LetterPool.letters.charAt(LetterGrid.row * LetterGrid.columns
							+ LetterGrid.column)) > -1) {
						playSound(8, 1);
						LetterGrid.cursorAnim.counter = 0;
						if (gameMode != 2)
							guessedLetter = LetterPool.letters.charAt(LetterGrid.row * LetterGrid.columns
									+ LetterGrid.column);
						else {
							// In the supergame each fire fills the next inviteLetters slot,
							// wrapping to the first after the last.
							inviteLetters[cursorPos] = LetterPool.available.charAt(LetterGrid.row
									* LetterGrid.columns + LetterGrid.column);
							if (cursorPos < inviteLetters.length - 1)
								cursorPos++;
							else
								cursorPos = 0;
						}
					}
				}
				if (KeyState.softLeftHeld && gameMode != 2)
					startLetterInput();
				if (KeyState.softRightHeld) {
					if (gameMode != 2) {
						// Confirming needs a chosen letter that is still in the pool.
						if (guessedLetter == 0)
							return;
						if (LetterPool.available.indexOf(guessedLetter) == -1)
							return;
						playSound(11, 1);
						if (remoteGame)
							GameClient.sendMove("letter", String.valueOf(guessedLetter));
						// The pool is marked with the normalized letter, so letters that normalize
						// alike are used up together.
						LetterPool.markUsed(normalizedLetter = normalizeChar(guessedLetter));
						if (normalizedAnswer.indexOf(normalizedLetter) > -1) {
							letterHit = true;
							revealLetter();
						} else
							letterHit = false;
						// A local round says the letter and waits in state 36; a paid round
						// charges one turn and scrolls straight to the result in state 9.
						if (!tvMode) {
							DialogBox.show(0, null, String.valueOf(guessedLetter), null);
							lastActionTime = System.currentTimeMillis();
							stage = 1;
							gameState = 36;
						} else {
							GameSession.balance--;
							GameSession.turnsUsed++;
							scrollX = scrollEnd;
							stage = 4;
							gameState = 9;
						}
					} else if (allLettersUnique()) {
						GameSession.balance--;
						GameSession.turnsUsed++;
						DialogBox.show(2, "DIALOGTEXT_OPEN_SG_LETTERS", null, null);
						pointer.setState(2);
						stage = 3;
						gameState = 30;
					}
				}
				if (KeyState.anyPressed)
					KeyState.clearKeys();
				break;

			case 7: {
				// a person on another phone moves when the move has come
				if (remoteTurn() && GameClient.remoteLetter == 0 && GameClient.remoteWord == null)
					break;
				int letterIndex;
				// chooseLetter returns -1 when the player names the whole word, which then counts
				// as right and opens every remaining cell.
				if ((letterIndex = players[currentPlayer].chooseLetter()) == -1) {
					wordSolved = true;
					revealRemaining();
				} else {
					// On a remote turn guessedLetter keeps the letter it already holds.
					if (!remoteTurn())
						guessedLetter = LetterPool.available.charAt(letterIndex);
					LetterPool.markUsed(normalizedLetter = normalizeChar(guessedLetter));
					if (normalizedAnswer.indexOf(normalizedLetter) > -1) {
						letterHit = true;
						revealLetter();
					} else
						letterHit = false;
				}
				// Moves made on this phone by a computer player are sent to the other phones.
				if (remoteGame && !remoteTurn())
					GameClient.sendMove(letterIndex == -1 ? "word" : "letter", letterIndex == -1 ? puzzleWord : String
							.valueOf(guessedLetter));
				if (letterIndex != -1) {
					// a wrong word from another phone is not said again: the host answers it
					DialogBox.show(0, null, wrongGuess ? null : String.valueOf(guessedLetter), null);
					lastActionTime = System.currentTimeMillis();
					stage = 1;
					gameState = 36;
					playSound(11, 1);
					break;
				}
				DialogBox.show(0, null, puzzleWord, null);
				lastActionTime = System.currentTimeMillis();
				stage = 1;
				gameState = 36;
				playSound(11, 1);
				break;
			}

			// Word entry, with the same grid moves as state 6. Fire types the chosen letter at
			// cursorPos and jumps to the next unopened cell.
			case 8: {
				if (gameMode == 2 && checkTimeout())
					return;
				if (KeyState.downHeld
						&& (LetterGrid.row + 1) * LetterGrid.columns + LetterGrid.column < LetterPool.letters.length()) {
					playSound(3, 1);
					LetterGrid.row++;
				}
				if (KeyState.upHeld && LetterGrid.row > 0) {
					playSound(3, 1);
					LetterGrid.row--;
				}
				if (KeyState.leftHeld && LetterGrid.column > 0) {
					playSound(3, 1);
					LetterGrid.column--;
				}
				if (KeyState.rightHeld && LetterGrid.column < LetterGrid.columns - 1
						&& LetterGrid.row * LetterGrid.columns + LetterGrid.column + 1 < LetterPool.letters.length()) {
					playSound(3, 1);
					LetterGrid.column++;
				}
				int index;
				if (KeyState.fireHeld && LetterPool.isAvailable(index = LetterGrid.row * LetterGrid.columns + LetterGrid.column)) {
					playSound(8, 1);
					typedLetters[cursorPos] = LetterPool.letters.charAt(index);
					moveCursorForward();
				}
				if (KeyState.softLeftHeld) {
					// The left soft key erases backward; when every cell before the cursor is
					// already opened there is nothing to erase, and outside the supergame it
					// leaves word entry.
					if (isLeftFilled() && gameMode != 2) {
						gameState = returnGameState;
						stage = returnStage;
					} else {
						moveCursorBack();
						typedLetters[cursorPos] = 0;
					}
				}
				if (KeyState.softRightHeld) {
					// Confirming needs no empty cell.
					int missing = 0;
					for (int i = 0; i < typedLetters.length; i++)
						if (typedLetters[i] == 0)
							missing = 1;
					if (missing == 0) {
						playSound(11, 1);
						String s = "";
						// The typed word is normalized letter by letter and compared with
						// normalizedAnswer as a whole.
						for (int i = 0; i < typedLetters.length; i++)
							s = new StringBuffer().append(s).append(normalizeChar(typedLetters[i])).toString();
						if (remoteGame)
							GameClient.sendMove("word", s);
						if (s.compareTo(normalizedAnswer) == 0) {
							wordSolved = true;
							revealRemaining();
						} else
							wrongGuess = true;
						// Outside the supergame the result is announced in state 9.
						if (gameMode != 2) {
							if (tvMode) {
								GameSession.balance--;
								GameSession.turnsUsed++;
							}
							stage = 4;
							gameState = 9;
						} else {
							if (tvMode) {
								GameSession.balance--;
								GameSession.turnsUsed++;
							}
							// In the supergame the word is shown whatever the guess, and state 33
							// opens the cells one by one from the first.
							revealRemaining();
							selectedCell = -1;
							findNextCell();
							letterCells[selectedCell].setState(5);
							stage = 3;
							gameState = 33;
						}
					}
				}
				if (KeyState.anyPressed)
					KeyState.clearKeys();
				break;
			}

			// Result of a guess: scroll to the board, say the outcome, then open cells or pass the
			// turn.
			case 9:
				if (!checkInterrupts()) {
					if (stage == 4) {
						if (scrollX > scrollEnd && !skipScroll)
							scrollX -= scrollStep;
						else {
							scrollX = scrollEnd;
							stage = 3;
							pointer.setState(2);
							if (wrongGuess) {
								playSound(2, 1);
								if (remoteGame) {
									// in a networked round a wrong word is a miss on every phone: the
									// turn passes
									DialogBox.show(2, "DIALOGTEXT_WRONG_WORD", null, null);
									wrongGuess = letterHit = false;
								} else if (!tvMode) {
									DialogBox.show(2, "DIALOGTEXT_WRONG_WORD", " ", null);
									DialogBox.append("DIALOGTEXT_LOOSE", true);
									DialogBox.append(new StringBuffer().append(" ")
											.append(String.valueOf(players[humanPlayer].scoreValue)).toString(), false);
									letterHit = false;
									gameState = 21;
								} else {
									DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_LOOSE"), null);
									GameSession.endTime = System.currentTimeMillis();
									retryCount = 0;
									gameState = 21;
									tvWon = false;
									GameSession.points = 0;
									GameSession.wins = 0;
									letterHit = false;
								}
							} else if (wordSolved) {
								playSound(4, 1);
								DialogBox.show(2, "DIALOGTEXT_RIGHT_WORD", null, null);
							} else if (letterHit) {
								playSound(4, 1);
								// nextInt(3) > 1 holds for one value of three, so one time in
								// three the reply names the letter.
								if (random.nextInt(3) > 1)
									DialogBox.show(2, "DIALOGTEXT_LETTER_BEGIN",
											new StringBuffer().append(" ").append(guessedLetter).append(" ").toString(),
											"DIALOGTEXT_RIGHT_LETTER_END");
								else
									DialogBox.show(2, "DIALOGTEXT_RIGHT_ANSWER_OPEN_LETTER", null, null);
							} else
								DialogBox.show(2, "DIALOGTEXT_LETTER_BEGIN",
										new StringBuffer().append(" ").append(guessedLetter).append(" ").toString(),
										"DIALOGTEXT_WRONG_LETTER_END");
						}
					} else if (pointer.finished || KeyState.fireHeld) {
						if (KeyState.anyPressed)
							KeyState.clearKeys();
						pointer.setState(1);
						// A miss passes the turn, or in a paid round waits in state 40 for the
						// next paid turn; after a wrong word gameState was already set to 21 in
						// the scroll step.
						if (!letterHit && !wordSolved) {
							if (wrongGuess) {
								// the round is already over
							} else if (!tvMode) {
								nextPlayer();
								gameState = 2;
								stage = 4;
							} else {
								gameState = 40;
							}
						} else {
							// A hit starts the marker from the right screen edge toward the first
							// waiting cell.
							findNextCell();
							marker.x = Screen.width - marker.width;
							markerTriggered = false;
							marker.setState(3);
							gameState = 10;
						}
					}
				}
				break;

			// Opening cells: the marker walks by girlStep until its right edge reaches the
			// selected cell, then that cell animates. When it finishes the cell is uncovered and
			// the next waiting cell is chosen; fire skips each wait.
			case 10:
				if (!checkInterrupts()) {
					if (selectedCell > -1) {
						if (!markerTriggered && marker.x + marker.width >= letterCells[selectedCell].x
								|| KeyState.fireHeld) {
							markerTriggered = true;
							marker.x = letterCells[selectedCell].x - marker.width;
							marker.setState(5);
							letterCells[selectedCell].setState(5);
						} else if (!markerTriggered) {
							marker.x += girlStep;
						}
						if (letterCells[selectedCell].finished || KeyState.fireHeld) {
							playSound(10, 1);
							if (KeyState.anyPressed)
								KeyState.clearKeys();
							markerTriggered = false;
							letterCells[selectedCell].covered = false;
							findNextCell();
							marker.setState(3);
						}
					} else if (marker.x < Screen.width << 1 && !KeyState.fireHeld) {
						marker.x += girlStep;
					} else {
						if (KeyState.anyPressed)
							KeyState.clearKeys();
						awardPoints();
						// All cells open: the person wins if it was their turn; a computer player
						// completing the word is a loss for the person.
						if (allRevealed()) {
							if (tvMode) {
								DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_WIN_GAME"), null);
								playSound(15, 1);
								gameState = 22;
							} else if (currentPlayer == humanPlayer) {
								DialogBox.show(2, "DIALOGTEXT_WIN", new StringBuffer().append(" ")
										.append(String.valueOf(players[humanPlayer].scoreValue)).toString(), null);
								gameState = 22;
								playSound(15, 1);
							} else {
								DialogBox.show(2, "DIALOGTEXT_LOOSE", new StringBuffer().append(" ")
										.append(String.valueOf(players[humanPlayer].scoreValue)).toString(), null);
								gameState = 21;
							}
						} else if (tvMode) {
							DialogBox.show(2, null, null, null);
							gameState = 40;
						} else {
							// Cells remain: the same player spins again.
							stage = 4;
							gameState = 2;
						}
					}
				}
				break;

			// Prize sector for the person: scroll to the centre view, then offer the prize box.
			case 11:
				if (stage == 4) {
					if (!checkInterrupts()) {
						if (scrollX > scrollCenter && !skipScroll)
							scrollX -= scrollStep;
						else {
							showPrizeChoice();
							scrollX = scrollCenter;
							stage = 2;
						}
					}
					break;
				}
				Menu.update();
				// Taking the box starts the money offers.
				if (Menu.pressed == 0 || KeyState.softLeftHeld) {
					playSound(5, 1);
					gameState = 12;
					showMoneyMenu();
					KeyState.clearKeys();
				}
				// Declining goes to the letter grid to guess as on a normal sector.
				if (Menu.pressed != 1 && !KeyState.softRightHeld)
					break;
				playSound(6, 1);
				LetterGrid.reset();
				scrollX = 0;
				stage = 1;
				gameState = 6;
				KeyState.clearKeys();
				break;

			// Starts a bargaining with no offers made yet.
			case 12:
				gameState = 13;
				stage = 4;
				suggestCount = 0;
				break;

			// Each visit asks rollPrize for a new offer. A positive offer raises prizeAmount and
			// state 14 asks to accept; -1 ends the offers and state 15 opens the box.
			case 13:
				if (stage == 4) {
					if (scrollX > scrollCenter && !skipScroll) {
						scrollX -= scrollStep;
						break;
					}
					scrollX = scrollCenter;
					stage = 2;
					pointer.setState(2);
					int offer;
					if ((offer = rollPrize()) > -1) {
						prizeAmount += offer;
						DialogBox.show(1, "DIALOGTEXT_SUGGEST_COST",
								new StringBuffer().append(" ").append(String.valueOf(prizeAmount)).toString(), null);
						break;
					}
					prizeAmount = offer;
					DialogBox.show(1, "DIALOGTEXT_TAKE_PRIZE", null, null);
					break;
				}
				if (pointer.finished) {
					pointer.setState(1);
					if (prizeAmount > -1) {
						gameState = 14;
						stage = 4;
					} else {
						gameState = 15;
						stage = 4;
					}
				}
				break;

			case 14:
				if (stage == 4) {
					if (scrollX < scrollCenter && !skipScroll) {
						scrollX += scrollStep;
						break;
					}
					scrollX = scrollCenter;
					stage = 2;
					break;
				}
				Menu.update();
				// Refusing the money asks for another offer.
				if (Menu.pressed == 0 || KeyState.softLeftHeld) {
					gameState = 13;
					stage = 4;
					KeyState.clearKeys();
				}
				if (Menu.pressed != 1 && !KeyState.softRightHeld)
					break;
				DialogBox.show(1, "DIALOGTEXT_CONGRUTILATIONS_MONEY",
						new StringBuffer().append(" ").append(String.valueOf(prizeAmount)).append(" ").toString(),
						"DIALOGTEXT_POINTS");
				// Accepted money is added to the current player's score.
				players[currentPlayer].scoreValue += prizeAmount;
				DialogBox.append(String.valueOf(players[currentPlayer].scoreValue), false);
				gameState = 16;
				KeyState.clearKeys();
				break;

			// The box opens and loadPrizeText picks its prize; its cost is added to the score once
			// the animation ends.
			case 15:
				if (stage == 4) {
					if (scrollX < scrollCenter && !skipScroll) {
						scrollX += scrollStep;
						break;
					}
					scrollX = scrollCenter;
					stage = 2;
					prizeSprite.setState(5);
					DialogBox.show(1, null, null, null);
					loadPrizeText("prizes");
					break;
				}
				if (prizeSprite.finished) {
					DialogBox.show(1, "DIALOGTEXT_CONGRUTILATIONS_PRIZE",
							new StringBuffer().append(" ").append(prizeName).append(" ")
									.append(texts.getString("DIALOGTEXT_PRIZE_COST")).append(String.valueOf(prizeCost))
									.append(" ").append(texts.getString("DIALOGTEXT_POINTS_WORD")).append("). ")
									.toString(),
							"DIALOGTEXT_POINTS");
					players[currentPlayer].scoreValue += prizeCost;
					DialogBox.append(String.valueOf(players[currentPlayer].scoreValue), false);
					checkInterrupts();
					gameState = 16;
				}
				break;

			case 16:
				if (!checkInterrupts())
					DialogBox.update();
				break;

			// Word view: the right soft key goes back, the left one starts typing the word.
			case 17:
				if (KeyState.softRightHeld) {
					stage = returnStage;
					gameState = returnGameState;
					KeyState.clearKeys();
				}
				if (KeyState.softLeftHeld) {
					startLetterInput();
					KeyState.clearKeys();
				}
				break;

			// Waits until the letter grid is ready before the word view accepts keys.
			case 18:
				if (LetterGrid.ready)
					gameState = 17;
				break;

			// Open-cell sector: after scrolling to the board, the player picks an unopened cell,
			// and its letter is opened everywhere it occurs.
			case 19:
				if (stage == 4) {
					if (scrollX > scrollEnd && !skipScroll) {
						scrollX -= scrollStep;
						break;
					}
					scrollX = scrollEnd;
					stage = 3;
					DialogBox.show(2, "DIALOGTEXT_SECTOR_PLUS", null, null);
					pointer.setState(2);
					break;
				}
				if (pointer.finished) {
					// The person moves the cursor over unopened cells and opens with fire.
					if (humanPlayer == currentPlayer) {
						pointer.setState(1);
						if (KeyState.leftHeld)
							moveCursorBack();
						if (KeyState.rightHeld)
							moveCursorForward();
						if (KeyState.fireHeld) {
							if (remoteGame)
								GameClient.sendMove("letter", String.valueOf(puzzleWord.charAt(cursorPos)));
							LetterPool.markUsed(normalizedLetter = normalizeChar(puzzleWord.charAt(cursorPos)));
							revealLetter();
							findNextCell();
							DialogBox.show(2, null, String.valueOf(cursorPos + 1), "DIALOGTEXT_OPEN_PLUS");
							marker.x = Screen.width - marker.width;
							markerTriggered = false;
							gameState = 10;
							marker.setState(3);
						}
						if (KeyState.anyPressed)
							KeyState.clearKeys();
					} else {
						// A computer player picks a random position. moveCursorForward then
						// advances at least one cell to the next covered one, so it needs a
						// covered cell.
						// A person on another phone opens the cell of the letter received.
						if (!remoteTurn())
							cursorPos = random.nextInt(puzzleWord.length());
						else if (GameClient.remoteLetter == 0)
							break;
						else {
							// One before the received letter's first index, so the forward step
							// lands on it when that cell is unopened: index 3 gives cursorPos 2,
							// then 3.
							cursorPos = puzzleWord.indexOf(GameClient.remoteLetter) - 1;
							GameClient.remoteLetter = 0;
						}
						moveCursorForward();
						if (remoteGame && !remoteTurn())
							GameClient.sendMove("letter", String.valueOf(puzzleWord.charAt(cursorPos)));
						LetterPool.markUsed(normalizedLetter = normalizeChar(puzzleWord.charAt(cursorPos)));
						revealLetter();
						findNextCell();
						letterCells[selectedCell].setState(5);
						DialogBox.show(2, null, String.valueOf(cursorPos + 1), "DIALOGTEXT_OPEN_PLUS");
						gameState = 10;
					}
				}
				break;

			// After the wheel stops, waits secondReelTime ms, a key or skipAllowed before the
			// sector acts; in the supergame a prize is drawn instead and the letter invitation
			// follows.
			case 20:
				if (checkInterrupts())
					return;
				if (lastActionTime > -1L
						&& (System.currentTimeMillis() - lastActionTime >= secondReelTime || KeyState.fireHeld || skipAllowed)) {
					if (KeyState.anyPressed)
						KeyState.clearKeys();
					lastActionTime = -1L;
					if (gameMode != 2) {
						applySector();
					} else {
						loadPrizeText("prizes_super");
						gameState = 27;
						stage = 4;
					}
				}
				break;

			// Round lost. In a paid round the game ends after the pointer animation and state 49
			// settles the turns used.
			case 21:
				if (tvMode && pointer.finished) {
					pointer.setState(1);
					gameOver = true;
					gameState = 49;
				}
				checkInterrupts();
				KeyState.clearKeys();
				DialogBox.update();
				break;

			// Round won: fire acts as the right soft key, which checkInterrupts turns into the
			// next round.
			case 22:
				if (KeyState.fireHeld) {
					KeyState.softRightHeld = true;
					KeyState.anyPressed = true;
				}
				checkInterrupts();
				DialogBox.update();
				break;

			case 23:
				checkInterrupts();
				DialogBox.update();
				break;

			// Supergame intro: after the announcement the person spins as in state 2.
			case 24:
				if (!checkInterrupts()) {
					if (stage == 4) {
						if (scrollX > scrollEnd && !skipScroll)
							scrollX -= scrollStep;
						else {
							scrollX = scrollEnd;
							stage = 3;
							DialogBox.show(2, "DIALOGTEXT_START_SUPERGAME", null, null);
							pointer.setState(2);
						}
					} else if (pointer.finished || KeyState.fireHeld) {
						if (KeyState.anyPressed)
							KeyState.clearKeys();
						pointer.setState(1);
						gameState = 2;
						stage = 4;
					}
				}
				break;

			// Supergame invitation to choose letters; once dismissed the letter grid opens, unless
			// a paid round has no turns left and must buy first.
			case 27:
				if (!checkInterrupts()) {
					if (stage == 4) {
						if (scrollX > scrollEnd && !skipScroll)
							scrollX -= scrollStep;
						else {
							DialogBox.show(2, null, new StringBuffer().append(authorName).append(" ").toString(),
									"DIALOGTEXT_INVITE_LETTERS_BEGIN");
							DialogBox.append(new StringBuffer().append(" ").append(String.valueOf(inviteLetters.length))
									.append(" ").toString(), false);
							DialogBox.append("DIALOGTEXT_INVITE_LETTERS_END", true);
							pointer.setState(2);
							lastActionTime = System.currentTimeMillis();
							idleLimit = 100000;
							scrollX = scrollEnd;
							stage = 3;
						}
					} else {
						DialogBox.update();
						if (checkTimeout())
							return;
						// Only fire or the right soft key leaves, whether or not the pointer has
						// finished.
						if ((pointer.finished || KeyState.fireHeld || KeyState.softRightHeld)
								&& (KeyState.softRightHeld || KeyState.fireHeld)) {
							LetterGrid.reset();
							if (tvMode && GameSession.balance <= 0) {
								gameState = 49;
							} else {
								gameState = 6;
								stage = 1;
							}
							KeyState.clearKeys();
						}
					}
				}
				break;

			// Chosen supergame letters open: when the selected cell's animation finishes, every
			// waiting cell opens at once. Then the timeout runs, and fire or the right soft key
			// starts word entry.
			case 29:
				if (!checkInterrupts()) {
					if (!inviteDone && isCellOpened()) {
						for (int k = 0; k < puzzleWord.length(); k++)
							if (openedCells[1][k]) {
								letterCells[k].covered = false;
								openedCells[0][k] = true;
								openedCells[1][k] = false;
							}
						inviteDone = true;
					}
					if (inviteDone && checkTimeout())
						return;
					if (inviteDone && (KeyState.softRightHeld || KeyState.fireHeld)) {
						KeyState.clearKeys();
						inviteDone = false;
						LetterGrid.reset();
						if (tvMode && GameSession.balance <= 0) {
							gameState = 49;
							// Remembered so that after a purchase state 45 restarts word entry.
							returnGameState = 29;
						} else {
							startLetterInput();
						}
					}
				}
				break;

			// Reveals the chosen letters once the pointer finishes; with none in the word
			// inviteDone is set at once, since no animation has to end. The letters are used up
			// either way.
			case 30:
				if (!checkInterrupts() && (pointer.finished || KeyState.fireHeld)) {
					if (KeyState.anyPressed)
						KeyState.clearKeys();
					pointer.setState(1);
					if (revealGuessed()) {
						DialogBox.show(2, null, null, null);
						gameState = 29;
					} else {
						inviteDone = true;
						DialogBox.show(2, "DIALOGTEXT_NO_LETTERS", null, null);
						gameState = 29;
					}
					for (int l = 0; l < inviteLetters.length; l++)
						LetterPool.markUsed(normalizeChar(inviteLetters[l]));
				}
				break;

			case 32:
				if (!checkInterrupts()) {
					DialogBox.update();
					if (pointer.finished)
						pointer.setState(1);
				}
				break;

			// Final supergame reveal, one cell after another; when none is left state 54 tells the
			// result.
			case 33:
				if (!checkInterrupts() && letterCells[selectedCell].finished) {
					letterCells[selectedCell].covered = false;
					findNextCell();
					if (selectedCell > -1)
						letterCells[selectedCell].setState(5);
					else
						gameState = 54;
				}
				break;

			case 34:
				checkInterrupts();
				break;

			// Pause menu. Items are matched by id, so the missing Replay item in a paid round
			// shifts no other choice.
			case 35:
				Menu.update();
				if (Menu.pressed != Menu.noSelection)
					switch (Menu.selectedId) {
					case 0:
						stage = returnStage;
						gameState = returnGameState;
						break;

					case 1:
						if (!tvMode) {
							// Replay records the score and rebuilds a new round on screen 10,
							// keeping resources loaded.
							recordScore();
							loadStep = 0;
							newRound = true;
							skipLoading = true;
							screenState = 10;
						}
						break;

					case 2:
						// Toggles sound and relabels the item in place, found by its id.
						SoundManager.enabled = soundOn = !soundOn;
						Menu.items.setElementAt(texts.getString(soundOn ? "MENUPAUSE_SOUND_ON" : "MENUPAUSE_SOUND_OFF"),
								Menu.itemIds.indexOf(new Integer(2)));
						break;

					case 3:
						GameMenu.openHelp();
						GameMenu.returnToGame = true;
						gameState = 38;
						screenState = 1;
						GameMenu.screenState = 4;
						break;

					case 4:
						// Exit saves what fits the round: a local round saves score and round, a
						// networked one disconnects, a paid one disconnects and stores its record.
						// Then everything is released and state 60 opens the menu.
						if (!tvMode) {
							if (!remoteGame) {
								recordScore();
								saveGameState();
							} else {
								GameClient.disconnect();
							}
						} else {
							GameSession.disconnect();
							GameSession.saveRecord();
						}
						clearGameState();
						gameState = 60;
						break;

					default:
						break;
					}
				break;

			// After a letter is said, waits talkDelay ms unless skipped. A miss makes the host
			// react and waits again in state 37; anything else shows the result in state 9.
			case 36:
				if (System.currentTimeMillis() < lastActionTime + talkDelay && !KeyState.fireHeld && !skipAllowed)
					break;
				if (KeyState.anyPressed)
					KeyState.clearKeys();
				if (!wrongGuess && !wordSolved && !letterHit) {
					lastActionTime = System.currentTimeMillis();
					DialogBox.show(3, "DIALOGTEXT_WRONG_LETTER_END", null, null);
					Scene.host.setState(8);
					gameState = 37;
					playSound(2, 1);
					break;
				}
				stage = 4;
				gameState = 9;
				break;

			// After wrongLetterDelay ms or a key, the turn passes and the next player spins.
			case 37:
				if (System.currentTimeMillis() < lastActionTime + wrongLetterDelay && !KeyState.fireHeld
						&& !skipAllowed)
					break;
				if (KeyState.anyPressed)
					KeyState.clearKeys();
				nextPlayer();
				gameState = 2;
				stage = 4;
				break;

			// Paid round between turns: continue to the letter grid while turns remain, else
			// settle in state 49.
			case 40:
			case 50:
				if (!checkInterrupts() && (KeyState.softRightHeld || KeyState.fireHeld)) {
					LetterGrid.reset();
					if (GameSession.balance > 0) {
						stage = 1;
						gameState = 6;
					} else {
						retryCount = 0;
						gameState = 49;
					}
					KeyState.clearKeys();
				}
				break;

			case 41:
				checkInterrupts();
				break;

			// Purchase menu inside a paid round: a choice takes the package amount and sends the
			// SMS in state 43; the right soft key stores the record and leaves for the main menu.
			case 42:
				Menu.update();
				if (Menu.pressed != Menu.noSelection) {
					GameSession.bonusAmount = Integer.parseInt(GameSession.packages[Menu.selectedId][1]);
					messageLines = softFont.wrap(texts.getString("TEXT_SMS_SENT"), Screen.width - 10);
					gameState = 43;
				}
				if (KeyState.softRightHeld) {
					KeyState.clearKeys();
					GameSession.saveRecord();
					GameMenu.init();
					screenState = 1;
					GameMenu.screenState = 0;
					gameState = 0;
				}
				break;

			case 43:
				GameSession.sendSms();
				GameSession.showBalanceMenu(true);
				gameState = 45;
				break;

			case 44:
				if (KeyState.softRightHeld) {
					KeyState.clearKeys();
					GameSession.showBalanceMenu(false);
					gameState = 42;
				}
				break;

			// After a purchase the right soft key returns to where the turns ran out: a won round
			// goes on to the supergame, supergame word entry restarts, anything else goes back to
			// the saved state.
			case 45:
				Menu.update();
				if (Menu.pressed != Menu.noSelection) {
					GameSession.bonusAmount = Integer.parseInt(GameSession.packages[Menu.selectedId][1]);
					messageLines = softFont.wrap(texts.getString("TEXT_SMS_SENT"), Screen.width - 10);
					gameState = 46;
				}
				if (KeyState.softRightHeld) {
					KeyState.clearKeys();
					if (returnGameState == 22)
						startSuperRound();
					else if (returnGameState == 29)
						startLetterInput();
					else {
						stage = returnStage;
						gameState = returnGameState;
					}
				}
				break;

			case 46:
				GameSession.sendSms();
				GameSession.showBalanceMenu(true);
				gameState = 45;
				break;

			case 47:
				if (KeyState.softRightHeld) {
					GameSession.showBalanceMenu(true);
					gameState = 45;
					KeyState.clearKeys();
				}
				break;

			// Charges the turns used, startBalance minus balance, one try per tick. While the game
			// goes on the purchase menu opens with a return to the letter grid; at the end the
			// result is sent in state 51. Five failures show an error.
			case 49:
				if (GameSession.spendPoints(GameSession.startBalance - GameSession.balance)) {
					GameSession.profit = -1;
					if (!gameOver) {
						GameSession.showBalanceMenu(false);
						// Coming from supergame state 29 keeps that return, so state 45 restarts
						// word entry.
						if (returnGameState != 29) {
							returnStage = 1;
							returnGameState = 6;
						}
						gameState = 42;
						break;
					}
					retryCount = 0;
					gameState = 51;
					break;
				}
				if (++retryCount >= 5) {
					GameSession.disconnect();
					if (gameOver) {
						messageLines = softFont.wrap(texts.getString("TEXT_SMS_ENDGAME_ERROR_SENT"), Screen.width - 10);
						GameSession.computeBestRank();
						gameState = 56;
					} else {
						gameState = 50;
						System.out.println("error!");
					}
				}
				break;

			// Sends the result and shows the matching closing text; five failures show an error
			// message.
			case 51:
				if (GameSession.sendStat(null)) {
					GameSession.bestRank = -1;
					GameSession.lastWin = -1;
					if (tvWon)
						DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_END_WIN"), null);
					else
						DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_END_LOOSE"), null);
					gameState = 23;
					break;
				}
				if (++retryCount >= 5) {
					messageLines = softFont.wrap(texts.getString("TEXT_SMS_ENDGAME_ERROR_SENT"), Screen.width - 10);
					GameSession.computeBestRank();
					gameState = 57;
				}
				break;

			// Fetches the supergame question, one try per tick, giving up after five.
			case 52:
				if (!startSuperRound() && ++retryCount >= 5)
					gameState = 53;
				break;

			case 53:
				if (KeyState.fireHeld) {
					KeyState.clearKeys();
					KeyState.softRightHeld = true;
					KeyState.anyPressed = true;
				}
				checkInterrupts();
				break;

			// Supergame result. A local win adds the prize cost and unlocks more avatars: a limit
			// of 19 plus 2 is capped at 20. A paid round records points and wins for GameSession
			// and settles in states 55 and 49.
			case 54:
				if (wordSolved) {
					playSound(14, 1);
					if (!tvMode) {
						players[currentPlayer].scoreValue += prizeCost;
						DialogBox.show(2, "DIALOGTEXT_RIGHT_WORD", " ", "DIALOGTEXT_WIN");
						DialogBox.append(new StringBuffer().append(" ")
								.append(String.valueOf(players[currentPlayer].scoreValue)).toString(), false);
						DialogBox.append(new StringBuffer().append(" ").append(texts.getString("DIALOGTEXT_YOUR_PRIZE"))
								.append(" ").append(prizeName).append(". ")
								.append(texts.getString("DIALOGTEXT_PRIZE_COST")).append(" ")
								.append(String.valueOf(prizeCost)).append(")").toString(), false);
						if ((avatarLimit += avatarsForSupergame) > 20)
							avatarLimit = 20;
					} else {
						DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_WIN_SUPERGAME"), null);
						pointer.setState(2);
						gameState = 55;
						GameSession.endTime = System.currentTimeMillis();
						GameSession.points = 110;
						GameSession.wins = 1;
						tvWon = true;
						gameOver = true;
					}
				} else if (!tvMode) {
					DialogBox.show(2, "DIALOGTEXT_LOOSE", new StringBuffer().append(" ")
							.append(String.valueOf(players[currentPlayer].scoreValue)).toString(), null);
				} else {
					DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_LOOSE"), null);
					pointer.setState(2);
					GameSession.endTime = System.currentTimeMillis();
					gameState = 55;
					GameSession.points = 10;
					GameSession.wins = 0;
					tvWon = false;
					gameOver = true;
				}
				if (!tvMode) {
					pointer.setState(2);
					gameState = 32;
				}
				break;

			case 55:
				if (pointer.finished) {
					pointer.setState(1);
					gameState = 49;
				}
				break;

			case 56:
				checkInterrupts();
				break;

			case 57:
				checkInterrupts();
				break;

			// Player left: the left soft key opens the pause menu.
			case 58:
				if (KeyState.softLeftHeld) {
					KeyState.clearKeys();
					gameState = 35;
				}
				break;

			// Back to the main menu with its music.
			case 60:
				loadStep = 0;
				GameMenu.init();
				GameMenu.refresh();
				soundManager.play(0, -1);
				scrollX = 0;
				gameState = 38;
				screenState = 1;
				GameMenu.screenState = 0;
				break;

			default:
				break;
			}
			break;

		// Startup loading: bundle, sounds, fonts and saved data. Sound index i here is the id
		// passed to playSound, so 12 is the spin sound.
		case 7: {
			try {
				WordGame.texts = new TextBundle("/translate", true, 2);
			} catch (Exception exception1) {
			}
			WordGame.random = new Random();
			String[] soundNames = new String[18];
			soundNames[0] = "/sound/menu";
			soundNames[1] = "/sound/zero";
			soundNames[2] = "/sound/wrong_letter";
			soundNames[3] = "/sound/switch_letters";
			soundNames[4] = "/sound/right_letter";
			soundNames[5] = "/sound/priz_yes";
			soundNames[6] = "/sound/priz_no";
			soundNames[7] = "/sound/priz";
			soundNames[8] = "/sound/point_letters";
			soundNames[9] = "/sound/plus";
			soundNames[10] = "/sound/open_letter";
			soundNames[11] = "/sound/choose_letters";
			soundNames[12] = "/sound/bar_spin";
			soundNames[13] = "/sound/bank";
			soundNames[14] = "/sound/winsuperigra";
			soundNames[15] = "/sound/wintour";
			soundNames[16] = "/sound/superigra";
			soundNames[17] = "/sound/x2";
			soundManager = new SoundManager(soundNames, WordGame.texts.getInt("SMTYPE", 0));
			soundManager.setPriority(WordGame.texts.getString("SMPRIORITY"));
			tvBoardFont = new BitmapFont();
			tvBoardFont.load(Main.instance, "/fonts/fontTVBoard/");
			softFont = new BitmapFont();
			softFont.load(Main.instance, "/fonts/fontSoft/");
			textFont = new BitmapFont();
			textFont.load(Main.instance, "/fonts/fontText/");
			WordGame.warningImage = new Sprite("/warn");
			// The warning image is used on a landscape screen only if it loaded.
			if (Screen.width > Screen.height && WordGame.warningImage != null
					&& WordGame.warningImage.image != null)
				Screen.showWarning = true;
			// Saved data is read before sound is enabled from soundOn and before the settings are
			// read.
			loadPersistentData();
			SoundManager.enabled = soundOn;
			loadSettings();
			GameMenu.init();
			resetMenu();
			AnimatedSprite.unload(0);
			GameMenu.start();
			WordGame.screenState = 1;
			break;
		}

		// Builds the round chosen by tvMode and remoteGame. A resumed local round keeps the
		// gameState and stage restored by initGame.
		case 10:
			if (!tvMode) {
				if (!remoteGame) {
					initGame();
					screenState = 6;
					if (newRound) {
						scrollX = 0;
						gameMode = 0;
						gameState = 0;
						stage = 1;
					}
				} else {
					initRemoteGame();
					screenState = 6;
					scrollX = 0;
					gameMode = 0;
					gameState = 0;
					stage = 1;
				}
			} else if (initTvGame()) {
				pointer.setState(2);
				scrollX = scrollEnd;
				screenState = 6;
				gameMode = 0;
				gameState = 1;
				stage = 3;
				// A resumed paid round restores what GameSession saved; a supergame is rebuilt
				// first so its arrays exist before the saved values fill them.
				if (!GameSession.firstStart) {
					if (GameSession.savedGameMode == 2)
						startSuperRound();
					normalizedLetter = GameSession.savedLetter;
					selectedCell = GameSession.savedCell;
					returnGameState = GameSession.savedReturnState;
					returnStage = GameSession.savedReturnStage;
					cursorPos = GameSession.savedCursor;
					markerTriggered = GameSession.savedMarkerFlag;
					sectorIndex = GameSession.savedSector;
					if (GameSession.answerChars != null && GameSession.answerChars.length > 0) {
						typedLetters = new char[GameSession.answerChars.length];
						for (int i = 0; i < typedLetters.length; i++)
							typedLetters[i] = GameSession.answerChars[i];
					}
					gameState = GameSession.savedGameState;
					gameMode = GameSession.savedGameMode;
					stage = GameSession.savedStage;
					// Error states resume as their retryable states: 50 as 40 and 53 as 22.
					if (gameState == 50)
						gameState = 40;
					else if (gameState == 53)
						gameState = 22;
					if (GameSession.savedGameMode == 2) {
						if (gameState == 27) {
							DialogBox.show(2, null, new StringBuffer().append(authorName).append(" ").toString(),
									"DIALOGTEXT_INVITE_LETTERS_BEGIN");
							DialogBox.append(new StringBuffer().append(" ").append(String.valueOf(inviteLetters.length))
									.append(" ").toString(), false);
							DialogBox.append("DIALOGTEXT_INVITE_LETTERS_END", true);
						}
						if (gameState == 29)
							DialogBox.show(2, null, null, null);
						gameMode = 2;
						pointer.setState(1);
					}
					if (gameState == 29)
						inviteDone = true;
					if (gameState == 22)
						DialogBox.show(2, null, texts.getString("DIALOGTEXT_TVGAME_WIN_GAME"), null);
					if (!GameSession.firstStart) {
						for (int l = 0; l < puzzleWord.length(); l++) {
							openedCells[0][l] = GameSession.openedLetters[l];
							if (openedCells[0][l])
								letterCells[l].covered = false;
						}
					}
					LetterPool.available = new String(GameSession.alphabet);
				} else {
					// A first start records the start time and takes the first turn from the
					// balance.
					GameSession.startTime = System.currentTimeMillis();
					GameSession.turnsUsed = 0;
					GameSession.balance--;
				}
			}
			soundManager.stop();
			break;

		case 11:
			if (KeyState.softLeftHeld) {
				GameMenu.init();
				scrollX = 0;
				gameState = 38;
				GameMenu.screenState = 0;
				screenState = 1;
				KeyState.clearKeys();
			}
			break;

		// Purchase menu before a paid round; leaving it returns to the main menu.
		case 12:
			Menu.update();
			if (Menu.pressed != Menu.noSelection) {
				GameSession.bonusAmount = Integer.parseInt(GameSession.packages[Menu.selectedId][1]);
				messageLines = softFont.wrap(texts.getString("TEXT_SMS_SENT"), Screen.width - 10);
				screenState = 13;
			}
			if (KeyState.softRightHeld) {
				GameMenu.init();
				smsPending = false;
				screenState = 1;
				GameMenu.screenState = 0;
				KeyState.clearKeys();
			}
			break;

		case 13:
			GameSession.sendSms();
			GameSession.showBalanceMenu(true);
			screenState = 16;
			break;

		case 15:
			if (KeyState.softRightHeld) {
				KeyState.clearKeys();
				GameSession.showBalanceMenu(false);
				screenState = 12;
			}
			break;

		case 16:
			Menu.update();
			if (Menu.pressed != Menu.noSelection) {
				GameSession.bonusAmount = Integer.parseInt(GameSession.packages[Menu.selectedId][1]);
				messageLines = softFont.wrap(texts.getString("TEXT_SMS_SENT"), Screen.width - 10);
				screenState = 17;
			}
			// Playing on after a purchase rebuilds the round without the server checks.
			if (KeyState.softRightHeld) {
				smsPending = true;
				screenState = 10;
				KeyState.clearKeys();
			}
			break;

		case 17:
			GameSession.sendSms();
			GameSession.showBalanceMenu(true);
			screenState = 16;
			break;

		case 18:
			if (KeyState.softRightHeld) {
				GameSession.showBalanceMenu(true);
				screenState = 16;
				KeyState.clearKeys();
			}
			break;

		case 19:
			if (splash.finished)
				screenState = 7;
			break;

		default:
			break;
		}
		// The skip only lasts the tick it was set in, since the scroll checks follow
		// checkInterrupts within the same tick.
		if (skipScroll && !skipAllowed)
			skipScroll = false;
	}

	/**
	 * Draws the current screen; the round itself is drawn by renderGameScene.
	 */
	public final void render(Graphics g) {
		switch (WordGame.screenState) {
		case 1:
			GameMenu.paint(g);
			break;

		case 6:
			renderGameScene(g);
			break;

		case 7:
		case 19:
			g.fillRect(0, 0, Screen.width, Screen.height);
			if (splash != null)
				splash.paint(g);
			break;

		case 10:
			GameMenu.paintBackground(g, 0, 0);
			GameMenu.paintTitle(g, 0);
			break;

		case 11: {
			GameMenu.paintBackground(g, 0, 0);
			GameMenu.paintTitle(g, 0);
			String text = WordGame.texts.getString("TEXT_SERVER_ERROR");
			textFont.drawString(g, text, Screen.width - textFont.stringWidth(text) >> 1, (Screen.height >> 1)
					- textFont.lineHeight, 20);
			drawButtons(g, "BUTTON_OK", null);
			break;
		}

		case 12:
			GameMenu.paintBackground(g, 0, 0);
			GameMenu.paintTitle(g, 0);
			drawMenuPrize(g);
			drawButtons(g, null, "BUTTON_ESCAPE");
			break;

		case 13:
		case 17:
			GameMenu.paintBackground(g, 0, 0);
			GameMenu.paintTitle(g, 0);
			drawMessages(g, -1);
			break;

		case 15:
		case 18:
			GameMenu.paintBackground(g, 0, 0);
			GameMenu.paintTitle(g, 0);
			drawMessages(g, -1);
			drawButtons(g, null, "BUTTON_OK");
			break;

		case 16:
			GameMenu.paintBackground(g, 0, 0);
			GameMenu.paintTitle(g, 0);
			drawMenuPrize(g);
			drawButtons(g, null, "BUTTON_NO");
			break;

		default:
			break;
		}
		// loading progress bar
		if (GameMenu.showProgress && WordGame.gameState != 60) {
			// 20 steps fill the width: a 240-pixel screen gets 12 pixels per step.
			g.setColor(Scene.progressColor);
			g.fillRect(0, Screen.height - 5, Screen.width / 20 * loadStep, 5);
		}
	}

	/**
	 * Called when the application is paused: stops sound and, during a round, opens the pause menu
	 * unless an SMS is being sent or the menu is already open.
	 */
	public final void pause() {
		wasPaused = true;
		if (soundManager != null) {
			soundManager.stop();
			try {
				Thread.sleep(10L);
			} catch (Exception exception) {
			}
		}
		if (WordGame.screenState == 6 && WordGame.gameState != 43 && WordGame.gameState != 46
				&& WordGame.gameState != 35) {
			KeyState.clearKeys();
			buildPauseMenu();
			WordGame.returnStage = WordGame.stage;
			WordGame.returnGameState = WordGame.gameState;
			WordGame.stage = 0;
			WordGame.gameState = 35;
		}
	}

	/**
	 * Restarts the menu music after a pause, only on the main menu.
	 */
	public static void resume() {
		if (screenState == 1 && wasPaused) {
			playSound(0, -1);
			wasPaused = false;
		}
	}

	static private void resetMenu() {
		GameMenu.select(0);
	}

	/**
	 * Lays out five rows centred on the visible part; x is offset by -scrollX because the scene is
	 * translated by scrollX. Item ids 0 to 4 are what state 35 switches on.
	 */
	static private void buildPauseMenu() {
		int menuHeight = (tvBoardFont.lineHeight + 5) * 5;
		Menu.setBounds(-scrollX + (Screen.width >> 2), Screen.height - menuHeight - (tvBoardFont.lineHeight << 1),
				Screen.width >> 1, menuHeight, null, 1);
		Menu.addItem(WordGame.texts.getString("MENUPAUSE_CONTINUE"), 0);
		if (!tvMode)
			Menu.addItem(WordGame.texts.getString("MENUPAUSE_REPLAY"), 1);
		Menu.addItem(WordGame.texts.getString(soundOn ? "MENUPAUSE_SOUND_ON" : "MENUPAUSE_SOUND_OFF"), 2);
		Menu.addItem(WordGame.texts.getString("MENUPAUSE_HELP"), 3);
		Menu.addItem(WordGame.texts.getString("MENUPAUSE_EXIT"), 4);
	}

	/**
	 * Translates by scrollX, then draws by stage and gameState. Paint errors are printed so a
	 * drawing failure does not stop the game.
	 */
	private void renderGameScene(Graphics g) {
		try {
			g.translate(WordGame.scrollX, 0);
			// Labelled so most stage 3 states can skip the BUTTON_MENU and BUTTON_FINAL labels
			// drawn after their switch; states 22, 50, 53 and the default get them.
			stages: switch (WordGame.stage) {
			case 0:
				switch (WordGame.gameState) {
				case 8:
					LetterGrid.paint(g);
					drawButtons(g, "BUTTON_ESCAPE", "BUTTON_ENTER");
					break;

				case 17:
					Scene.paint(g, 0);
					pointer.paint(g);
					drawPlayers(g);
					wheel.paint(g);
					LetterGrid.paintWord(g);
					drawButtons(g, "BUTTON_WORD", "BUTTON_BACK");
					break;

				case 18:
					LetterGrid.paintWord(g);
					break;

				case 35:
					Scene.paint(g, 3);
					wheel.paint(g);
					drawLetters(g);
					Menu.paint(g);
					break;

				// The leave message is centred vertically by its number of lines.
				case 58:
					GameMenu.paintBackground(g, -scrollX, 0);
					for (int i = 0; i < messageLines.size(); i++) {
						String line = String.valueOf(messageLines.elementAt(i));
						textFont.drawString(g, line, -scrollX + ((Screen.width - textFont.stringWidth(line)) >> 1),
								(Screen.height - messageLines.size() * textFont.getHeight() >> 1) + i
										* textFont.getHeight(), 20);
					}
					drawButtons(g, "BUTTON_OK", null);
					break;

				case 59:
					Scene.paint(g, 3);
					textFont.drawString(g,
							"\u041E\u0428\u0418\u0411\u041A\u0410 \u041E\u041D\u041B\u0410\u0419\u041D", -scrollX,
							Screen.height / 2, 20);
					break;

				case 60:
					GameMenu.paintBackground(g, -scrollX, 0);
					GameMenu.paintTitle(g, -scrollX);
					break;

				default:
					break;
				}
				break;

			case 1:
				switch (WordGame.gameState) {
				case 0:
					Scene.paint(g, 0);
					drawPlayers(g);
					wheel.paint(g);
					break;

				case 2:
					Scene.paint(g, 0);
					if (gameMode != 2) {
						drawPlayers(g);
						wheel.paint(g);
						drawButtons(g, "BUTTON_MENU", "BUTTON_TASK");
					} else {
						players[humanPlayer].paint(g);
						wheel.paint(g);
						drawButtons(g, "BUTTON_MENU", null);
					}
					if (currentPlayer == humanPlayer)
						cursorSprite.paint(g);
					break;

				case 3:
					Scene.paint(g, 0);
					if (gameMode != 2)
						drawPlayers(g);
					else
						players[humanPlayer].paint(g);
					wheel.paint(g);
					cursorSprite.paint(g);
					break;

				case 4:
					Scene.paint(g, 0);
					if (gameMode != 2) {
						drawPlayers(g);
						wheel.paint(g);
						drawButtons(g, "BUTTON_MENU", null);
						break;
					}
					players[humanPlayer].paint(g);
					wheel.paint(g);
					drawButtons(g, "BUTTON_MENU", null);
					break;

				case 6:
					LetterGrid.paint(g);
					if (gameMode == 2) {
						drawButtons(g, null, "BUTTON_COMMIT");
						break;
					}
					drawButtons(g, "BUTTON_WORD", "BUTTON_COMMIT");
					break;

				case 36:
				case 37:
					Scene.paint(g, 0);
					if (gameMode != 2) {
						drawPlayers(g);
						wheel.paint(g);
						drawButtons(g, "BUTTON_MENU", "BUTTON_TASK");
					} else {
						players[humanPlayer].paint(g);
						wheel.paint(g);
						drawButtons(g, "BUTTON_MENU", null);
					}
					DialogBox.paint(g);
					break;

				case 20:
				default:
					Scene.paint(g, 0);
					if (gameMode != 2) {
						drawPlayers(g);
						wheel.paint(g);
						drawButtons(g, "BUTTON_MENU", "BUTTON_TASK");
						break;
					}
					players[humanPlayer].paint(g);
					wheel.paint(g);
					drawButtons(g, "BUTTON_MENU", null);
					break;
				}
				break;

			case 2:
				switch (WordGame.gameState) {
				case 11:
					Scene.paint(g, 1);
					drawPlayers(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					drawButtons(g, "TAKE_PRIZE", "NO_PRIZE");
					drawDialog(g);
					Menu.paint(g);
					break;

				case 12:
					Scene.paint(g, 1);
					drawPlayers(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					prizeSprite.paint(g);
					break;

				case 14:
					Scene.paint(g, 1);
					drawPlayers(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					drawButtons(g, "PRIZE", "MONEY");
					drawDialog(g);
					prizeSprite.paint(g);
					Menu.paint(g);
					break;

				case 13:
				case 15:
				case 16:
					Scene.paint(g, 1);
					drawPlayers(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					prizeSprite.paint(g);
					drawDialog(g);
					drawButtons(g, "BUTTON_MENU", null);
					break;

				default:
					break;
				}
				break;

			case 3:
				switch (WordGame.gameState) {
				case 1:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					if (gameMode == 2)
						drawMarker(g);
					drawButtons(g, "BUTTON_MENU", "BUTTON_FINAL");
					break stages;

				case 9:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					if (gameMode == 2)
						drawMarker(g);
					drawButtons(g, "BUTTON_MENU", null);
					break stages;

				case 10:
					Scene.paint(g, 2);
					drawLetters(g);
					marker.paint(g);
					pointer.paint(g);
					wheel.paint(g);
					drawButtons(g, "BUTTON_MENU", null);
					break stages;

				case 13:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					prizeSprite.paint(g);
					break stages;

				case 19:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					if (currentPlayer == humanPlayer)
						drawCursor(g);
					break stages;

				case 22:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					break;

				case 21:
				case 23:
				case 24:
				case 32:
				case 41:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					drawButtons(g, "BUTTON_MENU", null);
					break stages;

				case 29:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					DialogBox.paint(g);
					drawButtons(g, "BUTTON_MENU", "BUTTON_WORD");
					drawMarker(g);
					break stages;

				case 30:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					drawButtons(g, "BUTTON_MENU", null);
					drawMarker(g);
					break stages;

				case 33:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawButtons(g, "BUTTON_MENU", null);
					break stages;

				case 34:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					drawMarker(g);
					drawButtons(g, "BUTTON_MENU", null);
					break stages;

				case 42:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawMenuPrize(g);
					drawButtons(g, null, "MENUPAUSE_EXIT");
					break stages;

				case 43:
				case 46:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawMessages(g, -1);
					break stages;

				case 44:
				case 47:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawMessages(g, -1);
					drawButtons(g, null, "BUTTON_OK");
					break stages;

				case 45:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawMenuPrize(g);
					drawButtons(g, null, "BUTTON_NO");
					break stages;

				case 49: {
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					String text = WordGame.texts.getString("TEXT_SMS_CONNECT");
					softFont.drawString(g, text, -scrollX + (Screen.width - softFont.stringWidth(text) >> 1),
							(Screen.height - softFont.getHeight()) / 2, 20);
					break stages;
				}

				case 50:
				case 53: {
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					String text = WordGame.texts.getString("TEXT_SERVER_ERROR");
					softFont.drawString(g, text, -scrollX + (Screen.width - softFont.stringWidth(text) >> 1),
							(Screen.height - softFont.getHeight()) / 2, 20);
					break;
				}

				case 51: {
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					String text = WordGame.texts.getString("TEXT_SMS_SENT_SCORE");
					softFont.drawString(g, text, -scrollX + (Screen.width - softFont.stringWidth(text) >> 1),
							Screen.height - softFont.getHeight() >> 1, 20);
					break stages;
				}

				case 52: {
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					String text = WordGame.texts.getString("TEXT_SMS_LOAD_SUPERGAME");
					softFont.drawString(g, text, -scrollX + (Screen.width - softFont.stringWidth(text) >> 1),
							Screen.height - softFont.getHeight() >> 1, 20);
					break stages;
				}

				case 56:
				case 57:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawMessages(g, -1);
					drawButtons(g, "BUTTON_MENU", null);
					break stages;

				default:
					Scene.paint(g, 2);
					drawLetters(g);
					pointer.paint(g);
					wheel.paint(g);
					drawDialog(g);
					if (WordGame.gameMode == 2)
						drawMarker(g);
					break;
				}
				drawButtons(g, "BUTTON_MENU", "BUTTON_FINAL");
				break;

			case 4:
				// A paid round draws nothing while scrolling.
				if (tvMode)
					return;
				switch (WordGame.gameState) {
				case 13:
					Scene.paint(g, 3);
					drawPlayers(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					prizeSprite.paint(g);
					break;

				case 14:
				case 15:
					Scene.paint(g, 3);
					drawPlayers(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					drawDialog(g);
					prizeSprite.paint(g);
					break;

				case 24:
					Scene.paint(g, 3);
					players[WordGame.humanPlayer].paint(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					drawButtons(g, "BUTTON_MENU", null);
					break;

				default:
					Scene.paint(g, 3);
					if (WordGame.gameMode != 2)
						drawPlayers(g);
					else
						players[WordGame.humanPlayer].paint(g);
					pointer.paint(g);
					wheel.paint(g);
					drawLetters(g);
					drawButtons(g, "BUTTON_MENU", null);
					break;
				}
				break;

			default:
				break;
			}
			// A paid round always shows the balance at the top left of the visible screen.
			if (tvMode)
				textFont.drawString(g, new StringBuffer().append(WordGame.texts.getString("BALANCE")).append(" ")
						.append(String.valueOf(GameSession.balance)).toString(), -scrollX + 10, 10, 20);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Slot 0 is drawn last, over the others.
	 */
	static private void drawPlayers(Graphics g) {
		players[2].paint(g);
		players[1].paint(g);
		players[0].paint(g);
	}

	/**
	 * Draws the grid cursor 5 pixels below the cell at cursorPos.
	 */
	static private void drawCursor(Graphics g) {
		LetterGrid.paintCursor(g, letterCells[WordGame.cursorPos].x, letterCells[WordGame.cursorPos].y
				+ letterCells[WordGame.cursorPos].height + 5);
	}

	static private void drawDialog(Graphics g) {
		DialogBox.paint(g);
	}

	/**
	 * Acts on the sector the wheel stopped on, by its value in ValueTable.gridValues. Negative
	 * values are special sectors; any other value gives points per opened letter and leads to the
	 * letter grid or a computer turn.
	 */
	private void applySector() {
		try {
			Thread.sleep(100L);
		} catch (Exception exception) {
		}
		soundManager.stop();
		switch (ValueTable.gridValues[sectorIndex]) {
		case -5:
			playSound(7, 1);
			// Only the player gets the prize offer. A computer player just guesses a letter; the
			// letter gives neither of them a bonus.
			sectorBonus = 0;
			if (WordGame.currentPlayer == WordGame.humanPlayer) {
				WordGame.stage = 4;
				WordGame.gameState = 11;
				DialogBox.show(1, "DIALOGTEXT_PRIZE", null, null);
				WordGame.prizeAmount = 0;
				return;
			}
			WordGame.gameState = 7;
			return;

		// Sets the current score to 0 and passes the turn after the delay of state 37.
		case -4:
			playSound(13, 1);
			players[currentPlayer].scoreValue = 0;
			lastActionTime = System.currentTimeMillis();
			DialogBox.show(3, "DIALOGTEXT_SECTOR_BANKRUPT", null, null);
			Scene.host.setState(8);
			WordGame.gameState = 37;
			return;

		// The turn passes with no change of score.
		case -3:
			playSound(1, 1);
			lastActionTime = System.currentTimeMillis();
			DialogBox.show(3, "DIALOGTEXT_SECTOR_ZERO", null, null);
			Scene.host.setState(8);
			WordGame.gameState = 37;
			return;

		case -2:
			playSound(9, 1);
			// cursorPos -1 makes the forward step start at the first unopened cell.
			WordGame.cursorPos = -1;
			moveCursorForward();
			sectorBonus = 0;
			WordGame.stage = 4;
			WordGame.gameState = 19;
			return;

		// Kept as sectorBonus -1, which awardPoints treats as a multiplier.
		case -1:
			playSound(17, 1);
			if (currentPlayer == humanPlayer)
				gameState = 6;
			else
				gameState = 7;
			LetterGrid.row = 0;
			LetterGrid.column = 0;
			sectorBonus = ValueTable.gridValues[sectorIndex];
			return;

		// A value of 50 with two cells opened adds 100 in awardPoints.
		default:
			if (currentPlayer == humanPlayer) {
				LetterGrid.reset();
				WordGame.gameState = 6;
			} else
				WordGame.gameState = 7;
			LetterGrid.row = 0;
			LetterGrid.column = 0;
			sectorBonus = ValueTable.gridValues[sectorIndex];
			return;
		}
	}

	/**
	 * Passes the turn in the order 2, 1, 0, 2. In a networked round the server is told when the
	 * turn ends on this phone, for the person or for the host's computer player.
	 */
	static private void nextPlayer() {
		if (remoteGame
				&& (currentPlayer == humanPlayer || GameClient.hostingRoom
						&& GameClient.getBotSlot() == currentPlayer))
			GameClient.sendNotifyRequest();
		players[currentPlayer].active = false;
		if (currentPlayer > 0)
			currentPlayer--;
		else
			currentPlayer = 2;
		players[currentPlayer].active = true;
	}

	/**
	 * True in a networked game while a person on another phone has the turn: their moves come
	 * from GameClient. The host's computer player moves on the host's phone.
	 */
	static private boolean remoteTurn() {
		return remoteGame && currentPlayer != humanPlayer
				&& !(GameClient.hostingRoom && GameClient.getBotSlot() == currentPlayer);
	}

	/**
	 * Marks every cell with the guessed letter as waiting; the marker animation later opens them
	 * and awardPoints counts them.
	 */
	static private void revealLetter() {
		for (int i = 0; i < puzzleWord.length(); i++)
			if (normalizedAnswer.charAt(i) == normalizedLetter)
				openedCells[1][i] = true;
	}

	/**
	 * Marks and animates every cell matching any chosen supergame letter; selectedCell ends at the
	 * last match, which state 29 waits on. Returns whether any matched.
	 */
	private boolean revealGuessed() {
		boolean found = false;
		selectedCell = -1;
		for (int i = 0; i < inviteLetters.length; i++)
			for (int j = 0; j < normalizedAnswer.length(); j++)
				if (normalizedAnswer.charAt(j) == normalizeChar(inviteLetters[i])) {
					openedCells[1][j] = true;
					letterCells[j].setState(5);
					selectedCell = j;
					found = true;
				}

		return found;
	}

	/**
	 * Marks every cell not yet open as waiting; used when the word is named or shown.
	 */
	static private void revealRemaining() {
		for (int i = 0; i < openedCells[0].length; i++)
			if (!openedCells[0][i])
				openedCells[1][i] = true;
	}

	static private boolean allRevealed() {
		boolean all = true;
		for (int i = 0; i < openedCells[0].length; i++)
			if (!openedCells[0][i]) {
				all = false;
				break;
			}

		return all;
	}

	/**
	 * Moves waiting cells to opened and counts them, then scores outside paid rounds. A named word
	 * counts as one letter. With sector -1 the score is multiplied by count + 1, so 300 with 2
	 * letters becomes 900; otherwise sectorBonus is added per letter.
	 */
	static private void awardPoints() {
		int i = 0;
		for (int j = 0; j < openedCells[1].length; j++)
			if (openedCells[1][j]) {
				openedCells[0][j] = true;
				openedCells[1][j] = false;
				i++;
			}

		if (!WordGame.tvMode) {
			if (wordSolved)
				i = 1;
			// sector -1 multiplies the score
			if (sectorBonus == -1) {
				players[currentPlayer].scoreValue = players[currentPlayer].scoreValue * (i + 1);
				return;
			}
			players[currentPlayer].scoreValue += sectorBonus * i;
		}
	}

	/**
	 * Draws soft-key labels from the text bundle at the bottom corners, offset by -scrollX to stay
	 * on screen; null hides a label.
	 */
	static void drawButtons(Graphics g, String leftKey, String rightKey) {
		if (leftKey != null)
			softFont.drawString(g, WordGame.texts.getString(leftKey), -scrollX, Screen.height - softFont.lineHeight, 20);
		if (rightKey != null)
			softFont.drawString(g, WordGame.texts.getString(rightKey), -scrollX + Screen.width
					- softFont.stringWidth(WordGame.texts.getString(rightKey)), Screen.height - softFont.lineHeight, 20);
	}

	static private void resetCamera() {
		scrollStart = 0;
		scrollCenter = -Screen.width >> 1;
		scrollEnd = -Screen.width;
	}

	/**
	 * Open or uncovered cells show their letter centred: a cell 20 wide and a letter 12 wide put
	 * it 4 pixels in. Other cells draw their sprite.
	 */
	static private void drawLetters(Graphics g) {
		for (int i = 0; i < letterCells.length; i++)
			if (openedCells[0][i] || !letterCells[i].covered) {
				String s = String.valueOf(WordGame.puzzleWord.charAt(i));
				boardFont.drawString(g, s, letterCells[i].x + (Scene.cellWidth - boardFont.stringWidth(s) >> 1),
						letterCells[i].y + (Scene.cellHeight - boardFont.lineHeight >> 1), 20);
			} else {
				letterCells[i].paint(g);
			}
	}

	/**
	 * Advances selectedCell to the next cell marked waiting, recursing past the others, and sets
	 * -1 after the last. Starting from -1 finds the first.
	 */
	private void findNextCell() {
		if (++WordGame.selectedCell < WordGame.openedCells[1].length) {
			if (!WordGame.openedCells[1][WordGame.selectedCell])
				findNextCell();
		} else
			WordGame.selectedCell = -1;
	}

	/**
	 * Handles keys shared by most round states and returns true when a soft key was taken, so the
	 * caller skips its own step. The left soft key opens the pause menu and returns at once.
	 */
	private boolean checkInterrupts() {
		boolean flag = false;
		// For each rank key a missing value is filled from Player.defaultRank; each value above
		// the points counter raises the coins counter by one, or, at the cap, switches to the
		// menu's about screen.
		for (int i = 0; i < WordGame.rankKeys.length; i++) {
			int j = ((Integer) WordGame.texts.entries.get(WordGame.pointsKey)).intValue();
			String s = (String) WordGame.texts.entries.get(WordGame.rankKeys[i]);
			int k;
			if (s == null) {
				k = Player.defaultRank();
				String s1 = new String(new StringBuffer().append("").append(k).toString());
				WordGame.texts.entries.put(WordGame.rankKeys[i], s1);
			} else
				k = Integer.parseInt(s);
			if (k > j) {
				int l = ((Integer) WordGame.texts.entries.get(WordGame.coinsKey)).intValue();
				if (l < ((Integer) WordGame.texts.entries.get(WordGame.levelCapKey)).intValue())
					WordGame.texts.entries.put(WordGame.coinsKey, new Integer(++l));
				else {
					WordGame.aboutInfo = Menu.fetchInfo(WordGame.remoteKey, WordGame.aboutCode,
							WordGame.aboutFlag);
					WordGame.aboutShown = true;
					GameMenu.textLines = GameMenu
							.splitText(WordGame.aboutInfo != null ? WordGame.aboutInfo[1] : WordGame.texts
									.getString("ABOUTTEXT"));
					GameMenu.resetScroll();
					GameMenu.screenState = 5;
					WordGame.screenState = 1;
				}
			}
		}

		if (KeyState.softLeftHeld) {
			soundManager.stop();
			KeyState.clearKeys();
			buildPauseMenu();
			WordGame.returnStage = WordGame.stage;
			WordGame.returnGameState = WordGame.gameState;
			WordGame.stage = 0;
			WordGame.gameState = 35;
			return true;
		}
		// The right soft key is ignored during the task, scrolls, the supergame and the paid-round
		// waiting and error states.
		if (KeyState.softRightHeld && WordGame.gameState != 1 && WordGame.stage != 4 && WordGame.gameMode != 2
				&& WordGame.gameState != 40 && WordGame.gameState != 50 && WordGame.gameState != 56
				&& WordGame.gameState != 57) {
			// In result and animation states it is only cleared; after a won round it starts the
			// final round, the supergame or, when paid, the fetch in state 52; elsewhere on the
			// person's turn it opens the word view.
			switch (WordGame.gameState) {
			case 4:
			case 9:
			case 10:
			case 15:
			case 16:
			case 21:
			case 23:
			case 24:
			case 30:
				KeyState.clearKeys();
				break;

			case 22:
			case 53:
				// a networked round has no final: its phones leave it as the pause menu's Exit does
				if (WordGame.remoteGame) {
					GameClient.disconnect();
					clearGameState();
					WordGame.stage = 0;
					WordGame.gameState = 60;
					KeyState.clearKeys();
					break;
				}
				if (WordGame.gameMode == 0) {
					if (!WordGame.tvMode)
						startFinalRound();
					else {
						WordGame.retryCount = 0;
						WordGame.gameState = 52;
					}
					KeyState.clearKeys();
					break;
				}
				if (WordGame.gameMode == 1) {
					startSupergame();
					KeyState.clearKeys();
					break;
				}
				KeyState.clearKeys();
				break;

			default:
				if (currentPlayer == humanPlayer) {
					LetterGrid.reset();
					WordGame.returnGameState = WordGame.gameState;
					WordGame.returnStage = WordGame.stage;
					WordGame.stage = 0;
					WordGame.gameState = 18;
					KeyState.clearKeys();
				}
				break;
			}
			flag = true;
		}
		// Fire during a scroll makes it jump to its end this tick.
		if (KeyState.fireHeld && stage == 4) {
			skipScroll = true;
			KeyState.clearKeys();
		}
		return flag;
	}

	/**
	 * Steps cursorPos right, wrapping to 0, until it lands on an unopened cell; it always moves at
	 * least once and needs an unopened cell to stop.
	 */
	static private void moveCursorForward() {
		do {
			if (++WordGame.cursorPos >= WordGame.puzzleWord.length())
				WordGame.cursorPos = 0;
		} while (WordGame.openedCells[0][WordGame.cursorPos]);
	}

	/**
	 * Same as moveCursorForward but leftward, wrapping to the last cell.
	 */
	static private void moveCursorBack() {
		do {
			if (--WordGame.cursorPos < 0)
				WordGame.cursorPos = WordGame.puzzleWord.length() - 1;
		} while (WordGame.openedCells[0][WordGame.cursorPos]);
	}

	/**
	 * True when every cell before cursorPos is already opened, so no typed letter lies behind it;
	 * true at cursorPos 0.
	 */
	static private boolean isLeftFilled() {
		boolean filled = true;
		for (int i = 0; i < WordGame.cursorPos; i++)
			if (!WordGame.openedCells[0][i]) {
				filled = false;
				break;
			}

		return filled;
	}

	/**
	 * Starts word entry: opened cells are prefilled with their letters and the cursor goes to the
	 * first unopened cell. Only an entry from the letter grid records the return state; other
	 * callers keep the one they set.
	 */
	private void startLetterInput() {
		for (int i = 0; i < puzzleWord.length(); i++)
			if (openedCells[0][i])
				typedLetters[i] = puzzleWord.charAt(i);
			else
				typedLetters[i] = 0;

		cursorPos = -1;
		moveCursorForward();
		if (WordGame.gameState == 6) {
			WordGame.returnGameState = WordGame.gameState;
			WordGame.returnStage = WordGame.stage;
		}
		WordGame.guessedLetter = 0;
		if (WordGame.gameState != 6)
			LetterGrid.reset();
		WordGame.stage = 0;
		WordGame.gameState = 8;
	}

	// letters that count as the same letter share one code
	static char normalizeChar(char c) {
		// Three pairs of character codes each map to one digit, so both codes of a pair compare
		// equal; any other character is returned unchanged.
		switch (c) {
		case 1025:
		case 1045:
			return '2';

		case 1048:
		case 1049:
			return '0';

		case 1066:
		case 1068:
			return '1';
		}
		return c;
	}

	/**
	 * Applies normalizeChar to every character, keeping the length.
	 */
	private String normalizeWord(String s) {
		String normalized = "";
		for (int i = 0; i < s.length(); i++)
			normalized = new StringBuffer().append(normalized).append(normalizeChar(s.charAt(i))).toString();

		return normalized;
	}

	/**
	 * Returns the next money offer or -1 to end the bargaining. r from 1 to 40 is compared with
	 * 100 - 20 * suggestCount: the first two offers always come, the third unless r is 40, the
	 * fourth only when r is below 20, and none after. A first offer is 210 to 300, later ones 25
	 * to 250.
	 */
	static private int rollPrize() {
		int i = -1;
		suggestCount++;
		if (random.nextInt(40) + 1 < 100 - suggestCount * 20)
			if (prizeAmount == 0)
				i = 200 + (random.nextInt(10) + 1) * 10;
			else
				i = 25 * (random.nextInt(10) + 1);
		return i;
	}

	/**
	 * Built for the centre view: it uses -scrollCenter because scrollX is set to scrollCenter
	 * right after.
	 */
	static private void showPrizeChoice() {
		Menu.clear();
		Menu.setBounds(-scrollCenter + (Screen.width >> 2), wheel.y, Screen.width >> 1,
				Screen.height - wheel.y, null, 1);
		Menu.addItem(WordGame.texts.getString("TAKE_PRIZE"), 0);
		Menu.addItem(WordGame.texts.getString("NO_PRIZE"), 1);
	}

	/**
	 * Prize or money menu at the current camera position.
	 */
	static private void showMoneyMenu() {
		Menu.clear();
		Menu.setBounds(-scrollX + (Screen.width >> 2), wheel.y, Screen.width >> 1, Screen.height
				- wheel.y, null, 1);
		Menu.addItem(WordGame.texts.getString("PRIZE"), 0);
		Menu.addItem(WordGame.texts.getString("MONEY"), 1);
	}

	/**
	 * Final round: new opponents C and D with distinct first arguments, a new question and fresh
	 * cells; the person keeps slot 2 and the score. State 0 then replays the round start.
	 */
	private void startFinalRound() {
		int k = random.nextInt(3);
		int i;
		do
			i = random.nextInt(3);
		while (k == i);
		players[0] = new Player(k, avatarNameC, avatarCodeC + 2000, 0);
		players[1] = new Player(i, avatarNameD, avatarCodeD + 2000, 1);
		currentPlayer = 2;
		loadQuestionSet(false);
		LetterGrid.setTitle(authorName);
		Main.setMode(0);
		normalizedAnswer = normalizeWord(puzzleWord);
		typedLetters = new char[puzzleWord.length()];
		for (int j = 0; j < typedLetters.length; j++)
			typedLetters[j] = 0;

		LetterPool.reset();
		letterCells = new Wheel[puzzleWord.length()];
		for (int l = 0; l < puzzleWord.length(); l++)
			letterCells[l] = new Wheel(7, puzzleWord.length(), l);

		openedCells[0] = new boolean[puzzleWord.length()];
		openedCells[1] = new boolean[puzzleWord.length()];
		DialogBox.show(2, "DIALOGTEXT_TASK_FINAL", new StringBuffer().append(" ").append(authorName).toString(), null);
		wordSolved = false;
		letterHit = false;
		wrongGuess = false;
		gameState = 0;
		scrollX = 0;
		gameMode = 1;
	}

	/**
	 * Local supergame: a supergame question, half the word length rounded down as the number of
	 * letters to pick (7 letters give 3), and state 24 with the camera on the wheel.
	 */
	private void startSupergame() {
		loadQuestionSet(true);
		LetterGrid.setTitle(authorName);
		inviteLetters = new char[puzzleWord.length() >> 1];
		for (int i = 0; i < inviteLetters.length; i++)
			inviteLetters[i] = 0;

		cursorPos = 0;
		normalizedAnswer = normalizeWord(puzzleWord);
		typedLetters = new char[puzzleWord.length()];
		for (int j = 0; j < typedLetters.length; j++)
			typedLetters[j] = 0;

		LetterPool.reset();
		letterCells = new Wheel[puzzleWord.length()];
		for (int l = 0; l < puzzleWord.length(); l++)
			letterCells[l] = new Wheel(7, puzzleWord.length(), l);

		openedCells[0] = new boolean[puzzleWord.length()];
		openedCells[1] = new boolean[puzzleWord.length()];
		inviteDone = false;
		players[2].setPose(1);
		wordSolved = false;
		letterHit = false;
		wrongGuess = false;
		Main.setMode(0);
		gameState = 24;
		gameMode = 2;
		stage = 4;
		scrollX = 0;
		playSound(16, 1);
	}

	/**
	 * Paid supergame: fetches a question unless a saved supergame is being resumed, sizes the
	 * letter picks by word length and opens state 27 on the board. Returns false only when the
	 * fetch fails.
	 */
	private boolean startSuperRound() {
		if (!GameSession.firstStart && GameSession.savedGameMode != 2 || GameSession.firstStart) {
			if (!GameSession.fetchQuestion(true))
				return false;
			authorName = GameSession.questionAuthor;
			puzzleWord = GameSession.questionWord;
			stage = 4;
		} else {
			authorName = GameSession.questionAuthor;
			puzzleWord = GameSession.questionWord;
		}
		LetterGrid.setTitle(authorName);
		// the number of letters to choose depends on the word length
		int length;
		// Up to 3 letters give 1 pick, 4 to 6 give 2, longer words 3.
		if ((length = puzzleWord.length()) <= 3)
			length = 1;
		else if (length <= 6)
			length = 2;
		else if (length > 6)
			length = 3;
		inviteLetters = new char[length];
		for (int i = 0; i < inviteLetters.length; i++)
			inviteLetters[i] = 0;

		cursorPos = 0;
		normalizedAnswer = normalizeWord(puzzleWord);
		typedLetters = new char[puzzleWord.length()];
		for (int j = 0; j < typedLetters.length; j++)
			typedLetters[j] = 0;

		LetterPool.reset();
		letterCells = new Wheel[puzzleWord.length()];
		for (int l = 0; l < puzzleWord.length(); l++)
			letterCells[l] = new Wheel(7, puzzleWord.length(), l);

		openedCells[0] = new boolean[puzzleWord.length()];
		openedCells[1] = new boolean[puzzleWord.length()];
		inviteDone = false;
		wordSolved = false;
		letterHit = false;
		wrongGuess = false;
		gameState = 27;
		gameMode = 2;
		scrollX = scrollEnd;
		return true;
	}

	/**
	 * True when the selected cell's animation has finished.
	 */
	static private boolean isCellOpened() {
		boolean opened = false;
		if (WordGame.letterCells[WordGame.selectedCell].finished)
			opened = true;
		return opened;
	}

	/**
	 * All slots must be filled and no two equal: {a, b, 0} and {a, b, a} both fail.
	 */
	static private boolean allLettersUnique() {
		for (int i = 0; i < WordGame.inviteLetters.length; i++)
			if (WordGame.inviteLetters[i] == 0)
				return false;

		for (int j = 0; j < WordGame.inviteLetters.length - 1; j++) {
			for (int k = j + 1; k < WordGame.inviteLetters.length; k++)
				if (WordGame.inviteLetters[j] == WordGame.inviteLetters[k])
					return false;
		}

		return true;
	}

	/**
	 * Small letter grid centred at the bottom of the visible screen.
	 */
	static private void drawMarker(Graphics g) {
		LetterGrid.paintSmall(g, -scrollX + (Screen.width - LetterGrid.width >> 1), Screen.height
				- LetterGrid.height);
	}

	/**
	 * Ends a supergame attempt 100000 ms after lastActionTime, showing the score and moving to
	 * state 34; never in a paid round.
	 */
	private boolean checkTimeout() {
		boolean timedOut = false;
		if (tvMode)
			return false;
		if (!wordSolved && System.currentTimeMillis() - lastActionTime >= 100000L)
			timedOut = true;
		if (timedOut) {
			if (!wordSolved)
				DialogBox.show(2, "DIALOGTEXT_TIME_OUT",
						new StringBuffer().append(" ").append(String.valueOf(WordGame.players[WordGame.currentPlayer].scoreValue)).toString(), null);
			else
				WordGame.pointer.setState(2);
			WordGame.stage = 3;
			WordGame.gameState = 34;
		}
		return timedOut;
	}

	/**
	 * Picks a random "name:cost" entry from a prize bundle; on a read error the previous prize
	 * stays.
	 */
	static private void loadPrizeText(String bundle) {
		try {
			TextBundle txs = new TextBundle(new StringBuffer().append("/texts/").append(bundle).toString(), true, 1);
			int i = Integer.parseInt(txs.getString("COUNT"));
			String entry = txs.getString(String.valueOf(random.nextInt(i)));
			int j = entry.indexOf(':');
			prizeName = entry.substring(0, j);
			prizeCost = Integer.parseInt(entry.substring(j + 1, entry.length()));
		} catch (IOException ioexception) {
		}
		System.gc();
	}

	/**
	 * Reads settings and the high-score table at startup, with defaults when a store is empty,
	 * then the newRound flag and GameSession's record. The field order must match
	 * savePersistentData.
	 */
	static private void loadPersistentData() {
		RecordStore recordstore = null;
		try {
			// Stores a fixed cap for the coins counter before anything reads it.
			texts.entries.put(levelCapKey, new Integer(141733));
			recordstore = RecordStore.openRecordStore("miracle_2_main", true);
			if (recordstore.getNumRecords() != 0) {
				byte[] data = recordstore.getRecord(1);
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				soundOn = datainputstream.readBoolean();
				questionSetIndex = datainputstream.readInt();
				skipAllowed = datainputstream.readBoolean();
				avatarLimit = datainputstream.readInt();
				// avatarLimit is raised to startAvatars when lower.
				if (avatarLimit < WordGame.startAvatars)
					avatarLimit = WordGame.startAvatars;
				playerAvatar = datainputstream.readInt();
				userName = datainputstream.readUTF();
				GameMenu.rememberLogin = datainputstream.readBoolean();
				GameMenu.playerName = datainputstream.readUTF();
				GameMenu.playerPass = datainputstream.readUTF();
				datainputstream.close();
			} else {
				soundOn = false;
				questionSetIndex = 0;
				skipAllowed = false;
				avatarLimit = 5;
				playerAvatar = 0;
				userName = texts.getString("DEFLT_UNAME");
				GameMenu.rememberLogin = false;
				GameMenu.playerName = "";
				GameMenu.playerPass = "";
			}
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
			// a record that cannot be read still closes its store
			try {
				recordstore.closeRecordStore();
			} catch (Exception exception2) {
			}
		}
		try {
			RecordStore scoreStore = RecordStore.openRecordStore("miracle_2_score", true);
			scoreNames = new String[15];
			scoreValues = new int[15];
			if (scoreStore.getNumRecords() != 0) {
				byte[] scoreData = scoreStore.getRecord(1);
				ByteArrayInputStream scoreBytes = new ByteArrayInputStream(scoreData);
				DataInputStream scoreInput = new DataInputStream(scoreBytes);
				// Each name is read as exactly 9 chars, then its score.
				for (int i = 0; i < 15; i++) {
					scoreNames[i] = "";
					for (int j = 0; j < 9; j++)
						scoreNames[i] = new StringBuffer().append(scoreNames[i]).append(scoreInput.readChar()).toString();

					scoreValues[i] = scoreInput.readInt();
				}

				scoreInput.close();
			} else {
				for (int k = 0; k < 15; k++) {
					scoreNames[k] = "---------";
					scoreValues[k] = -1;
				}
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
		}
		// With true, only the newRound flag is read.
		loadGameState(true);
		GameSession.loadRecord();
	}

	/**
	 * Writes settings and high scores in the order loadPersistentData reads them.
	 */
	static public void savePersistentData() {
		try {
			RecordStore recordstore = RecordStore.openRecordStore("miracle_2_main", true);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeBoolean(soundOn);
			dataoutputstream.writeInt(questionSetIndex);
			dataoutputstream.writeBoolean(skipAllowed);
			dataoutputstream.writeInt(avatarLimit);
			dataoutputstream.writeInt(playerAvatar);
			dataoutputstream.writeUTF(userName);
			dataoutputstream.writeBoolean(GameMenu.rememberLogin);
			dataoutputstream.writeUTF(GameMenu.playerName);
			dataoutputstream.writeUTF(GameMenu.playerPass);
			dataoutputstream.close();
			byte[] data = bytearrayoutputstream.toByteArray();
			if (recordstore.getNumRecords() == 0)
				recordstore.addRecord(data, 0, data.length);
			else
				recordstore.setRecord(1, data, 0, data.length);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		try {
			RecordStore scoreStore = RecordStore.openRecordStore("miracle_2_score", true);
			ByteArrayOutputStream scoreBytes = new ByteArrayOutputStream();
			DataOutputStream scoreOutput = new DataOutputStream(scoreBytes);
			for (int i = 0; i < 15; i++) {
				// names are stored padded to 9 characters
				if (scoreNames[i].length() < 9) {
					for (int k = scoreNames[i].length(); k < 9; k++)
						scoreNames[i] = new StringBuffer().append(scoreNames[i]).append(" ").toString();
				}
				scoreOutput.writeChars(scoreNames[i]);
				scoreOutput.writeInt(scoreValues[i]);
			}

			scoreOutput.close();
			byte[] scoreData = scoreBytes.toByteArray();
			if (scoreStore.getNumRecords() == 0)
				scoreStore.addRecord(scoreData, 0, scoreData.length);
			else
				scoreStore.setRecord(1, scoreData, 0, scoreData.length);
			scoreStore.closeRecordStore();
		} catch (Exception exception1) {
		}
	}

	/**
	 * Reads the saved round. With flagOnly true only the newRound flag is read; with false, the whole
	 * round is read. The field order must match saveGameState.
	 */
	static private void loadGameState(boolean flagOnly) {
		RecordStore recordstore = null;
		try {
			recordstore = RecordStore.openRecordStore("miracle_2_game", true);
			if (recordstore.getNumRecords() != 0) {
				byte[] data = recordstore.getRecord(1);
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(data);
				DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
				newRound = datainputstream.readBoolean();
				if (!flagOnly) {
					returnGameState = datainputstream.readInt();
					WordGame.returnStage = datainputstream.readInt();
					// A saved spin in progress (states 3 and 4) resumes as the spin state 2.
					if ((WordGame.gameState = datainputstream.readInt()) == 4 || WordGame.gameState == 3)
						WordGame.gameState = 2;
					WordGame.stage = datainputstream.readInt();
					WordGame.authorName = datainputstream.readUTF();
					WordGame.puzzleWord = datainputstream.readUTF();
					WordGame.cursorPos = datainputstream.readInt();
					openedCells = new boolean[2][];
					openedCells[0] = new boolean[WordGame.puzzleWord.length()];
					openedCells[1] = new boolean[WordGame.puzzleWord.length()];
					// Both flags of a cell are stored together, cell by cell.
					for (int i = 0; i < openedCells[0].length; i++) {
						openedCells[0][i] = datainputstream.readBoolean();
						openedCells[1][i] = datainputstream.readBoolean();
					}

					WordGame.lastActionTime = datainputstream.readLong();
					WordGame.markerTriggered = datainputstream.readBoolean();
					availableLetters = datainputstream.readUTF();
					WordGame.gameMode = datainputstream.readInt();
					avatarCodeA = datainputstream.readInt();
					avatarCodeB = datainputstream.readInt();
					avatarCodeC = datainputstream.readInt();
					avatarCodeD = datainputstream.readInt();
					avatarNameA = datainputstream.readUTF();
					avatarNameB = datainputstream.readUTF();
					avatarNameC = datainputstream.readUTF();
					avatarNameD = datainputstream.readUTF();
					startScore = datainputstream.readInt();
					promptText = datainputstream.readUTF();
					// An empty saved text means no dialog text.
					if (promptText.compareTo("") == 0)
						promptText = null;
					wrongGuess = datainputstream.readBoolean();
					wordSolved = datainputstream.readBoolean();
					letterHit = datainputstream.readBoolean();
					normalizedLetter = datainputstream.readChar();
					selectedCell = datainputstream.readInt();
					guessedLetter = datainputstream.readChar();
					currentPlayer = datainputstream.readInt();
					sectorIndex = datainputstream.readInt();
					scrollX = datainputstream.readInt();
					sectorBonus = datainputstream.readInt();
					// The typed letters are stored with their own length.
					int j = datainputstream.readInt();
					typedLetters = new char[j];
					for (int k = 0; k < j; k++)
						WordGame.typedLetters[k] = datainputstream.readChar();
				}
				datainputstream.close();
			} else {
				newRound = true;
			}
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
			// a record that cannot be read still closes its store
			try {
				recordstore.closeRecordStore();
			} catch (Exception exception2) {
			}
		}
	}

	/**
	 * Writes the round into "miracle_2_game" in the order loadGameState reads it.
	 */
	static public void saveGameState() {
		try {
			RecordStore recordstore = RecordStore.openRecordStore("miracle_2_game", true);
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			// a finished round starts a new game next time
			newRound = gameState == 21 || gameState == 32
					|| gameState == 35 && (returnGameState == 21 || returnGameState == 32);
			dataoutputstream.writeBoolean(newRound);
			dataoutputstream.writeInt(returnGameState);
			dataoutputstream.writeInt(WordGame.returnStage);
			// During the pause menu the state and stage under it are stored in place of 35, so a
			// resume does not land in the menu.
			dataoutputstream.writeInt(gameState == 35 ? returnGameState : gameState);
			dataoutputstream.writeInt(gameState == 35 ? returnStage : stage);
			dataoutputstream.writeUTF(authorName);
			dataoutputstream.writeUTF(puzzleWord);
			dataoutputstream.writeInt(cursorPos);
			for (int i = 0; i < openedCells[0].length; i++) {
				dataoutputstream.writeBoolean(openedCells[0][i]);
				dataoutputstream.writeBoolean(openedCells[1][i]);
			}

			dataoutputstream.writeLong(lastActionTime);
			dataoutputstream.writeBoolean(markerTriggered);
			dataoutputstream.writeUTF(LetterPool.available);
			dataoutputstream.writeInt(WordGame.gameMode);
			dataoutputstream.writeInt(avatarCodeA);
			dataoutputstream.writeInt(avatarCodeB);
			dataoutputstream.writeInt(avatarCodeC);
			dataoutputstream.writeInt(avatarCodeD);
			dataoutputstream.writeUTF(avatarNameA);
			dataoutputstream.writeUTF(avatarNameB);
			dataoutputstream.writeUTF(avatarNameC);
			dataoutputstream.writeUTF(avatarNameD);
			// The person's score, restored as startScore.
			dataoutputstream.writeInt(players[humanPlayer].scoreValue);
			dataoutputstream.writeUTF(DialogBox.text == null ? "" : DialogBox.text);
			dataoutputstream.writeBoolean(wrongGuess);
			dataoutputstream.writeBoolean(wordSolved);
			dataoutputstream.writeBoolean(letterHit);
			dataoutputstream.writeChar(normalizedLetter);
			dataoutputstream.writeInt(selectedCell);
			dataoutputstream.writeChar(guessedLetter);
			dataoutputstream.writeInt(currentPlayer);
			dataoutputstream.writeInt(sectorIndex);
			dataoutputstream.writeInt(scrollX);
			dataoutputstream.writeInt(sectorBonus);
			if (typedLetters == null)
				dataoutputstream.writeInt(0);
			else {
				dataoutputstream.writeInt(typedLetters.length);
				for (int k = 0; k < typedLetters.length; k++)
					dataoutputstream.writeChar(typedLetters[k]);
			}
			dataoutputstream.close();
			byte[] data = bytearrayoutputstream.toByteArray();
			if (recordstore.getNumRecords() == 0)
				recordstore.addRecord(data, 0, data.length);
			else
				recordstore.setRecord(1, data, 0, data.length);
			recordstore.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Inserts the person's score before the first lower entry and shifts the rest down, dropping
	 * the last: with [500, 300, ...] a score of 400 goes to row 1. Equal scores go below; a score
	 * above no entry is not added.
	 */
	static private void recordScore() {
		int i = players[humanPlayer].scoreValue;
		int j = -1;
		for (int k = 0; k < 15; k++)
			if (i > scoreValues[k]) {
				j = k;
				break;
			}

		if (j > -1) {
			for (int l = 14; l > j; l--) {
				scoreNames[l] = scoreNames[l - 1];
				scoreValues[l] = scoreValues[l - 1];
			}

			scoreNames[j] = players[humanPlayer].playerName;
			scoreValues[j] = players[humanPlayer].scoreValue;
		}
	}

	/**
	 * y below 0 centres the lines vertically.
	 */
	static private void drawMessages(Graphics g, int y) {
		if (y < 0)
			y = Screen.height - softFont.lineHeight * messageLines.size() >> 1;
		for (int j = 0; j < messageLines.size(); j++) {
			String s = String.valueOf(messageLines.elementAt(j));
			softFont.drawString(g, s, (Screen.width - softFont.stringWidth(s) >> 1) - scrollX, y + softFont.lineHeight
					* j, 20);
		}
	}

	private void drawMenuPrize(Graphics g) {
		drawMessages(g, GameMenu.baseY);
		Menu.paint(g);
	}

	/**
	 * index -1 keeps the whole list; otherwise the index-th '|' part is returned.
	 */
	static private String pickLine(String list, int index) {
		String line = list;
		if (index != -1) {
			String[] parts = TextBundle.splitBy(list, '|');
			line = parts[index];
		}
		return line;
	}

	/**
	 * id is the index in the sound list built at startup; loops is passed to SoundManager
	 * unchanged.
	 */
	static public void playSound(int id, int loops) {
		soundManager.play(id, loops);
	}

}
