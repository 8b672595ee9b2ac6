package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.dalrilor.robotech.Robotech;

public class ExitTest {

    @Test
    public void exitEndsTheLoopDropsTheCanvasAndTellsTheHost() throws Exception {
        Robotech midlet = Emulator.start();
        GameCanvas game = Robotech.game;
        midlet.exitApp();
        assertNull(Robotech.game);
        // Told of the end, the host has gone back to its launcher.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        Thread.sleep(200L);
        game.keyPressed(Canvas.KEY_NUM1);
        Thread.sleep(200L);
        assertEquals(-1, GameKeyCanvas.getPressedNumber());
        for (int i = 0; i < 4; i++) {
            assertEquals(0, SpriteManager.resourceNames[i].length());
        }
    }
}
