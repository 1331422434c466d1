/*
 * Turns canvas key events into static held flags that the game polls: one per direction, one for
 * fire and one per soft key. handleKey is called for both press and release with the same code and
 * sets the matching flag to the pressed value. Soft keys are matched first by fixed codes; other
 * keys then match by game action or by a number-key alias. Digit presses also drive a sequence
 * matcher that toggles cheatActivated, and clearKeys drops every flag at once.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyState {
    /**
     * Each soft key is recognised by either of two codes.
     */
    public static int leftSoftKey = -6;
    public static int leftSoftKeyAlt = 21;
    public static int rightSoftKey = -7;
    public static int rightSoftKeyAlt = 22;
    private static int selectKeyCode = 23;
    private static int lastKeyCode = 0;
    public static boolean anyPressed = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean upHeld = false;
    public static boolean fireHeld = false;
    public static boolean downHeld = false;
    public static boolean softLeftHeld = false;
    public static boolean softRightHeld = false;
    // digit key sequences; typing one in full toggles the matching cheatActivated flag
    private static int[][] cheatCodeDigits = new int[][]{{0x37, 0x38, 0x31, 0x32, 0x36, 0x39, 0x31}};
    /**
     * For each sequence, this holds the index of the next expected digit.
     */
    private static int[] cheatProgress = new int[]{0};
    public static boolean[] cheatActivated = new boolean[]{false};

    public static final void handleKey(int keyCode, boolean pressed, Canvas canvas) {
        // a release clears the flag of the key let go, not of the last one pressed
        lastKeyCode = keyCode;

        if (pressed && keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            int count = cheatCodeDigits.length;

            for(int i = 0; i < count; ++i) {
                // A wrong digit sends progress back to 0 without checking it again as a first
                // digit. A finished sequence toggles its flag and also goes back to 0.
                if (cheatCodeDigits[i][cheatProgress[i]] == keyCode) {
                    if (cheatProgress[i] == cheatCodeDigits[i].length - 1) {
                        cheatActivated[i] = !cheatActivated[i];
                    } else {
                        ++cheatProgress[i];
                        continue;
                    }
                }

                cheatProgress[i] = 0;
            }
        }

        // This holds only the latest event's state, not whether any key is still down.
        anyPressed = pressed;
        if (lastKeyCode != leftSoftKey && lastKeyCode != leftSoftKeyAlt) {
            if (lastKeyCode != rightSoftKey && lastKeyCode != rightSoftKeyAlt) {
                int gameAction = 0;

                try {
                    // A code with no game action makes this call throw; the action then stays 0
                    // and only the number-key aliases can match.
                    gameAction = canvas.getGameAction(lastKeyCode);
                } catch (Exception e) {
                    ;
                }

                if (gameAction != Canvas.UP && lastKeyCode != Canvas.KEY_NUM2) {
                    if (gameAction != Canvas.LEFT && lastKeyCode != Canvas.KEY_NUM4) {
                        if (gameAction != Canvas.RIGHT && lastKeyCode != Canvas.KEY_NUM6) {
                            // The 0 key changes no flag.
                            if (lastKeyCode != Canvas.KEY_NUM0) {
                                if (gameAction == Canvas.DOWN || lastKeyCode == Canvas.KEY_NUM8) {
                                    downHeld = pressed;
                                    return;
                                }

                                // Fire is triggered by the fire action, the 5 key or
                                // selectKeyCode.
                                if (gameAction == Canvas.FIRE || lastKeyCode == Canvas.KEY_NUM5 || lastKeyCode == selectKeyCode) {
                                    fireHeld = pressed;
                                }
                            }

                            return;
                        } else {
                            rightHeld = pressed;
                            return;
                        }
                    } else {
                        leftHeld = pressed;
                        return;
                    }
                } else {
                    upHeld = pressed;
                }
            } else {
                softRightHeld = pressed;
            }
        } else {
            softLeftHeld = pressed;
        }
    }

    public static final void clearKeys() {
        softRightHeld = anyPressed = leftHeld = rightHeld = upHeld = fireHeld = downHeld = softLeftHeld = false;
    }
    
}
