/*
 * Drives keys, soft-key labels and KeyRepeater against the running frame loop, so each check waits
 * for a frame to flush the key state.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dalrilor.robotech.Robotech;

public class KeysTest {
    static GameCanvas game;

    @BeforeClass
    public static void start() {
        Emulator.start();
        game = Robotech.game;
    }

    @Test
    public void hostKeysAreReadEachFrame() throws Exception {
        // 8 doubles as down (bit 0x2, shared with key code 2).
        game.keyPressed(Canvas.KEY_NUM8);
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyDown(0x8000) != 0));
        assertNotEquals(0, GameKeyCanvas.isKeyDown(0x2));
        assertEquals(8, GameKeyCanvas.getPressedNumber());
        // The next frame no longer reports the press, but the key stays held until released.
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyDown(0x8000) == 0));
        assertNotEquals(0, GameKeyCanvas.isKeyHeld(0x8002));
        game.keyReleased(Canvas.KEY_NUM8);
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyHeld(0x8002) == 0));

        GameKeyCanvas.softKeysSwapped = true;
        game.keyPressed(-6);
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyHeld(0x40000) != 0));
        // With the swap on, the -6 press is held on bit 0x40000, not 0x20000.
        assertEquals(0, GameKeyCanvas.isKeyHeld(0x20000));
        // clearKeyState drops held keys at once, without waiting for a frame.
        GameKeyCanvas.clearKeyState();
        assertEquals(0, GameKeyCanvas.isKeyHeld(0x40000));
        // The swap is undone so later tests see the default soft keys.
        GameKeyCanvas.softKeysSwapped = false;
    }

    @Test
    public void softKeyLabelsArePaintedInTheBottomCorners() {
        GameKeyCanvas.setSoftKeyCode(0, 0);
        GameKeyCanvas.setSoftKeyCode(0, 1);
        assertEquals(0, GameKeyCanvas.getSoftKeyCode(0));
        Image img = Emulator.frame();
        assertEquals(0xffffff, Emulator.pixel(img, 1, 318));
        assertEquals(0xffffff, Emulator.pixel(img, 238, 318));
        assertEquals(0, Emulator.pixel(img, 1, 300));

        GameKeyCanvas.resetSoftKeys();
        assertEquals(-1, GameKeyCanvas.getSoftKeyCode(1));
        img = Emulator.frame();
        // After resetSoftKeys the label code is -1, and nothing is drawn in either corner.
        assertEquals(0, Emulator.pixel(img, 1, 318));
        assertEquals(0, Emulator.pixel(img, 238, 318));
    }

    @Test
    public void keyRepeaterTapsTheSoftKeysOnTheRunningCanvas() throws Exception {
        // enableKeyHandling returns 2 and sets canGetMore.
        assertEquals(2, GameKeyCanvas.enableKeyHandling());
        assertTrue(GameCanvas.canGetMore);
        new Thread(new KeyRepeater(2)).start();
        // Each repeater must be seen pressing, then releasing, its soft key before the next one
        // starts: repeater 2 taps bit 0x40000 and repeater 1 taps 0x20000.
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyHeld(0x40000) != 0));
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyHeld(0x40000) == 0));
        new Thread(new KeyRepeater(1)).start();
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyHeld(0x20000) != 0));
        assertTrue(Emulator.await(() -> GameKeyCanvas.isKeyHeld(0x20000) == 0));
    }
}
