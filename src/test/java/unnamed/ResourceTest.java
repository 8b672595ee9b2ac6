/*
 * Exercises SpriteManager's pack cache. It checks that slots are handed out and reused by name,
 * and that entries read back as bytes, shorts and little-endian ints. It also covers releasing one
 * pack or all of them, and which slot a new pack replaces when all four are full.
 */
package unnamed;

import static org.junit.Assert.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test pack /pack.bin holds two entries: 34 12 78 56 9a, and one of size 0.
 */
public class ResourceTest {

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start();
        Emulator.stopLoop();
    }

    @Test
    public void packEntriesAreReadCachedAndReleased() {
        int slot = SpriteManager.loadResource("/pack.bin");
        assertEquals("/pack.bin", SpriteManager.resourceNames[slot].toString());
        assertEquals(slot, SpriteManager.loadResource("/pack.bin"));
        // Little-endian pairs: bytes 34 12 give 0x1234 and 78 56 give 0x5678; the fifth byte, 9a,
        // has no partner and is left out.
        assertArrayEquals(new short[] {0x1234, 0x5678}, SpriteManager.getResourceShorts("/pack.bin", 0));
        // The empty entry reads back as one zero byte.
        assertArrayEquals(new byte[] {0}, SpriteManager.getResourceBytes("/pack.bin", 1));
        try {
            SpriteManager.getResourceBytes("/pack.bin", 2);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {}
        SpriteManager.unloadResource("/pack.bin");
        assertEquals(0, SpriteManager.resourceNames[slot].length());

        // A pack that cannot be found still gets a slot, left with an empty name.
        int missing = SpriteManager.loadResource("/missing.bin");
        assertEquals(0, SpriteManager.resourceNames[missing].length());
        SpriteManager.loadResource("/load.bin");
        SpriteManager.releaseAll();
        for (int i = 0; i < 4; i++) {
            assertEquals(0, SpriteManager.resourceNames[i].length());
        }
    }

    @Test
    public void theLeastUsedOfTheLastEightRequestsIsReplaced() {
        SpriteManager.releaseAll();
        String[] packs = {"/images.bin", "/load.bin", "/sprites.bin", "/anim.bin"};
        for (int i = 0; i < 4; i++) {
            assertEquals(i, SpriteManager.loadResource(packs[i]));
        }
        int[] hits = {3, 3, 2, 2, 1, 1, 0, 1};
        // Over these last eight requests, slot 0 is used once, slot 1 three times, and slots 2 and
        // 3 twice each, so slot 0 is the one replaced next.
        for (int i = 0; i < hits.length; i++) {
            SpriteManager.loadResource(packs[hits[i]]);
        }
        assertEquals(0, SpriteManager.loadResource("/pack.bin"));
        packs[0] = "/pack.bin";
        // Equal uses: the highest slot goes.
        for (int i = 0; i < 8; i++) {
            // Each of the four packs is now requested twice within the last eight requests.
            SpriteManager.loadResource(packs[i % 4]);
        }
        // /images.bin takes slot 3, and slot 2 keeps its pack.
        assertEquals(3, SpriteManager.loadResource("/images.bin"));
        assertEquals("/sprites.bin", SpriteManager.resourceNames[2].toString());
    }

    @Test
    public void theEffectTableIsReadAsLittleEndianInts() {
        ByteBuffer raw = ByteBuffer.wrap(SpriteManager.getResourceBytes("/load.bin", 8)).order(ByteOrder.LITTLE_ENDIAN);
        // One int for every four bytes of entry 8 of /load.bin, in the same order.
        assertEquals(raw.capacity() / 4, SpriteManager.effectTable.length);
        for (int i = 0; i < SpriteManager.effectTable.length; i++) {
            assertEquals(raw.getInt(), SpriteManager.effectTable[i]);
        }
    }
}
