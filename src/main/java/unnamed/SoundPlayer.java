/*
 * Plays in-memory sound clips through a single MIDP Player. setClipCount sizes the clip table;
 * loadClip then reads a resource named in MusicTracks.tracks into a slot and tags it MIDI, WAV or
 * AMR by its file extension. play and playLoop stop any current sound, build a new Player from the
 * clip's bytes, prefetch it, apply the stored volume and start it, and a failure at any step
 * releases the player. While enabled is false, playback and stopPlayer do nothing;
 * setEnabled(false) first releases the player.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    /**
     * Number of usable slots; loadClip rejects any index at or above it.
     */
    private int clipCount;
    private byte[][] clips;
    /**
     * Per-slot type as startClip reads it: 0 is MIDI, 1 is WAV and 2 is AMR.
     */
    private byte[] clipTypes;
    private Player player;
    /**
     * Level handed to VolumeControl.setLevel, which takes 0 to 100.
     */
    private int volume = 60;
    private VolumeControl volumeControl = null;
    /**
     * Set after start succeeds and cleared by stopPlayer or releasePlayer.
     */
    public boolean playing = false;
    public boolean enabled = false;

    /**
     * Keeps existing clips up to the smaller of the old and new counts and leaves new slots empty.
     * For example, growing from 3 to 5 keeps slots 0 to 2 and empties 3 and 4, while shrinking
     * from 5 to 2 keeps slots 0 and 1.
     */
    public final void setClipCount(final int count) {
        final byte[][] oldClips = clips;
        final byte[] oldTypes = clipTypes;
        clips = new byte[count][];
        clipTypes = new byte[count];
        if (oldClips != null) {
            for (int i = 0; i < clipCount && i < count; i++) {
                clips[i] = oldClips[i];
                clipTypes[i] = oldTypes[i];
            }
        }
        for (int j = clipCount; j < count; j++) {
            clips[j] = null;
            clipTypes[j] = 0;
        }
        clipCount = count;
    }

    public final void setEnabled(final boolean enable) {
        if (!enable) {
            releasePlayer();
        }
        enabled = enable;
    }

    /**
     * volumeControl is cleared because it belongs to the player being dropped. An
     * IllegalStateException from deallocate or close is ignored, so the reference is still set to
     * null.
     */
    private void releasePlayer() {
        stopPlayer();
        volumeControl = null;
        playing = false;
        if (player != null) {
            try {
                player.deallocate();
                player.close();
            }
            catch (IllegalStateException ex) {}
            player = null;
        }
    }

    /**
     * Returns true only when the resource was read and its extension is exactly amr, wav or mid.
     */
    public final boolean loadClip(final int index, final int resourceId) {
        if (index >= clipCount) {
            return false;
        }
        final String resourcePath = MusicTracks.tracks[resourceId];
        // The extension is the text after the first dot. For example, "s.mid" gives "mid", but
        // "a.b.mid" gives "b.mid", which matches no type.
        final int dotIndex = resourcePath.indexOf('.');
        final String extension = resourcePath.substring(dotIndex + 1);
        // A path with no dot makes substring return the whole path, and that case then returns
        // false here.
        if (dotIndex != -1) {
            final byte[] clipData = this.readResource(resourcePath);
            if (clipData != null) {
                clips[index] = clipData;
                if (extension.compareTo("amr") == 0) {
                    clipTypes[index] = 2;
                }
                else if (extension.compareTo("wav") == 0) {
                    clipTypes[index] = 1;
                }
                else {
                    if (extension.compareTo("mid") != 0) {
                        return false;
                    }
                    clipTypes[index] = 0;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * realize must come before prefetch in the Player lifecycle, and the volume is applied only
     * after both succeed. If any step throws, the player is released and left null.
     */
    private void startClip(final int index, final int volumeLevel) {
        String mimeType = null;
        switch (clipTypes[index]) {
        case 0: {
            mimeType = "audio/midi";
            break;
        }
        case 1: {
            mimeType = "audio/x-wav";
            break;
        }
        case 2: {
            mimeType = "audio/amr";
            break;
        }
        }
        // Releases any earlier player first, so only one Player exists at a time.
        this.releasePlayer();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(clips[index]), mimeType);
            player.addPlayerListener(this);
            player.realize();
            player.prefetch();
            this.applyVolume(volumeLevel);
            return;
        }
        catch (IOException ex1) {}
        catch (MediaException ex2) {}
        catch (IllegalStateException ex3) {}
        this.releasePlayer();
    }

    private void playClip(final int index, final int volume, final boolean loop) {
        if (!enabled || index < 0 || clips[index] == null) {
            return;
        }
        this.stopPlayer();
        try {
            Thread.sleep(150L);
        }
        catch (Exception ex1) {}
        this.startClip(index, volume);
        try {
            // A loop count of -1 repeats without end and 1 plays once. Any exception here,
            // including one from a player left null by startClip, releases the player.
            if (player.getState() != Player.STARTED && player.getState() != Player.CLOSED) {
                player.setLoopCount(loop ? -1 : 1);
            }
            if (player.getState() == Player.PREFETCHED && player.getState() != Player.CLOSED) {
                player.start();
                playing = true;
            }
        }
        catch (Exception ex2) {
            this.releasePlayer();
        }
    }

    /**
     * Looks up the VolumeControl once per player and caches it; if the player offers none, the
     * volume is left unchanged.
     */
    private void applyVolume(final int volumeLevel) {
        if (player == null) {
            return;
        }
        if (volumeControl == null) {
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
        }
        if (volumeControl != null) {
            volumeControl.setLevel(volumeLevel);
        }
    }

    public final void play(final int index) {
        this.playClip(index, volume, false);
    }

    public final void playLoop(final int index) {
        this.playClip(index, volume, true);
    }

    /**
     * If stopping throws IllegalStateException or MediaException, the player is released instead.
     */
    public final void stopPlayer() {
        if (!enabled) {
            return;
        }
        if (playing) {
            try {
                // Only a STARTED player is stopped, with stop repeated until the state reaches
                // PREFETCHED. In any other state, playing stays true.
                if (player != null && player.getState() == Player.STARTED) {
                    if (player.getState() != Player.CLOSED) {
                        while (player.getState() != Player.PREFETCHED) {
                            player.stop();
                        }
                    }
                    playing = false;
                }
                return;
            }
            catch (IllegalStateException ex1) {}
            catch (MediaException ex2) {}
            this.releasePlayer();
        }
    }

    /**
     * Events other than ERROR are ignored.
     */
    public final void playerUpdate(final Player p, final String eventName, final Object eventData) {
        if (PlayerListener.ERROR.equals(eventName)) {
            this.releasePlayer();
        }
    }

    /**
     * Reads one byte at a time until end of stream. Any exception, including the one from reading
     * a null stream when the resource is missing, leaves result null, so partial data is never
     * returned. Both streams are closed in finally.
     */
    private byte[] readResource(final String resourcePath) {
        ByteArrayOutputStream out = null;
        InputStream in = null;
        byte[] result = null;
        try {
            in = this.getClass().getResourceAsStream(resourcePath);
            out = new ByteArrayOutputStream();
            int value;
            while ((value = in.read()) >= 0) {
                out.write(value);
            }
            result = out.toByteArray();
        }
        catch (Exception ex) {}
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ex2) {}
        }
        return result;
    }
}
