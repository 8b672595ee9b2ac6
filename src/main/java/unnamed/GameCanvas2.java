/*
 * A canvas that reports a fixed 240-pixel width, and a fixed 320-pixel height while in full-screen
 * mode. pressKey and releaseKey pass key codes straight to keyPressed and keyReleased.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameCanvas2
        extends FullScreenCanvas {

    public static boolean fullScreenDefault = true;

    private boolean fullScreen2;

    /**
     * fullScreen2 is cleared first, then the platform mode is set from fullScreenDefault.
     */
    public GameCanvas2() {
        fullScreen2 = false;
        setFullScreenMode(fullScreenDefault);
    }

    public void paint(Graphics g) {
    }

    public final void pressKey(int i) {
        keyPressed(i);
    }

    public final void releaseKey(int i) {
        keyReleased(i);
    }

    public void setFullScreenMode(boolean execFull) {
        fullScreen2 = execFull;
        super.setFullScreenMode(execFull);
    }

    /**
     * Only the height depends on the mode; outside full screen the platform's value is used.
     */
    public int getHeight() {
        if (fullScreen2) {
            return 320;
        }
        return super.getHeight();
    }

    public int getWidth() {
        return 240;
    }

    public void hideNotify() {
        super.hideNotify();
    }

    public void showNotify() {
        super.showNotify();
    }
}
