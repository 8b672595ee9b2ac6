/*
 * Checks that exitApp stops the frame-loop thread, clears Robotech.game, returns the host to its
 * launcher and empties all four resource slots.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dalrilor.robotech.Robotech;

public class ExitTest {

    /**
     * Finds the loop thread by searching every live thread's stack for a frame of GameCanvas.run;
     * returns null if none is running.
     */
    static Thread frameLoop() {
        for (Iterator<Map.Entry<Thread, StackTraceElement[]>> it = Thread.getAllStackTraces().entrySet().iterator(); it.hasNext();) {
            Map.Entry<Thread, StackTraceElement[]> e = it.next();
            for (StackTraceElement frame : e.getValue()) {
                if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void exitEndsTheLoopDropsTheCanvasAndTellsTheHost() throws Exception {
        Robotech midlet = Emulator.start();
        Thread loop = frameLoop();
        assertNotNull(loop);
        midlet.exitApp();
        assertNull(Robotech.game);
        // Told of the end, the host has gone back to its launcher.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // The loop finishes its current frame before it sees the cleared flag, hence the wait
        // before checking that it ended.
        loop.join(2000L);
        assertFalse(loop.isAlive());
        // A released slot is marked by an empty name.
        for (int i = 0; i < 4; i++) {
            assertEquals(0, SpriteManager.resourceNames[i].length());
        }
    }
}
