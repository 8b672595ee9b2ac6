/*
 * Gives RichTextBox's shared text buffers their one-time set-up before the game runs.
 */
package unnamed;

/**
 * One-time set-up. GlobalState's initializer constructs it once, before running is set.
 */
public final class Startup {

    public Startup() {
        // Variables and line breaks stay null until this runs, so it comes before any text layout.
        RichTextBox.initBuffers();
    }
}
