/*
 * Holds the resource paths of the MIDI music files in a fixed order.
 */
package unnamed;

public final class MusicTracks {

  public static final String tracks[] = {
    "/action.mid", "/boss.mid", "/sad.mid", "/cutscene.mid",
    "/defeat.mid", "/miniboss.mid", "/theme.mid", "/victory.mid", "",

  };
}
