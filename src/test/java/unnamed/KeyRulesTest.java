/*
 * Checks the key rules by calling flushKeys directly: taps, the release of every key code, which
 * digit wins in a frame, and soft-key swapping. Each test starts from cleared key state and
 * unswapped default soft-key labels.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalrilor.robotech.Robotech;

/**
 * The key rules, with the frame loop stopped so that the test decides when a frame's flush comes.
 */
public class KeyRulesTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        game = Robotech.game;
        // With the loop stopped, its flushes cannot race the test's own.
        Emulator.stopLoop();
    }

    @Before
    public void clear() {
        GameKeyCanvas.clearKeyState();
        GameKeyCanvas.softKeysSwapped = false;
        GameKeyCanvas.resetSoftKeys();
    }

    @Test
    public void aTapWithinOneFrameIsDownButNeverHeld() {
        game.keyPressed(Canvas.KEY_NUM5);
        game.keyReleased(Canvas.KEY_NUM5);
        GameKeyCanvas.flushKeys();
        // A press and release inside one frame still shows as down (bit 0x10 for key 5), but the
        // held mask 0x1010 stays empty; the next flush clears the down bit as well.
        assertNotEquals(0, GameKeyCanvas.isKeyDown(0x10));
        assertEquals(0, GameKeyCanvas.isKeyHeld(0x1010));
        GameKeyCanvas.flushKeys();
        assertEquals(0, GameKeyCanvas.isKeyDown(0x1010));
    }

    @Test
    public void everyPressedKeyIsReleasedBitForBit() {
        // The game-action and soft-key codes plus every numeric key; the mask -1 covers all bits,
        // so any bit left after release fails.
        int[] codes = {-7, -6, -5, -4, -3, -2, -1, 1, 2, 3, 4, 5, 6, 7, Canvas.KEY_POUND, Canvas.KEY_STAR,
            Canvas.KEY_NUM0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
            Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9};
        for (int i = 0; i < codes.length; i++) {
            game.keyPressed(codes[i]);
            GameKeyCanvas.flushKeys();
            assertNotEquals("key " + codes[i], 0, GameKeyCanvas.isKeyHeld(-1));
            game.keyReleased(codes[i]);
            GameKeyCanvas.flushKeys();
            assertEquals("key " + codes[i], 0, GameKeyCanvas.isKeyHeld(-1));
        }
    }

    @Test
    public void theLowestDigitPressedThisFrameWinsAndZeroComesLast() {
        game.keyPressed(Canvas.KEY_NUM7);
        game.keyPressed(Canvas.KEY_NUM3);
        GameKeyCanvas.flushKeys();
        // Of 7 and 3 in one frame, 3 is reported; of 0 and 9, 9 is, since 0 ranks after 9; a frame
        // with no press gives -1.
        assertEquals(3, GameKeyCanvas.getPressedNumber());
        game.keyPressed(Canvas.KEY_NUM0);
        game.keyPressed(Canvas.KEY_NUM9);
        GameKeyCanvas.flushKeys();
        assertEquals(9, GameKeyCanvas.getPressedNumber());
        GameKeyCanvas.flushKeys();
        assertEquals(-1, GameKeyCanvas.getPressedNumber());
    }

    @Test
    public void swappedSoftKeysTradeBitsAndSides() {
        game.keyPressed(-7);
        GameKeyCanvas.flushKeys();
        assertNotEquals(0, GameKeyCanvas.isKeyDown(0x40000));
        GameKeyCanvas.softKeysSwapped = true;
        // With the swap on, code 7 reports bit 0x20000 and no longer 0x40000.
        game.keyPressed(7);
        GameKeyCanvas.flushKeys();
        assertNotEquals(0, GameKeyCanvas.isKeyDown(0x20000));
        assertEquals(0, GameKeyCanvas.isKeyDown(0x40000));

        GameKeyCanvas.setSoftKeyCode(3, 0);
        GameKeyCanvas.setSoftKeyCode(-2, 1);
        GameKeyCanvas.softKeysSwapped = false;
        GameKeyCanvas.setSoftKeyCode(4, 2);
        // A label set while swapped lands on the other side: 3, given for side 0, reads back from
        // side 1 once the swap is off.
        assertEquals(3, GameKeyCanvas.getSoftKeyCode(1));
        assertEquals(-1, GameKeyCanvas.getSoftKeyCode(0));
    }
}
