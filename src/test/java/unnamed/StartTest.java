/*
 * Starts the MIDlet and checks that one 240 x 320 canvas becomes the current screen with its font
 * loaded. It also checks that a key press reaches the frame loop, and that pausing and resuming
 * keep the same canvas.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

import com.dalrilor.robotech.Robotech;

public class StartTest {

    @Test
    public void startBuildsOneFullScreenCanvasAndRunsItsLoop() throws Exception {
        Robotech midlet = Emulator.start();
        GameCanvas game = Robotech.game;
        assertNotNull(game);
        assertSame(game, GameCanvas.instance);
        assertSame(game, GlobalState.screen);
        // The canvas may become current only after start returns, so this waits for it.
        assertTrue(Emulator.await(() -> Display.getDisplay(midlet).getCurrent() == game));
        assertEquals(240, game.getWidth());
        assertEquals(320, game.getHeight());
        assertEquals(240, GameCanvas.screenWidth);
        assertEquals(320, GameCanvas.screenHeight);
        assertNotNull(GameCanvas.fonts[0].lines);

        game.keyPressed(Canvas.KEY_NUM1);
        assertTrue(Emulator.await(() -> GameKeyCanvas.getPressedNumber() == 1));

        midlet.pauseApp();
        midlet.startApp();
        assertSame(game, Robotech.game);
        assertSame(game, GameCanvas.instance);
    }
}
