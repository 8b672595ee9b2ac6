/*
 * Checks SpriteManager's trail and effect rules one step at a time. The setup stops the frame
 * loop, so state changes only when a test calls addTrail, updateTrails, setupEffect or
 * updateEffect. All state is held in static arrays indexed by slot and shared across tests, so the
 * effect tests reuse slot 2.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trail and effect rules, with the frame loop stopped so that the test drives every step.
 */
public class TrailEffectRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.stopLoop();
    }

    @Test
    public void pointsAreAddedAtTheCentreOnceItMovesAndShiftTheTrailByOne() {
        Sprite s = new Sprite();
        s.setProperty(4, 100);
        s.setProperty(5, 100);
        s.setProperty(8, 20);
        s.setProperty(9, 20);
        SpriteManager.addSprite(s);
        int slot = s.trailSlot;
        // The first point is the sprite's centre: 100 plus half of 20 gives 110 on both axes.
        SpriteManager.addTrail(slot);
        assertEquals(110, SpriteManager.trailX[slot][0]);
        assertEquals(110, SpriteManager.trailY[slot][0]);
        SpriteManager.addTrail(slot);
        assertEquals(100, SpriteManager.trailX[slot][1]);
        // A move of 5 is expected to add no point, so index 0 still holds 110.
        s.setProperty(4, 105);
        SpriteManager.addTrail(slot);
        assertEquals(110, SpriteManager.trailX[slot][0]);
        s.setProperty(4, 110);
        // A move of 10 puts the new centre 120 at the front and shifts 110 and 100 back one place
        // each.
        SpriteManager.addTrail(slot);
        assertEquals(120, SpriteManager.trailX[slot][0]);
        assertEquals(110, SpriteManager.trailX[slot][1]);
        assertEquals(100, SpriteManager.trailX[slot][2]);
    }

    @Test
    public void pointsAgeThroughThePaletteOnlyWhileTheSpriteHasATrail() {
        Sprite s = new Sprite();
        SpriteManager.addSprite(s);
        int slot = s.trailSlot;
        s.setProperty(4, 50);
        SpriteManager.addTrail(slot);
        // Without bit 0x10 in flags the point does not age, so its timer stays at spawnDelay.
        SpriteManager.updateTrails();
        assertEquals(SpriteManager.spawnDelay, SpriteManager.trailTimers[slot][0]);
        s.flags |= 0x10;
        for (int i = 0; i < 12; i++) {
            SpriteManager.updateTrails();
        }
        // Twelve updates reach the last palette entry while time is left on the timer; two more
        // empty the timer, and the frame stays at that last entry.
        assertEquals(SpriteManager.palette.length - 1, SpriteManager.trailFrames[slot][0]);
        assertTrue(SpriteManager.trailTimers[slot][0] > 0);
        SpriteManager.updateTrails();
        SpriteManager.updateTrails();
        assertEquals(0, SpriteManager.trailTimers[slot][0]);
        assertEquals(SpriteManager.palette.length - 1, SpriteManager.trailFrames[slot][0]);
    }

    @Test
    public void eachKindSpansItsOwnBand() {
        // Each row is origin x, origin y, width and height for a band 32 wide at 100, 200. Kind 0
        // spans 0 down to 200 at x = 100 - 16 = 84, kind 1 runs 140 right from 100, kind 2 runs
        // 120 down from 200, and kind 3 spans 0 to 100.
        int[][] expected = {{84, 0, 32, 200}, {100, 184, 140, 32}, {84, 200, 32, 120}, {0, 184, 100, 32}};
        for (int kind = 0; kind < 4; kind++) {
            SpriteManager.setupEffect(2, 0, 100, 200, kind, 32);
            assertArrayEquals("kind " + kind, expected[kind], new int[] {SpriteManager.originX[2],
                SpriteManager.originY[2], SpriteManager.maxW[2], SpriteManager.maxH[2]});
            assertEquals(kind % 2 == 0, SpriteManager.vertical[2]);
        }
        // Type 0 has spacing 4 and 50% cover, so a band 6 wide covers less than one spacing.
        SpriteManager.setupEffect(2, 0, 100, 200, 0, 6);
        assertEquals(6, SpriteManager.maxW[2]);
    }

    @Test
    public void particlesMoveWithTheirKindAndWrapOnceOutOfTheBand() {
        SpriteManager.setupEffect(2, 0, 100, 200, 2, 32);
        int speed = SpriteManager.speeds[2][0];
        assertTrue(speed > 0);
        SpriteManager.offsetY[2][0] = 10;
        SpriteManager.updateEffect(2);
        assertEquals(10 + speed, SpriteManager.offsetY[2][0]);
        // An offset equal to maxH leaves the band, so the particle restarts just before it, at
        // minus its own height.
        SpriteManager.offsetY[2][0] = SpriteManager.maxH[2];
        SpriteManager.updateEffect(2);
        assertEquals(-SpriteManager.sizeH[2][0], SpriteManager.offsetY[2][0]);

        SpriteManager.setupEffect(2, 0, 100, 200, 3, 32);
        // This offset puts the kind 3 particle a full band width plus its own width below 0, and
        // the next update is expected to wrap it back to 0.
        SpriteManager.offsetX[2][0] = -SpriteManager.maxW[2] - SpriteManager.sizeW[2][0];
        SpriteManager.updateEffect(2);
        assertEquals(0, SpriteManager.offsetX[2][0]);
    }
}
