/*
 * Checks SoundPlayer against the host's media Player. Clips load only into existing slots, play
 * does nothing until sound is enabled, and stopping keeps the player for reuse. Disabling sound,
 * or a player error, releases the player.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    @BeforeClass
    public static void start() {
        Emulator.start();
    }

    /**
     * Reads a private field by reflection; only fields declared on the object's own class are
     * found.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void tracksArePlayedThroughTheHostPlayer() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.setClipCount(2);
        assertTrue(sound.loadClip(1, 6));
        sound.play(1);
        // Sound is still disabled, so play has no effect.
        assertFalse(sound.playing);
        sound.setEnabled(true);
        sound.playLoop(1);
        assertTrue(sound.playing);
        Player player = (Player) field(sound, "player");
        assertEquals(Player.STARTED, player.getState());
        sound.stopPlayer();
        assertFalse(sound.playing);
        // The stopped player is kept prefetched, so the next play starts it again at once.
        assertEquals(Player.PREFETCHED, player.getState());
        sound.play(1);
        assertTrue(sound.playing);
        sound.setEnabled(false);
        assertNull(field(sound, "player"));
        assertFalse(sound.playing);
    }

    @Test
    public void anErrorFromTheHostPlayerReleasesIt() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.setClipCount(1);
        sound.loadClip(0, 0);
        sound.setEnabled(true);
        sound.play(0);
        Player player = (Player) field(sound, "player");
        // vListeners is the host player's listener list; every listener is sent ERROR the way the
        // host would send it.
        Vector listeners = (Vector) field(player, "vListeners");
        assertTrue(listeners.contains(sound));
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(player, PlayerListener.ERROR, "test");
        }
        assertNull(field(sound, "player"));
        assertFalse(sound.playing);
    }

    @Test
    public void clipsLoadOnlyIntoSlotsThatExistAndFromPathsWithAType() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.setClipCount(4);
        assertTrue(sound.loadClip(1, 2));
        // Slot 4 is past the four slots, and clip 8 is refused even for slot 0.
        assertFalse(sound.loadClip(4, 2));
        assertFalse(sound.loadClip(0, 8));
        sound.setClipCount(2);
        // After shrinking to two slots, slot 2 is refused, while the clip already in slot 1 still
        // plays.
        assertFalse(sound.loadClip(2, 2));
        sound.setEnabled(true);
        sound.play(1);
        assertTrue(sound.playing);
        sound.setEnabled(false);
    }
}
