/*
 * Checks trails and effects end to end with the emulator's frame loop left running. Each test
 * changes a sprite, waits with Emulator.await for the loop to catch up, then reads pixels of the
 * rendered frame.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrailEffectTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    @Test
    public void aMovingSpriteLeavesATrailThatFades() throws Exception {
        Sprite s = new Sprite();
        s.setProperty(4, 100);
        s.setProperty(5, 100);
        SpriteManager.addSprite(s);
        int slot = s.trailSlot;
        // Setting bit 0x10 lets the trail points age, so the drawn trail is expected to fade away.
        s.flags |= 0x10;
        s.setProperty(4, 120);
        assertTrue(Emulator.await(() -> SpriteManager.trailX[slot][0] == 120));
        assertEquals(100, SpriteManager.trailX[slot][1]);
        // The pixel at 110, 100 lies midway between the two points, and a drawn trail is expected
        // to cover it.
        assertNotEquals(0, Emulator.pixel(Emulator.frame(), 110, 100));
        assertTrue(Emulator.await(() -> SpriteManager.trailFrames[slot][0] == SpriteManager.palette.length - 1
                && SpriteManager.trailTimers[slot][0] == 0));
        assertEquals(0, Emulator.pixel(Emulator.frame(), 110, 100));
    }

    @Test
    public void aBoundEffectDrawsItsBandAndMovesItsParticles() throws Exception {
        Sprite s = new Sprite();
        s.setProperty(4, 100);
        s.setProperty(5, 200);
        SpriteManager.addEffect(s);
        int slot = s.effectSlot;
        assertTrue(SpriteManager.active[slot]);
        int[] table = SpriteManager.effectTable;
        assertEquals(table[11], SpriteManager.getEffectDuration(slot));

        // Kind 0, 32 wide: the band runs from the top of the screen down to the sprite, its three
        // fills inset by table[12] (2) on each side.
        Image img = Emulator.frame();
        assertEquals(table[2], Emulator.pixel(img, 84, 10));
        assertEquals(table[1], Emulator.pixel(img, 86, 10));
        assertEquals(table[0], Emulator.pixel(img, 92, 10));
        // The point 10 pixels below the sprite lies outside the kind 0 band, so nothing is drawn
        // there.
        assertEquals(0, Emulator.pixel(img, 84, 210));

        int y = SpriteManager.offsetY[slot][0];
        assertTrue(Emulator.await(() -> SpriteManager.offsetY[slot][0] != y));
        s.setProperty(4, 150);
        // After the sprite moves to 150, the band recentres on it: 150 - 16 gives 134.
        assertTrue(Emulator.await(() -> SpriteManager.originX[slot] == 134));
    }
}
