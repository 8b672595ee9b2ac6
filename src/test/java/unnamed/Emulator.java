/*
 * Test helpers that start the MIDlet once per JVM, then wait on the live canvas, paint it, sample
 * its pixels or stop its frame loop.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import com.dalrilor.robotech.Robotech;

/**
 * Starts the MIDlet once in MicroEmulator's Headless host, as its users run it. Each test class
 * runs in a JVM of its own (see the surefire settings in pom.xml).
 */
final class Emulator {

    interface Condition {
        boolean holds();
    }

    static Robotech start() {
        // A second call in the same JVM skips the host start and returns the MIDlet already
        // running.
        if (Robotech.game == null) {
            Headless.main(new String[] {"--appclassloader", "system", Robotech.class.getName()});
        }
        return (Robotech) GameCanvas.midlet;
    }

    /**
     * Waits up to two seconds (forty frames) for the frame loop to bring the condition about.
     */
    static boolean await(Condition c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.holds(); i++) {
            Thread.sleep(10L);
        }
        // The condition is checked once more after the last sleep, so the result is its state at
        // the end of the wait.
        return c.holds();
    }

    /**
     * Paints one frame of the running canvas into an image, as the host would show it.
     */
    static Image frame() {
        Image img = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameCanvas.instance.paint(img.getGraphics());
        return img;
    }

    static int pixel(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The alpha byte is dropped, so colours compare as 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    /**
     * Ends the frame loop, for tests that drive frames themselves.
     */
    static void stopLoop() throws InterruptedException {
        GlobalState.running = false;
        // Four frames' worth of waiting lets the loop, which reads the flag once per frame, leave
        // run before the test goes on.
        Thread.sleep(200L);
    }
}
