/*
 * Talks to a game server over one socket with a text protocol, and keeps everything it learns in
 * static fields that the rest of the program reads. Every outgoing command is framed by a leading
 * "{q}". Fields inside a command are joined with "{d}", and sub-fields with ";" or ",". Each send
 * method writes one command at once, and its matching receive method polls: it drains the socket
 * into messageQueue, takes the first queued reply whose selector matches, and parses that reply
 * into the public vectors and fields. Receive methods return 0 while no matching reply has
 * arrived, so they can be called repeatedly; 2 means an exception was caught. connect must run
 * first, because it creates the streams and every vector.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * All members are static, so there is a single connection and a single set of game state per
 * program run.
 */
public final class GameClient {

    /**
     * Host and port are read from the text resources once, when the class is loaded, and are
     * joined into a socket URL in connect.
     */
    private static String serverHost = WordGame.texts.getString("NET_HOST");
    private static String serverPort = WordGame.texts.getString("NET_PORT");
    /**
     * Starting size of the read buffer; receiveMessages doubles it whenever a reply does not fit.
     */
    private static int bufferSize = 255;
    private static String protocolName = "PTEXT";
    private static SocketConnection socket;
    private static DataInputStream input;
    private static OutputStream output;
    public static boolean connected;
    private static int playerId;
    private static int roomId;
    /**
     * Decoded messages that no receive method has taken yet. One socket read can queue replies
     * meant for several different receive methods.
     */
    private static Vector messageQueue;
    /**
     * gameIds, gamePlayerCounts, gameNames and gameDifficulties are parallel lists: index i of
     * each describes the same game, and all values are kept as strings.
     */
    public static Vector gameIds;
    public static Vector gamePlayerCounts;
    public static Vector gameNames;
    public static Vector gameDifficulties;
    /**
     * True only after the server has confirmed that this phone created a room, or has told it that
     * it took over a room. receiveGameState uses it to decide whether to adopt the question and
     * the seating sent by the host.
     */
    public static boolean hostingRoom;
    /**
     * playerIds, playerNames, playerRatings and playerAvatars are parallel lists of the players in
     * the current room. They must always be added to and removed from together, or the indexes
     * drift apart.
     */
    public static Vector playerIds;
    public static Vector playerNames;
    public static Vector playerRatings;
    public static Vector playerAvatars;
    /**
     * Id of a player whose join request is waiting for an answer, or -1 when there is none. It is
     * set in dispatchMessage and sent by sendAcceptJoin and sendDeclineJoin.
     */
    public static int pendingPlayerId;
    public static String playerName;
    public static int playerRating;
    private static int avatarId;
    private static int selectedPlayerId;
    public static int botPlayerId;
    public static String questionAuthor;
    public static String questionWord;
    /**
     * Three player ids, as strings, in the order the server listed them. getPlayerSlot and
     * getBotSlot turn a position in this list into a slot number.
     */
    public static Vector roomPlayers;
    public static int difficulty;
    // the last move received from another phone, until its turn uses it: -1, 0 and null when none
    public static int remoteStrength;
    public static char remoteLetter;
    public static String remoteWord;

    public static boolean connect() {
        // This local shadows the static field of the same name, so the field is set through the
        // class name and this local is what gets returned.
        boolean connected = false;
        try {
            socket = (SocketConnection) Connector.open("socket://" + serverHost + ":" + serverPort);
            System.out.println("подключились");
            input = socket.openDataInputStream();
            output = socket.openOutputStream();
            System.out.println("настроили потоки");
            // Every connect resets all session state, so a reconnect starts with empty lists and
            // no player, bot or remote move.
            pendingPlayerId = -1;
            messageQueue = new Vector();
            gameIds = new Vector();
            gamePlayerCounts = new Vector();
            gameNames = new Vector();
            gameDifficulties = new Vector();
            playerIds = new Vector();
            playerNames = new Vector();
            playerRatings = new Vector();
            playerAvatars = new Vector();
            roomPlayers = new Vector();
            botPlayerId = -1;
            playerId = -1;
            remoteStrength = -1;
            remoteLetter = 0;
            remoteWord = null;
            System.out.println("проинициализировали");
            GameClient.connected = true;
            connected = true;
        } catch (Exception e) {
            e.printStackTrace();
            GameClient.connected = false;
        }
        return connected;
    }

    /**
     * Reads every byte available right now without blocking, splits the text into single messages
     * and appends them to messageQueue. It returns true whenever the queue is not empty, which
     * includes messages left over from earlier calls.
     */
    private static boolean receiveMessages() {
        boolean result = false;
        byte[] buffer = new byte[bufferSize];
        try {
            int readIndex = -1;
            // available() only counts bytes already received, so a reply that is still arriving is
            // read on a later call, and a message cut across two reads ends up split.
            while (input.available() > 0) {
                // a reply longer than the buffer grows it, so that none of it is lost
                if (readIndex + 1 == buffer.length) {
                    // Doubling keeps the byte that is about to be written in range: for example, a
                    // full 255-byte buffer grows to 510 before byte index 255 is stored.
                    byte[] grown = new byte[buffer.length * 2];
                    System.arraycopy(buffer, 0, grown, 0, buffer.length);
                    buffer = grown;
                }
                buffer[++readIndex] = input.readByte();
            }
            // readIndex is the index of the last byte stored, so this decodes only when at least
            // two bytes were read.
            if (readIndex > 0) {
                // A chunk such as "{q}l{d}5{q}cr{d}9" splits into "l{d}5" and "cr{d}9".
                // splitString skips the leading "{q}", so no empty message is queued.
                String[] messages = splitString((new String(buffer, 0, readIndex + 1, "UTF-8")), "{q}");
                String[][] messageList = new String[messages.length][];
                int i = -1;
                for (i = 0; i < messageList.length; i++) {
                    // A message may also hold several entries separated by "{r}", and each entry
                    // is queued on its own.
                    messageList[i] = splitString(messages[i], "{r}");
                }
                for (i = 0; i < messageList.length; i++) {
                    for (int j = 0; j < messageList[i].length; j++) {
                        System.out.println("recive: " + messageList[i][j]);
                        messageQueue.addElement(messageList[i][j]);
                    }
                }
                for (int j = 0; j < messageQueue.size(); j++) {
                    System.out.println("current message stack state: " + String.valueOf(messageQueue.elementAt(j)));
                }
            }
            if (messageQueue.size() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A collection is requested after every poll, whatever the outcome.
        System.gc();
        return result;
    }

    /**
     * Finds the first queued message that starts with the selector followed by "{d}", and returns
     * it with only the selector cut off. For example, selector "cr" and message "cr{d}42" give
     * "{d}42". The leading "{d}" is left in place; splitString skips it later. Returns "" when
     * nothing matches. When garbageCollect is false the message stays queued, which lets a caller
     * inspect it before deciding to consume it.
     */
    private static String takeMessage(String selector, boolean garbageCollect) {
        String message = "";
        for (int i = 0; i < messageQueue.size(); i++) {
            // The "{d}" after the selector keeps prefixes apart: "alw{d}..." does not match
            // selector "a", and "gs{d}" does not match "g".
            String marker = selector + "{d}";
            if (String.valueOf(messageQueue.elementAt(i)).startsWith(marker)) {
                message = String.valueOf(messageQueue.elementAt(i)).substring(selector.length(), String.valueOf(messageQueue.elementAt(i)).length());
                if (garbageCollect) {
                    messageQueue.removeElementAt(i);
                }
                break;
            }
        }
        return message;
    }

    /**
     * Turns a reply body into a status code. A body with more than one "{d}" field always counts
     * as data and gets -1. A single field gets a code only when it is exactly aex (3), d (4), e
     * (2) or nf (5); any other single field, such as "{d}42", also gets -1. Callers treat -1 as
     * success and go on to parse the same body.
     */
    private static int checkErrorCode(String errorData) {
        int errorCode = -1;
        String[] errorTokens = splitString(errorData, "{d}");
        if (errorTokens.length > 1) {
            errorCode = -1;
        } else {
            String token = errorTokens[0];
            if (token.compareTo("") != 0) {
                if (token.compareTo("aex") == 0) {
                    errorCode = 3;
                } else if (token.compareTo("d") == 0) {
                    errorCode = 4;
                } else if (token.compareTo("e") == 0) {
                    errorCode = 2;
                } else if (token.compareTo("nf") == 0) {
                    errorCode = 5;
                }
            }
        }
        return errorCode;
    }

    /**
     * Adds the "{q}" frame in front of the command, writes it and flushes it at once. It returns
     * false instead of throwing when the stream fails.
     */
    private static boolean sendCommand(String command) {
        boolean result = false;
        try {
            output.write(encodeMessage("{q}" + command));
            output.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The reply is read by receiveAuthResult with the same r or l selector. Login and password are
     * inserted as they are, so a ";" or "{d}" inside them would shift the fields that follow.
     */
    public static boolean sendAuth(String login, String password, boolean registration, int avatar) {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append(registration ? "r" : "l");
        commandBuffer.append("{d}");
        commandBuffer.append("nickname=");
        commandBuffer.append(login);
        commandBuffer.append(";");
        commandBuffer.append("password=");
        commandBuffer.append(password);
        commandBuffer.append(";");
        commandBuffer.append("world=");
        commandBuffer.append("miracle");
        commandBuffer.append(";");
        commandBuffer.append("avatar_id=");
        commandBuffer.append(avatar);
        commandBuffer.append(";");
        commandBuffer.append("protocol=");
        commandBuffer.append(protocolName);
        commandBuffer.append("{d}");
        commandBuffer.append("id");
        commandBuffer.append(";");
        commandBuffer.append("nickname");
        commandBuffer.append(";");
        commandBuffer.append("rating");
        commandBuffer.append(";");
        commandBuffer.append("avatar_id");
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Returns 0 while no reply has arrived, 1 once the player id has been stored, an error code
     * from checkErrorCode, or 2 on an exception such as a non-numeric id.
     */
    public static int receiveAuthResult(boolean registration) {
        int result = 0;
        try {
            if (receiveMessages()) {
                String response = takeMessage(registration ? "r" : "l", true);
                if (response.compareTo("") != 0) {
                    result = checkErrorCode(response);
                    if (result == -1) {
                        // Fields are read by position: index 0 is parsed into playerId, and index
                        // 2 must also parse as an integer or the whole result becomes 2.
                        String[] authData = splitString(response, "{d}");
                        playerId = Integer.parseInt(authData[0]);
                        int rating = Integer.parseInt(authData[2]);
                        result = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * The reply uses the "grs" selector, which requestRoomPlayers also uses. Only one of these two
     * requests should be pending at a time, or either receive method may take the other one's
     * reply.
     */
    public static boolean requestGameList() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("grs");
        commandBuffer.append("{d}");
        commandBuffer.append("id");
        commandBuffer.append(";");
        commandBuffer.append("name");
        commandBuffer.append(";");
        commandBuffer.append("player_count");
        commandBuffer.append(";");
        commandBuffer.append("difficulty");
        commandBuffer.append("{d}");
        commandBuffer.append("state=");
        commandBuffer.append("1");
        commandBuffer.append(";");
        commandBuffer.append("world_id=");
        commandBuffer.append(String.valueOf(0));
        commandBuffer.append("{d}");
        commandBuffer.append("10");
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Replaces the four game lists with the server's list. Each game is one "{d}" field holding
     * id;name;player_count;difficulty in the order the request asked for. For example,
     * "{d}3;Room;2;1" is a single field, so checkErrorCode returns -1, and one game with id "3" is
     * added.
     */
    public static int receiveGameList() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String gameListData = takeMessage("grs", true);
                if (gameListData.compareTo("") != 0) {
                    result = checkErrorCode(gameListData);
                    if (result == -1) {
                        String[] games = splitString(gameListData, "{d}");
                        int gameCount = games.length;
                        // The lists are cleared only after a reply arrives without an error code,
                        // so an error keeps the previous list visible.
                        gameIds.removeAllElements();
                        gameNames.removeAllElements();
                        gamePlayerCounts.removeAllElements();
                        gameDifficulties.removeAllElements();
                        // A game with fewer than four ";" fields throws inside this loop, which
                        // leaves the lists partly filled and returns 2.
                        for (int i = 0; i < gameCount; i++) {
                            String[] fields = splitString(games[i], ";");
                            gameIds.addElement(fields[0]);
                            gameNames.addElement(fields[1]);
                            gamePlayerCounts.addElement(fields[2]);
                            gameDifficulties.addElement(fields[3]);
                        }
                        result = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    public static boolean sendCreateRoom(String roomName, int roomDifficulty) {
        // hostingRoom is cleared here and set again only by receiveRoomCreated, so it stays false
        // if the room is never confirmed.
        GameClient.hostingRoom = false;
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("cr");
        commandBuffer.append("{d}");
        commandBuffer.append("name");
        commandBuffer.append("=");
        commandBuffer.append(roomName);
        commandBuffer.append(";");
        commandBuffer.append("difficulty");
        commandBuffer.append("=");
        commandBuffer.append(String.valueOf(roomDifficulty));
        return sendCommand(commandBuffer.toString());
    }

    /**
     * A confirmation "{d}42" is a single field that is not an error code, so the room id 42 is
     * stored, this phone becomes the host, and the result is 1.
     */
    public static int receiveRoomCreated() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String createData = takeMessage("cr", true);
                if (createData.compareTo("") != 0) {
                    result = checkErrorCode(createData);
                    if (result == -1) {
                        String[] tokens = splitString(createData, "{d}");
                        GameClient.roomId = Integer.parseInt(tokens[0]);
                        GameClient.hostingRoom = true;
                        result = 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    public static boolean sendJoinRoom(int targetRoomId) {
        // The target id is stored before any reply, because sendLeaveRoom and requestPlayerList
        // use roomId while the join is still being answered.
        GameClient.roomId = targetRoomId;
        GameClient.hostingRoom = false;
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("j");
        commandBuffer.append("{d}");
        commandBuffer.append(String.valueOf(targetRoomId));
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Maps the answer to a join request. A single "d" field already comes back from checkErrorCode
     * as 4. "{d}d{d}te" has two fields, so it reaches the checks below and gives 7. "{d}alw" gives
     * 8 and "{d}w" gives 6. Any other body gives -1.
     */
    public static int receiveRoomEvent() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String eventData = takeMessage("j", true);
                if (eventData.compareTo("") != 0) {
                    result = checkErrorCode(eventData);
                    if (result == -1) {
                        String[] tokens = splitString(eventData, "{d}");
                        if (tokens[0].compareTo("alw") == 0) {
                            result = 8;
                        } else if (tokens[0].compareTo("d") == 0) {
                            result = 4;
                            if (tokens.length > 1) {
                                if (tokens[1].compareTo("te") == 0) {
                                    result = 7;
                                }
                            }
                        } else if (tokens[0].compareTo("w") == 0) {
                            result = 6;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * Sends "c{d}j{d}" followed by the current roomId. The answer comes under the "c" selector and
     * is read by receiveCommandAck.
     */
    public static boolean sendLeaveRoom() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("c");
        commandBuffer.append("{d}");
        commandBuffer.append("j");
        commandBuffer.append("{d}");
        commandBuffer.append(String.valueOf(GameClient.roomId));
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Any "c" reply that is not an error code counts as success and returns 8.
     */
    public static int receiveCommandAck() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String ackData = takeMessage("c", true);
                if (ackData.compareTo("") != 0) {
                    result = checkErrorCode(ackData);
                    if (result == -1) {
                        result = 8;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    public static boolean requestPlayerList() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("gps");
        commandBuffer.append("{d}");
        commandBuffer.append("id");
        commandBuffer.append(";");
        commandBuffer.append("nickname");
        commandBuffer.append(";");
        commandBuffer.append("rating");
        commandBuffer.append(";");
        commandBuffer.append("avatar_id");
        commandBuffer.append("{d}");
        commandBuffer.append("room_id=");
        commandBuffer.append(String.valueOf(GameClient.roomId));
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Fills the four parallel player lists in the same way receiveGameList fills the game lists:
     * each "{d}" field holds id;nickname;rating;avatar_id.
     */
    public static int receivePlayerList() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String playerListData = takeMessage("gps", true);
                if (playerListData.compareTo("") != 0) {
                    result = checkErrorCode(playerListData);
                    if (result == -1) {
                        String[] players = splitString(playerListData, "{d}");
                        int playerCount = players.length;
                        playerIds.removeAllElements();
                        playerNames.removeAllElements();
                        playerRatings.removeAllElements();
                        playerAvatars.removeAllElements();
                        for (int i = 0; i < playerCount; i++) {
                            String[] fields = splitString(players[i], ";");
                            playerIds.addElement(fields[0]);
                            playerNames.addElement(fields[1]);
                            playerRatings.addElement(fields[2]);
                            playerAvatars.addElement(fields[3]);
                        }
                        result = 1;
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks at the first queued "a" message without removing it. That message is consumed only
     * when it is c, j and the id of the current pending player; in that case it returns 17.
     * Otherwise the message stays for dispatchMessage to handle. A body with only one field throws
     * when tokens[1] is read, and the result is 2.
     */
    public static int receivePendingConfirm() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String pendingData = takeMessage("a", false);
                if (pendingData.compareTo("") != 0) {
                    String[] tokens = splitString(pendingData, "{d}");
                    if ((tokens[0].compareTo("c") == 0) && (tokens[1].compareTo("j") == 0)) {
                        int confirmedPlayerId = Integer.parseInt(tokens[2]);
                        if (confirmedPlayerId == GameClient.pendingPlayerId) {
                            GameClient.pendingPlayerId = -1;
                            // The second call removes the same message that was just inspected,
                            // because takeMessage always acts on the first match.
                            takeMessage("a", true);
                            result = 17;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Handles one server-pushed "a" event per call and returns its code. q (player quit) gives 11,
     * dc gives 16, a move gives 18, 19 or 20, an accepted join gives 10, and a join request gives
     * 9. d, s, any unknown event and any exception all give 0, so one call can remove an event and
     * still report nothing.
     */
    public static int dispatchMessage() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String messageData = takeMessage("a", true);
                if (messageData.compareTo("") == 0) {
                    return 0;
                }
                String[] tokens = splitString(messageData, "{d}");
                if (tokens[0].compareTo("q") == 0) {
                    String[] playerInfo = splitString(tokens[1], ";");
                    selectedPlayerId = Integer.parseInt(playerInfo[0]);
                    // When a quit message carries a fourth field equal to this player's id, this
                    // phone takes over as host.
                    if (tokens.length == 4) {
                        if (Integer.parseInt(tokens[3]) == playerId) {
                            hostingRoom = true;
                        }
                    }
                    result = 11;
                    removeSelectedPlayer();
                } else if (tokens[0].compareTo("dc") == 0) {
                    String[] playerInfo = splitString(tokens[1], ";");
                    selectedPlayerId = Integer.parseInt(playerInfo[0]);
                    result = 16;
                    removeSelectedPlayer();
                } else if (tokens[0].compareTo("t") == 0) {
                    // The move sits in the third field as kind;value, so "shift;4" stores 4 in
                    // remoteStrength. A value that is not a number throws and the call returns 0.
                    String[] actionData = splitString(tokens[2], ";");
                    if (actionData[0].compareTo("shift") == 0) {
                        remoteStrength = Integer.parseInt(actionData[1]);
                        result = 18;
                    } else if (actionData[0].compareTo("letter") == 0) {
                        // Only the first character of the value is kept as the letter.
                        remoteLetter = actionData[1].charAt(0);
                        result = 19;
                    } else if (actionData[0].compareTo("word") == 0) {
                        remoteWord = actionData[1];
                        result = 20;
                    }
                } else if (tokens[0].compareTo("alw") == 0) {
                    if (tokens[1].compareTo("j") == 0) {
                        // The accepted player's id;nickname;rating;avatar_id are appended to all
                        // four lists together, which keeps them parallel. pendingPlayerId is then
                        // cleared.
                        String[] playerData = splitString(tokens[2], ";");
                        pendingPlayerId = Integer.parseInt(playerData[0]);
                        playerName = playerData[1];
                        playerRating = Integer.parseInt(playerData[2]);
                        avatarId = Integer.parseInt(playerData[3]);
                        result = 10;
                        playerIds.addElement(String.valueOf(pendingPlayerId));
                        playerNames.addElement(String.valueOf(playerName));
                        playerRatings.addElement(String.valueOf(playerRating));
                        playerAvatars.addElement(String.valueOf(avatarId));
                        pendingPlayerId = -1;
                    }
                } else if (tokens[0].compareTo("d") == 0) {
                    // ignore
                } else if (tokens[0].compareTo("j") == 0) {
                    // A join request only records who is asking. The host then answers with
                    // sendAcceptJoin or sendDeclineJoin, and both send pendingPlayerId.
                    String[] playerData = splitString(tokens[1], ";");
                    pendingPlayerId = Integer.parseInt(playerData[0]);
                    playerName = playerData[1];
                    playerRating = Integer.parseInt(playerData[2]);
                    result = 9;
                } else if (tokens[0].compareTo("s") == 0) {
                    // ignore
                }
            }
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the first "t" reply and returns 8 when it is alw. Any other single field gives -1, and
     * an error code is returned as it is.
     */
    public static int receiveAllowedStatus() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String statusData = takeMessage("t", true);
                if (statusData.compareTo("") != 0) {
                    result = checkErrorCode(statusData);
                    if (result == -1) {
                        String[] tokens = splitString(statusData, "{d}");
                        if (tokens[0].compareTo("alw") == 0) {
                            result = 8;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A move of this phone's player (or of the host's computer player), in the form that
     * dispatchMessage reads on the other phones: kind shift, letter or word.
     */
    public static boolean sendMove(String kind, String value) {
        // The value must not contain ";", because receivers read only the first ";" field after
        // the kind.
        return sendCommand("t{d}" + kind + ";" + value);
    }

    public static boolean sendNotifyRequest() {
        return sendCommand("nt");
    }

    /**
     * Reads the reply to sendNotifyRequest under the "nt" selector, and maps it the same way
     * receiveAllowedStatus does.
     */
    public static int receiveNotifyAck() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String notifyData = takeMessage("nt", true);
                if (notifyData.compareTo("") != 0) {
                    result = checkErrorCode(notifyData);
                    if (result == -1) {
                        String[] tokens = splitString(notifyData, "{d}");
                        if (tokens[0].compareTo("alw") == 0) {
                            result = 8;
                        }
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any "dc" reply closes the connection through disconnect and returns 14. Note that disconnect
     * itself sends one more "dc" before closing.
     */
    public static int receiveDisconnectAck() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String ackData = takeMessage("dc", true);
                if (ackData.compareTo("") != 0) {
                    disconnect();
                    result = 14;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Any "q" reply, whatever it contains, returns 15.
     */
    public static int receiveQuitAck() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String ackData = takeMessage("q", true);
                if (ackData.compareTo("") != 0) {
                    result = 15;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean sendDeclineJoin() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("d");
        commandBuffer.append("{d}");
        commandBuffer.append("j");
        commandBuffer.append("{d}");
        commandBuffer.append(String.valueOf(pendingPlayerId));
        boolean sent = sendCommand(commandBuffer.toString());
        // pendingPlayerId is cleared only when the write succeeded, so after a failed send the
        // same answer can be sent again.
        if (sent) {
            pendingPlayerId = -1;
        }
        return sent;
    }

    public static boolean sendAcceptJoin() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("alw");
        commandBuffer.append("{d}");
        commandBuffer.append("j");
        commandBuffer.append("{d}");
        commandBuffer.append(String.valueOf(pendingPlayerId));
        boolean sent = sendCommand(commandBuffer.toString());
        if (sent) {
            pendingPlayerId = -1;
        }
        return sent;
    }

    /**
     * The bot is created by the server, and its id arrives through receiveBotAdded under the "cb"
     * selector.
     */
    public static boolean sendAddBot(int botAvatarId, String botName) {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("cb");
        commandBuffer.append("{d}");
        commandBuffer.append("nickname");
        commandBuffer.append("=");
        commandBuffer.append(botName);
        commandBuffer.append(";");
        commandBuffer.append("avatar_id");
        commandBuffer.append("=");
        commandBuffer.append(String.valueOf(botAvatarId));
        return sendCommand(commandBuffer.toString());
    }

    public static int receiveBotAdded() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String response = takeMessage("cb", true);
                if (response.compareTo("") != 0) {
                    System.out.println("cb 0");
                    result = checkErrorCode(response);
                    if (result == -1) {
                        System.out.println("cb 1");
                        String[] tokens = splitString(response, "{d}");
                        // The first field becomes botPlayerId, which getBotSlot looks up in
                        // roomPlayers.
                        botPlayerId = Integer.parseInt(tokens[0]);
                        result = 8;
                        System.out.println("cb 2");
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    public static boolean requestQuestion() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("dld");
        commandBuffer.append("{d}");
        commandBuffer.append("sign=");
        commandBuffer.append(String.valueOf(0));
        commandBuffer.append("{d}");
        commandBuffer.append("1");
        commandBuffer.append("{d}");
        commandBuffer.append("random");
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Reads the first "dld" reply. Its first "{d}" field is split on ":" into two parts: the part
     * before the colon goes to questionAuthor and the part after it to questionWord. For example,
     * "{d}x:y" gives author x and word y. A first field without a ":" throws, and the result is 2.
     */
    public static int receiveQuestion() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String questionData = takeMessage("dld", true);
                if (questionData.compareTo("") != 0) {
                    result = checkErrorCode(questionData);
                    if (result == -1) {
                        String[] parts = splitString(questionData, "{d}");
                        String[] infoFields = splitString(parts[0], ":");
                        questionAuthor = infoFields[0];
                        questionWord = infoFields[1];
                        result = 1;
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    public static boolean requestRoomPlayers() {
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("grs");
        commandBuffer.append("{d}");
        commandBuffer.append("players");
        commandBuffer.append("{d}");
        commandBuffer.append("id=");
        commandBuffer.append(String.valueOf(GameClient.roomId));
        commandBuffer.append("{d}");
        commandBuffer.append("1");
        return sendCommand(commandBuffer.toString());
    }

    /**
     * The first field must list at least three ids separated by commas, such as "7,9,12"; with
     * fewer ids the call returns 2 and leaves roomPlayers empty.
     */
    public static int receiveRoomPlayers() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String playersData = takeMessage("grs", true);
                if (playersData.compareTo("") != 0) {
                    result = checkErrorCode(playersData);
                    if (result == -1) {
                        String[] parts = splitString(playersData, "{d}");
                        String[] playerIdData = splitString(parts[0], ",");
                        roomPlayers.removeAllElements();
                        int slot0Id = Integer.parseInt(playerIdData[0]);
                        roomPlayers.addElement(playerIdData[0]); // slot 2
                        roomPlayers.addElement(playerIdData[1]); // slot 1
                        roomPlayers.addElement(playerIdData[2]); // slot 0
                        result = 1;
                    }
                }
            }
        } catch (Exception e) {
            result = 2;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the question and the seating to the other players. receiveQuestion and
     * receiveRoomPlayers must both have succeeded first: elementAt outside the try block throws on
     * a list shorter than three. difficulty is set to 3 here, and that value is both sent and kept
     * locally.
     */
    public static boolean sendGameState() {
        GameClient.difficulty = 3;
        StringBuffer commandBuffer = new StringBuffer();
        commandBuffer.append("gs");
        commandBuffer.append("{d}");
        commandBuffer.append(GameClient.questionWord);
        commandBuffer.append(";");
        commandBuffer.append(GameClient.questionAuthor);
        commandBuffer.append(";");
        commandBuffer.append(String.valueOf(difficulty));
        commandBuffer.append(";");
        commandBuffer.append(String.valueOf(GameClient.roomPlayers.elementAt(0)));
        commandBuffer.append(",");
        commandBuffer.append(String.valueOf(GameClient.roomPlayers.elementAt(1)));
        commandBuffer.append(",");
        commandBuffer.append(String.valueOf(GameClient.roomPlayers.elementAt(2)));
        return sendCommand(commandBuffer.toString());
    }

    /**
     * Reads the second "{d}" field as word;author;difficulty;id,id,id, matching what sendGameState
     * builds. Only a phone that is not hosting adopts these values; the host keeps the ones it
     * sent. Both cases return 13.
     */
    public static int receiveGameState() {
        int result = 0;
        try {
            if (receiveMessages()) {
                String gameData = takeMessage("gs", true);
                if (gameData.compareTo("") != 0) {
                    result = checkErrorCode(gameData);
                    if (result == -1) {
                        String[] parts = splitString(gameData, "{d}");
                        if (!GameClient.hostingRoom) {
                            String[] infoFields = splitString(parts[1], ";");
                            questionWord = infoFields[0];
                            questionAuthor = infoFields[1];
                            GameClient.difficulty = Integer.parseInt(infoFields[2]);
                            String[] playerIdData = splitString(infoFields[3], ",");
                            roomPlayers.removeAllElements();
                            roomPlayers.addElement(playerIdData[0]);
                            roomPlayers.addElement(playerIdData[1]);
                            roomPlayers.addElement(playerIdData[2]);
                        }
                        result = 13;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = 2;
        }
        return result;
    }

    /**
     * The room's player lists are cleared only after the quit command was written.
     */
    public static boolean sendQuit() {
        boolean sent = sendCommand("q");
        if (sent) {
            playerIds.removeAllElements();
            playerNames.removeAllElements();
            playerRatings.removeAllElements();
            playerAvatars.removeAllElements();
        }
        return sent;
    }

    /**
     * The "dc" command goes out while the streams are still open. If any close throws, the closes
     * after it are skipped and connected stays true.
     */
    public static boolean disconnect() {
        sendCommand("dc");
        boolean disconnected = false;
        try {
            input.close();
            output.close();
            socket.close();
            System.out.println("закрылись");
            GameClient.connected = false;
            disconnected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disconnected;
    }

    /**
     * writeUTF encodes the text as Java's modified UTF-8 after a two-byte length. Dropping that
     * length leaves the bare text bytes that the server reads. A message longer than writeUTF
     * allows throws, is caught, and sends zero bytes.
     */
    private static byte[] encodeMessage(String message) {
        byte[] result;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            dataStream.writeUTF(message);
            byte[] rawBytes = byteStream.toByteArray();
            // drop the two-byte length prefix written by writeUTF
            result = new byte[rawBytes.length - 2];
            for (int i = 2; i < rawBytes.length; i++) {
                result[i - 2] = rawBytes[i];
            }
            byteStream.close();
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = new byte[0];
        }
        return result;
    }

    /**
     * Splits on a multi-character delimiter. A single leading or trailing delimiter is dropped,
     * and empty fields between two delimiters are kept. Traces: "a{d}{d}b" gives "a", "" and "b";
     * "{q}x{q}y" gives "x" and "y"; a string that contains no delimiter comes back as a
     * one-element array holding the whole string.
     */
    private static String[] splitString(String input, String delimiter) {
        String[] segments;

        if (input.indexOf(delimiter) < 0) {
            segments = new String[1];
            segments[0] = input;
            return segments;
        }

        if (input.endsWith(delimiter)) {
            input = input.substring(0, input.length() - delimiter.length());
        }

        // A leading delimiter does not start a field, so counting starts at 0 and that delimiter's
        // own increment brings the count back to the real number of fields.
        int segmentCount = input.startsWith(delimiter) ? 0 : 1;
        int inputLen = input.length();

        for (int pos = 0; pos < inputLen; pos++) {
            if (input.startsWith(delimiter, pos)) {
                // Jumping past the whole delimiter stops overlapping matches from being counted
                // twice.
                pos += delimiter.length() - 1;
                segmentCount++;
            }
        }

        segments = new String[segmentCount];

        for (int seg = 0; seg < segmentCount; seg++) {
            int delimPos = input.indexOf(delimiter);

            // only a leading separator is skipped; one after another separator closes an empty field
            if (delimPos == 0 && seg == 0) {
                input = input.substring(delimiter.length(), input.length());
                delimPos = input.indexOf(delimiter);
            }

            // The last field has no delimiter after it; the loop stops here, and the remaining
            // text is stored after the loop.
            if (delimPos < 0) break;

            segments[seg] = input.substring(0, delimPos);
            input = input.substring(delimPos + delimiter.length(), input.length());
        }

        segments[segmentCount - 1] = input;

        return segments;
    }

    /**
     * Removes the player in selectedPlayerId from all four parallel lists at the same index, and
     * then resets selectedPlayerId to -1.
     */
    private static void removeSelectedPlayer() {
        int index = playerIds.indexOf(String.valueOf(selectedPlayerId));
        // a player this phone has not listed leaves no entry to remove, and the event still counts
        if (index > -1) {
            playerIds.removeElementAt(index);
            playerNames.removeElementAt(index);
            playerRatings.removeElementAt(index);
            playerAvatars.removeElementAt(index);
        }
        selectedPlayerId = -1;
    }

    /**
     * With roomPlayers holding "7", "9" and "12", own id 9 sits at index 1 and gets slot 1, while
     * id 7 would get slot 2. An id that is not listed gives indexOf -1, which becomes 3.
     */
    public static int getPlayerSlot() {
        for (int i = 0; i < roomPlayers.size(); i++) {
            System.out.println(roomPlayers.elementAt(i));
        }
        return 2 - roomPlayers.indexOf(String.valueOf(playerId));
    }

    /**
     * Uses the same mapping as getPlayerSlot; before a bot is added, botPlayerId is -1 and is
     * normally not in the list, which gives 3.
     */
    public static int getBotSlot() {
        return 2 - roomPlayers.indexOf(String.valueOf(botPlayerId));
    }
}
