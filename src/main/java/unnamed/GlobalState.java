/*
 * Holds static settings and flags shared across the program, and its static initializer constructs
 * a Startup before setting running and inKeyHandler.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public final class GlobalState {
    public static GameCanvas2 screen;
    public static boolean soundEnabled = true;
    public static Command leftCommand;
    public static Command rightCommand;
    public static int keyRepeatLimit = 2;
    public static int startMode = 1;
    public static boolean running;
    public static boolean inKeyHandler;

    static {
        new Startup();
        running = true;
        inKeyHandler = false;
    }
}
