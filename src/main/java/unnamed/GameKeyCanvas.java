/*
 * Turns the platform's key callbacks into per-frame key bit masks and keeps the labels for the two
 * soft keys. keyPressed and keyReleased send each key code through a switch that ORs one or more
 * bits into pendingKeys or releasedKeys. flushKeys then moves the pending bits into currentKeys,
 * adds them to heldKeys and removes the released bits, and isKeyDown, isKeyHeld and
 * getPressedNumber read those masks. All state is static, so every instance and every caller
 * shares one set of masks and soft-key codes.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class GameKeyCanvas extends GameCanvas2 {
    /**
     * Bits of keys pressed since the last flushKeys call.
     */
    private static int pendingKeys = 0;
    /**
     * Bits of keys pressed and not yet released, as of the last flushKeys call.
     */
    private static int heldKeys = 0;
    /**
     * Bits pressed between the last two flushKeys calls; isKeyDown and getPressedNumber read only
     * this mask.
     */
    private static int currentKeys = 0;
    /**
     * Bits of keys released since the last flushKeys call.
     */
    private static int releasedKeys = 0;
    /**
     * Codes passed to drawSoftKey for each side; -1 means that side is not drawn.
     */
    private static int leftKeyCode = -1;
    private static int rightKeyCode = -1;
    /**
     * When true, key codes 6/-6 and 7/-7 exchange their bits, and sides 0 and 1 exchange slots in
     * setSoftKeyCode and getSoftKeyCode.
     */
    public static boolean softKeysSwapped = false;

    public GameKeyCanvas() {
        setFullScreenMode(true);
    }
 
    /**
     * The steps run in this order so that a key pressed and released before one flush still shows
     * in currentKeys for that flush but is not left held. For example, pressing and releasing 5
     * gives pending and released both 0x1010, so currentKeys becomes 0x1010 and heldKeys ends with
     * those bits cleared.
     */
    public static final void flushKeys() {
        currentKeys = pendingKeys;
        heldKeys = heldKeys | currentKeys;
        heldKeys &= ~releasedKeys;
        releasedKeys = 0;
        pendingKeys = 0;
    }

    /**
     * Returns the masked bits, so the result is nonzero when any bit of key is held; for example,
     * isKeyHeld(0x3) is nonzero if either bit 0x1 or bit 0x2 is held.
     */
    public static final int isKeyHeld(final int key) {
        return heldKeys & key;
    }

    public static final int isKeyDown(final int key) {
        return currentKeys & key;
    }

    // Digit keys 2, 4, 5, 6 and 8 also set the bit of the matching navigation key.
    private static void setPendingKey(int keyCode) {
        // A negative code and its positive counterpart set the same bits, and each pair shares one
        // low bit with a digit key. For example, -3 or 3 sets 0x400004, whose 0x4 bit KEY_NUM4
        // (0x804) also sets.
        switch (keyCode) {
        case -7:
        case 7: {
            int key;
            if (softKeysSwapped) {
                key = 131072;
            } else {
                key = 262144;
            }
            pendingKeys |= key;
            return;
        }
        case -6:
        case 6: {
            int key;
            if (softKeysSwapped) {
                key = 262144;
            } else {
                key = 131072;
            }
            pendingKeys |= key;
            return;
        }
        case -5:
        case 5:
            pendingKeys |= 0x10000010;
            return;
        case -4:
        case 4:
            pendingKeys |= 0x800008;
            return;
        case -3:
        case 3:
            pendingKeys |= 0x400004;
            return;
        case -2:
        case 2:
            pendingKeys |= 0x200002;
            return;
        case -1:
        case 1:
            pendingKeys |= 0x100001;
            return;
        case Canvas.KEY_POUND:
            pendingKeys |= 0x80;
            return;
        case Canvas.KEY_STAR:
            pendingKeys |= 0x20;
            return;
        case Canvas.KEY_NUM0:
            pendingKeys |= 0x40;
            return;
        case Canvas.KEY_NUM1:
            pendingKeys |= 0x100;
            return;
        case Canvas.KEY_NUM2:
            pendingKeys |= 0x201;
            return;
        case Canvas.KEY_NUM3:
            pendingKeys |= 0x400;
            return;
        case Canvas.KEY_NUM4:
            pendingKeys |= 0x804;
            return;
        case Canvas.KEY_NUM5:
            pendingKeys |= 0x1010;
            return;
        case Canvas.KEY_NUM6:
            pendingKeys |= 0x2008;
            return;
        case Canvas.KEY_NUM7:
            pendingKeys |= 0x4000;
            return;
        case Canvas.KEY_NUM8:
            pendingKeys |= 0x8002;
            return;
        case Canvas.KEY_NUM9:
            pendingKeys |= 0x10000;
            return;
        // Any other key code sets no bit.
        default:
            return;
        }
    }

    /**
     * Uses the same code-to-bits table as setPendingKey; the two must stay in step, or a bit set
     * on press would never be removed from heldKeys.
     */
    private static void setReleasedKey(int keyCode) {
        switch (keyCode) {
        case -7:
        case 7: {
            int key;
            if (softKeysSwapped) {
                key = 131072;
            } else {
                key = 262144;
            }
            releasedKeys |= key;
            return;
        }
        case -6:
        case 6: {
            int key;
            if (softKeysSwapped) {
                key = 262144;
            } else {
                key = 131072;
            }
            releasedKeys |= key;
            return;
        }
        case -5:
        case 5:
            releasedKeys |= 0x10000010;
            return;
        case -4:
        case 4:
            releasedKeys |= 0x800008;
            return;
        case -3:
        case 3:
            releasedKeys |= 0x400004;
            return;
        case -2:
        case 2:
            releasedKeys |= 0x200002;
            return;
        case -1:
        case 1:
            releasedKeys |= 0x100001;
            return;
        case Canvas.KEY_POUND:
            releasedKeys |= 0x80;
            return;
        case Canvas.KEY_STAR:
            releasedKeys |= 0x20;
            return;
        case Canvas.KEY_NUM0:
            releasedKeys |= 0x40;
            return;
        case Canvas.KEY_NUM1:
            releasedKeys |= 0x100;
            return;
        case Canvas.KEY_NUM2:
            releasedKeys |= 0x201;
            return;
        case Canvas.KEY_NUM3:
            releasedKeys |= 0x400;
            return;
        case Canvas.KEY_NUM4:
            releasedKeys |= 0x804;
            return;
        case Canvas.KEY_NUM5:
            releasedKeys |= 0x1010;
            return;
        case Canvas.KEY_NUM6:
            releasedKeys |= 0x2008;
            return;
        case Canvas.KEY_NUM7:
            releasedKeys |= 0x4000;
            return;
        case Canvas.KEY_NUM8:
            releasedKeys |= 0x8002;
            return;
        case Canvas.KEY_NUM9:
            releasedKeys |= 0x10000;
            return;
        default:
            return;
        }
    }

    /**
     * Also drops keys that are physically still down, so such a key is not reported again until it
     * is pressed again.
     */
    public static void clearKeyState() {
        pendingKeys = 0;
        heldKeys = 0;
        currentKeys = 0;
        releasedKeys = 0;
    }

    /**
     * Tests the bits for digits 1 to 9 in order and then 0, so when several digits arrive in one
     * flush the first in that order wins; for example, 4 and 7 together return 4. The result is -1
     * when no digit bit is set.
     */
    public static final int getPressedNumber() {
        if (isKeyDown(256) != 0) {
            return 1;
        }
        if (isKeyDown(512) != 0) {
            return 2;
        }
        if (isKeyDown(1024) != 0) {
            return 3;
        }
        if (isKeyDown(2048) != 0) {
            return 4;
        }
        if (isKeyDown(4096) != 0) {
            return 5;
        }
        if (isKeyDown(8192) != 0) {
            return 6;
        }
        if (isKeyDown(16384) != 0) {
            return 7;
        }
        if (isKeyDown(32768) != 0) {
            return 8;
        }
        if (isKeyDown(65536) != 0) {
            return 9;
        }
        if (isKeyDown(64) != 0) {
            return 0;
        }
        return -1;
    }

    /**
     * A key of -2 is stored as -1, so it hides that side's label just as -1 does. Sides other than
     * 0 and 1 change nothing.
     */
    public static void setSoftKeyCode(int key, int side) {
        if (key == -2) {
            key = -1;
        }
        if ((!softKeysSwapped && side == 0) || (softKeysSwapped && side == 1)) {
            leftKeyCode = key;
            return;
        }
        if ((!softKeysSwapped && side == 1) || (softKeysSwapped && side == 0)) {
            rightKeyCode = key;
        }
    }

    /**
     * Resets the clip to the full screen before drawing, so a clip left by earlier painting does
     * not cut off the labels.
     */
    public static void paintSoftKeys(final Graphics g) {
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (leftKeyCode != -1) {
            GameCanvas.drawSoftKey(g, true, leftKeyCode);
        }
        if (rightKeyCode != -1) {
            GameCanvas.drawSoftKey(g, false, rightKeyCode);
        }
    }

    public static void resetSoftKeys() {
        leftKeyCode = -1;
        rightKeyCode = -1;
    }

    /**
     * Returns -1 for any side other than 0 or 1.
     */
    public static int getSoftKeyCode(int side) {
        if ((!softKeysSwapped && side == 0) || (softKeysSwapped && side == 1)) {
            return leftKeyCode;
        }
        if ((!softKeysSwapped && side == 1) || (softKeysSwapped && side == 0)) {
            return rightKeyCode;
        }
        return -1;
    }

    /**
     * Sets GameCanvas.canGetMore and returns 2 on every call.
     */
    public static int enableKeyHandling() {
        GameCanvas.canGetMore = true;
        return 2;
    }

    public int mapKey(int keyCode) {
        if (GlobalState.inKeyHandler) {
            return keyCode;
        }
        return keyCode;
    }

    public void keyPressed(int keyCode) {
        keyCode = mapKey(keyCode);
        // inKeyHandler is true only while the key bit is being recorded.
        GlobalState.inKeyHandler = true;
        setPendingKey(keyCode);
        GlobalState.inKeyHandler = false;
    }

    public void keyReleased(int keyCode) {
        keyCode = mapKey(keyCode);
        GlobalState.inKeyHandler = true;
        setReleasedKey(keyCode);
        GlobalState.inKeyHandler = false;
    }

    public void keyRepeated(int keyCode) {
        GlobalState.inKeyHandler = true;
        GlobalState.inKeyHandler = false;
    }
}
